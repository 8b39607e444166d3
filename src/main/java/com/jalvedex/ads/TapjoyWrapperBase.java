/*
 * Static initialize and destroy forward to one instance made at class load by
 * StringUtils.newSubClassInstance from the TapjoyWrapper and TapjoyWrapperBase names. The base
 * hooks are empty, so any effect must come from an override.
 */
package com.jalvedex.ads;

import android.app.Application;

import com.jalvedex.PPYKeepClass;
import com.jalvedex.core.StringUtils;

public class TapjoyWrapperBase implements PPYKeepClass {
    private static TapjoyWrapperBase instance = StringUtils.newSubClassInstance(
            "com.jalvedex.ads.TapjoyWrapper", "com.jalvedex.ads.TapjoyWrapperBase");

    protected void initInstance(Application application) {
    }
    
    protected void destroyInstance() {
    }

    public static void initialize(Application application) {
        instance.initInstance(application);
    }
    
    public static void destroy() {
        instance.destroyInstance();
    }
}
