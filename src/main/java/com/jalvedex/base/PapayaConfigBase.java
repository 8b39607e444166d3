/*
 * Static SDK settings: setup fills package, version, label, language, source and server addresses
 * from a Context, after first calling ResourceIds.setup. Until setup runs, packageName,
 * versionName and the URL fields stay null. Host selection goes through changeHost on an instance
 * made at class load, so a subclass can replace it, and it writes SocialConfigBase fields as well
 * as this class's.
 */
package com.jalvedex.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvedex.PPYKeepClass;
import com.jalvedex.Papaya;
import com.jalvedex.core.CryptoUtil;
import com.jalvedex.core.Logger;
import com.jalvedex.core.ResourceIds;
import com.jalvedex.core.StringUtils;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.internal.SocialConfigBase;
import com.jalvedex.social.internal.SocialInternalBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PapayaConfigBase implements PPYKeepClass {
    public static int cacheSize = 4;
    public static boolean cacheEnabled = true;
    public static int cacheTtl = 150;
    public static String socialChannel = "social_chinatele";
    public static String source;
    public static int versionCode = 0;
    public static String versionName = null;
    
    public static String baseUrl;
    public static String socialUrl;
    public static String DEFAULT_HOST;

    public static URL defaultWebUrl;
    public static String packageName; // package name

    public static CharSequence appLabel = null;
    public static String selectedLanguage;
    public static String moreAppsPage = "static_moreapps";
    public static String platform = "android";
    
    private static PapayaConfigBase instance = StringUtils.newSubClassInstance("com.jalvedex.base.PapayaConfig", "com.jalvedex.base.PapayaConfigBase");
    public static boolean enabled = true;
    
    public static void setup(Context context) {
        ResourceIds.setup(context);
        packageName = context.getPackageName();
        // Any failure is caught and logged, and fields already assigned keep their values: if
        // getApplicationInfo throws, versionCode and versionName are set but appLabel stays null.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            appLabel = context.getPackageManager().getApplicationLabel(ai);

            // Set language
            String preferredLanguage = SocialInternalBase.getInstance().getSocialConfig().getPreferredLanguage();
            // The preferred language is only logged; selectedLanguage is always set to this fixed
            // value.
            selectedLanguage = "zh_CN_TLC";
            Logger.i("lang: setting %s, selected %s", preferredLanguage,
                    selectedLanguage);
        } catch (Exception e) {
            Logger.e(e, "Failed to getApplicationInfo");
        }

        final String SETTING_RESOURCE = "papaya.cfg";
        try {
            // Opens the asset through Papaya's application context rather than the passed one; a
            // failure to open lands in the IOException branch, which sets source to "social".
            InputStream inputStream = Papaya.getApplicationContext().getAssets().open(SETTING_RESOURCE);
            Map<String, String> map = new HashMap<String, String>();
            CryptoUtil.mapFromStream(inputStream, map);
            inputStream.close();
            source = map.get("source");
            Logger.i("source %s", source);
        } catch (IOException e) {
            source = "social";
            Logger.w(e, "open asserts set.cfg !");
        }
        context.getString(ResourceIds.stringID("tab_apps"));
        instance.changeHost(SocialInternalBase.getInstance().getSocialConfig().getSNSRegion());
    }

    protected void changeHost(PPYSNSRegion region) {
        if (region == PPYSNSRegion.CHINA) {
            SocialConfigBase.socialSdkPackageName = SocialConfigBase.packageName + ".cn";
            SocialConfigBase.configKey = "__ppy_secret_cn";
            DEFAULT_HOST = "cn.sdkhost.example";
            baseUrl = "http://cn.sdkhost.example/";
            socialUrl = baseUrl + "social/";
        } else {
            SocialConfigBase.socialSdkPackageName = SocialConfigBase.packageName;
            SocialConfigBase.configKey = "__ppy_secret";
            DEFAULT_HOST = SocialConfigBase.connectHost;
            baseUrl = SocialConfigBase.connectBaseUrl;
            socialUrl = baseUrl + "social/";
        }
        // If socialUrl is malformed, for example a null connectBaseUrl turning it into
        // "nullsocial/", the error is logged and defaultWebUrl keeps its previous value.
        try {
            defaultWebUrl = new URL(socialUrl);
        } catch (Exception e) {
            Logger.e("invalid url string for default_web_url: %s", socialUrl);
        }
        // Concatenating with an empty string turns region.region into a String whatever its type.
        SocialConfigBase.regionName = ""+region.region;
    }
}
