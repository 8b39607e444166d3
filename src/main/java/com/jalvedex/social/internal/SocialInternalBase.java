/*
 * Runs a social SDK as one shared instance. initialize copies the game's Config, opens the score,
 * setting and achievement databases, counts launches and starts a login. handleResponse takes
 * server command arrays keyed by their first element and updates the UserSession, a cached config
 * file, pages, scores and overlays, then notifies registered delegates. The public show, score,
 * challenge and newsfeed methods build query strings or PPYSocialQuery objects and pass them to
 * HttpRequest or QueryTask. Several UI entry points check isForceShowWelcome first and open the
 * registration activity instead. initialize must run before any method that reads socialConfig or
 * the databases.
 */
package com.jalvedex.social.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.jalvedex.PPYKeepClass;
import com.jalvedex.Papaya;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.analytics.DurationTrackerBase;
import com.jalvedex.analytics.PPYEventHandlerBase;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.service.AppAccountManager;
import com.jalvedex.core.Analytics;
import com.jalvedex.core.SettingDatabase;
import com.jalvedex.core.DatabaseFactory;
import com.jalvedex.core.PageDbManager;
import com.jalvedex.core.LbsHelper;
import com.jalvedex.core.BillingService;
import com.jalvedex.core.QueryTask;
import com.jalvedex.core.CryptoUtil;
import com.jalvedex.core.StringUtils;
import com.jalvedex.core.Logger;
import com.jalvedex.core.AchievementDatabase;
import com.jalvedex.core.ScoreDatabase;
import com.jalvedex.core.AchievementRequest;
import com.jalvedex.core.PaymentFlow;
import com.jalvedex.core.UserSession;
import com.jalvedex.core.HttpRequest;
import com.jalvedex.core.ImageUploadNotifier;
import com.jalvedex.core.AwardTask;
import com.jalvedex.core.RecommendDialog;
import com.jalvedex.core.ProviderUris;
import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.DelegateList;
import com.jalvedex.core.ApiUtil;
import com.jalvedex.core.ActivityTracker;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocial.Config;
import com.jalvedex.social.PPYSocial.Delegate;
import com.jalvedex.social.PPYSocialAward;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYSocialQuery.QueryDelegate;
import com.jalvedex.social.SocialRegistrationActivity;
import com.jalvedex.view.LazyImageView;
import com.jalvedex.view.OverlayMessage;
import com.jalvedex.view.OverlayTitleMessageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all SDK state in instance fields of the single object that getInstance hands out, so
 * static callers and the game share one configuration, one session flow and one set of delegates.
 */
public class SocialInternalBase implements PPYKeepClass {
    /**
     * Assigned at the end of the static initializer, after staticPages is filled, so the created
     * instance can already use the page table.
     */
    private static SocialInternalBase instance;
    /**
     * Launch counter loaded from the "init_times" setting in initialize; it is at least 1 after
     * that, and initLogin compares it with the capped registration threshold.
     */
    public int initTimes;
    private String apiKey;
    private ScoreDatabase scoreDatabase;
    private SettingDatabase settingDatabase;
    private AchievementDatabase achievementDatabase;
    private PPYSocial.Config socialConfig;
    /**
     * Delegates added with weakRef false; the fire methods notify these first, in the order they
     * were added.
     */
    private ArrayList<Delegate> delegates = new ArrayList<Delegate>(4);
    /**
     * Delegates added with weakRef true. Its get may yield null, and the fire methods skip such
     * entries instead of calling them.
     */
    private DelegateList<Delegate> weakDelegates = new DelegateList<Delegate>(4);
    /**
     * Per-key score databases created lazily by getScoreDatabase(String), one per non-empty key;
     * clear closes every one and empties the map.
     */
    private HashMap<String, ScoreDatabase> scoreDatabases = new HashMap<String, ScoreDatabase>(4);
    /**
     * Stays true until server command -2 sets it false; from then on isForceShowWelcome can route
     * UI calls to registration while no session is connected.
     */
    private boolean autoLogin = true;
    /**
     * Static result shared by every sendFriendRequest call: -1 on query failure, 0 when the
     * reply's rid is 0, 1 otherwise. A reply without a "data" object leaves the value from the
     * previous call.
     */
    private static int friendRequestResult = 0;
    /**
     * Maps the page ids accepted by show to a URL, an optional target and a forceWeb flag;
     * showLeaderboard reads ids 5 and 6 directly.
     */
    private static final HashMap<Integer, StaticPageEntry> staticPages = new HashMap<Integer, StaticPageEntry>(10);

    static {
        // Ids 0 to 17 form the valid range. Every entry built with two arguments gets forceWeb
        // true, even when its target is null. Only id 6 uses the one-argument constructor, so it
        // has no target and forceWeb false. Ids 12 and 14 share a URL but differ in target.
        staticPages.put(0, new StaticPageEntry("static_home", "home"));
        staticPages.put(1, new StaticPageEntry("static_friends", "friends"));
        staticPages.put(2, new StaticPageEntry("static_photos", null));
        staticPages.put(3, new StaticPageEntry("static_mail", null));
        staticPages.put(4, new StaticPageEntry("static_newavatarnavi", null));
        staticPages.put(5, new StaticPageEntry("static_leaderboard", "game"));
        staticPages.put(6, new StaticPageEntry("static_localleaderboard"));
        staticPages.put(7, new StaticPageEntry("static_invite", null));
        staticPages.put(8, new StaticPageEntry("static_achievement", "game"));
        staticPages.put(9, new StaticPageEntry("static_mycircles", "circle"));
        staticPages.put(10, new StaticPageEntry("static_mylocation", "location"));
        staticPages.put(11, new StaticPageEntry("static_challenge_list", null));
        staticPages.put(12, new StaticPageEntry("static_moreapps", null));
        staticPages.put(13, new StaticPageEntry("static_signup_complete", null));
        staticPages.put(14, new StaticPageEntry("static_moreapps", "game"));
        staticPages.put(15, new StaticPageEntry("static_getpapayas", null));
        staticPages.put(16, new StaticPageEntry("static_findfriends", null));
        staticPages.put(17, new StaticPageEntry("static_request", null));
        // Placed last so the page map is complete before any subclass chosen by getInstance is
        // constructed.
        instance = getInstance();
    }

    /**
     * Builds the signature sent with score updates: the MD5 of the fixed prefix, the key and the
     * score joined by underscores. For example, key "level1" and score 42 hash the string "papaya
     * social 1.7_level1_42". setScore and updateScore both use it, so the receiving side must
     * rebuild the same string.
     */
    private String computeScoreSignature(String key, int score) {
        return CryptoUtil.md5(StringUtils.format("%s_%s_%d", "papaya social 1.7", StringUtils.nullAsEmpty(key), score));
    }

    /**
     * Snapshots every Config value into final locals at initialize time, so later changes inside
     * the game's own Config object never reach the SDK.
     */
    private Config copyConfig(final Context context, Config config) {
        final String chinaApiKey = config.getChinaApiKey();
        final PPYSNSRegion region = config.getSNSRegion();
        final String lang = config.getPreferredLanguage();
        final String mapApiKey = config.getAndroidMapsAPIKey();
        // Caps the registration threshold at 3. A value of 5 becomes 3, and 2 stays 2.
        final int timeout = config.timeToShowRegistration() <= 3 ? config.timeToShowRegistration() : 3;
        final int billingChannels = config.getBillingChannels();
        final boolean leaderboardVisible = config.isLeaderboardVisible();
        final boolean skipEnabled = config.isSkipEnabledInRegistration();
        final Class<? extends Activity> gameActivity = config.getGameActivity();
        final Class rClass = config.getRClass();
        // The returned Config only replays the captured values, and its getters are final.
        return new Config() {
            @Override
            public final String getAndroidMapsAPIKey() {
                return mapApiKey;
            }

            @Override
            public final int getBillingChannels() {
                return billingChannels;
            }

            @Override
            public final String getChinaApiKey() {
                return chinaApiKey;
            }

            @Override
            public final Class<? extends Activity> getGameActivity() {
                return gameActivity;
            }

            @Override
            public final String getPreferredLanguage() {
                return lang;
            }

            @Override
            public final Class getRClass() {
                return rClass;
            }

            @Override
            public final PPYSNSRegion getSNSRegion() {
                return region;
            }

            @Override
            public final boolean isLeaderboardVisible() {
                return leaderboardVisible;
            }

            @Override
            public final boolean isSkipEnabledInRegistration() {
                return skipEnabled;
            }

            @Override
            public final int timeToShowRegistration() {
                return timeout;
            }
        };
    }

    /**
     * Iterates over a copy of the strong list, so a delegate may add or remove delegates during
     * its callback without disturbing the loop. Each call sits in its own try, so one failing
     * delegate does not stop the rest. handleResponse calls this only when a known previous uid is
     * replaced by a different one.
     */
    private void fireAccountChanged(int previousUID, int newUID) {
        List<Delegate> delegates = new ArrayList<Delegate>(this.delegates);
        int i;

        for (i = 0; i < delegates.size(); i++) {
            try {
                delegates.get(i).onAccountChanged(previousUID, newUID);
            }
            catch (Exception e) {
                Logger.w(e, "Failed to invoke onAccountChanged");
            }
        }
        // Empties only the local copy; the registered list is untouched.
        delegates.clear();
        // Copies the weak list in the same way before iterating it; null entries are skipped.
        DelegateList<Delegate> weakDelegates = new DelegateList<Delegate>(this.weakDelegates.size());
        weakDelegates.addAll(this.weakDelegates);
        for (i = 0; i < weakDelegates.size(); i++) {
            try {
                Delegate delegate = weakDelegates.get(i);
                if (delegate != null) {
                    delegate.onAccountChanged(previousUID, newUID);
                }
            }
            catch (Exception e) {
                Logger.w(e, "Failed to invoke onAccountChanged on weak ref");
            }
        }
    }

    /**
     * Same two-pass pattern as fireAccountChanged, used after server command 4 stores new scores.
     */
    private void fireScoreUpdated() {
        List<Delegate> delegates = new ArrayList<Delegate>(this.delegates);
        int i;

        for (i = 0; i < delegates.size(); i++) {
            try {
                delegates.get(i).onScoreUpdated();
            }
            catch (Exception e) {
                Logger.w(e, "Failed to invoke onScoreUpdated");
            }
        }
        delegates.clear();
        DelegateList<Delegate> weakDelegates = new DelegateList<Delegate>(this.weakDelegates.size());
        weakDelegates.addAll(this.weakDelegates);
        for (i = 0; i < weakDelegates.size(); i++) {
            try {
                Delegate delegate = weakDelegates.get(i);
                if (delegate != null) {
                    delegate.onScoreUpdated();
                }
            }
            catch (Exception e) {
                Logger.w(e, "Failed to invoke onScoreUpdated on weak ref");
            }
        }
    }

    /**
     * Same two-pass pattern, fired after a login or a nickname change updates the UserSession.
     */
    private void fireSessionUpdated() {
        List<Delegate> delegates = new ArrayList<Delegate>(this.delegates);
        int i;

        Logger.d("fireSessionUpdated: " + delegates);
        for (i = 0; i < delegates.size(); i++) {
            try {
                delegates.get(i).onSessionUpdated();
            }
            catch (Exception e) {
                Logger.w(e, "Failed to invoke onSessionUpdated");
            }
        }
        delegates.clear();
        DelegateList<Delegate> weakDelegates = new DelegateList<Delegate>(this.weakDelegates.size());
        weakDelegates.addAll(this.weakDelegates);
        for (i = 0; i < weakDelegates.size(); i++) {
            try {
                Delegate delegate = weakDelegates.get(i);
                if (delegate != null) {
                    delegate.onSessionUpdated();
                }
            }
            catch (Exception e) {
                Logger.w(e, "Failed to invoke onSessionUpdated on weak ref");
            }
        }
    }

    /**
     * Creates the instance through StringUtils.newSubClassInstance, naming SocialInternal and this
     * base class. That lets a SocialInternal subclass supply the behaviour every static caller
     * receives. It is not synchronized; the static initializer calls it once at class load.
     */
    public static SocialInternalBase getInstance() {
        if (instance == null) {
            instance = StringUtils.newSubClassInstance("com.jalvedex.social.internal.SocialInternal",
                    "com.jalvedex.social.internal.SocialInternalBase");
        }
        return instance;
    }

    /**
     * On a launch whose count has reached the threshold, shows the welcome screen once. The
     * "welcome_page" flag is saved as 1 before showing, so the screen never appears again. Every
     * other launch just tries a login. For example, with a threshold of 3, launches 1 and 2 log
     * in, and launch 3 shows the welcome screen.
     */
    private void initLogin(Context context) {
        if (initTimes >= socialConfig.timeToShowRegistration() && settingDatabase.kvInt("welcome_page", 0) == 0) {
            settingDatabase.kvSaveInt("welcome_page", 1, -1);
            showWelcome(context);
        }
        else {
            Papaya.loginManager.tryLogin();
        }
    }

    /**
     * Sends a friend request for uid and blocks the calling thread on a latch until either
     * callback fires. It then returns the shared static result. DisplayUtil.showRegister runs
     * first with code 11, and its return value is ignored here.
     */
    public static int sendFriendRequest(Context context, int uid) {
        DisplayUtil.showRegister(context, 11, false);
        final CountDownLatch answered = new CountDownLatch(1);
        PPYSocialQuery request = new PPYSocialQuery("send_friend_request", new QueryDelegate() {
            @Override
            public final void onQueryFailed(PPYSocialQuery request, String reason){
                friendRequestResult = -1;
                answered.countDown();
            }            
            @Override
            public final void onQueryResponse(PPYSocialQuery request, org.json.JSONObject payload){
                // When "data" is missing, the shared result keeps its previous value, but the
                // latch is still released.
                JSONObject data;
                data = payload.optJSONObject("data");
                if (data != null) {
                    if (data.optInt("rid") == 0) {
                        friendRequestResult = 0;
                    }
                    else {
                        friendRequestResult = 1;
                    }
                }
                answered.countDown();
            }
        });
        request.put("uid", uid);
        PPYSocial.query(request);
        // The answer comes on the handler thread, so this waits off it, as the game calls it.
        try {
            answered.await();
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag and returns whatever the shared result holds at that
            // moment.
            Thread.currentThread().interrupt();
        }
        return friendRequestResult;
    }

    private void showRegister() {
    }

    /**
     * Checks four permissions and, if any are missing, logs and toasts one message listing each on
     * its own line. Nothing is thrown, so initialization carries on either way.
     */
    private void validateIntegration(Context context) {
        String[] missing = this.validatePermissions(context, "android.permission.INTERNET", "android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (missing.length > 0) {
            StringBuilder sb = new StringBuilder("Invalid Social SDK integration: required permissions are missing in AndroidManifest.xml");
            for (int i = 0; i < missing.length; i++) {
                sb.append("\n\t").append(missing[i]);
            }
            String message = sb.toString();
            Logger.e(message);
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Returns the permissions that checkCallingOrSelfPermission reports as not granted, in the
     * order given; the array is empty when all are granted.
     */
    private String[] validatePermissions(Context context, String... permissions) {
        List<String> lacking = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) lacking.add(permission);
        }
        return lacking.toArray(new String[lacking.size()]);
    }

    /**
     * Synchronized with removeDelegate. Duplicates are ignored within each list, but a delegate
     * added once with each flag sits in both lists and is notified twice per event.
     */
    public synchronized void addDelegate(Delegate delegate, boolean weakRef) {
        if (weakRef) {
            if (!weakDelegates.contains(delegate)) weakDelegates.add(delegate);
        }
        else {
            if (!delegates.contains(delegate)) delegates.add(delegate);
        }
    }

    public void addPayment(Context context, PPYPayment payment) {
        addPayment(context, payment, true);
    }

    /**
     * When the welcome screen is forced, it opens registration and returns before tracking or
     * payment. Otherwise it tracks the call and creates a PaymentFlow, which is not kept here.
     */
    public void addPayment(Context context, PPYPayment payment, boolean needShowWelcome) {
        if (isForceShowWelcome()) {
            showWelcome(context);
            return;
        }
        Analytics.trackEvent("Client_SDK_apis", "call_payment", Papaya.getApplicationContext().getPackageName(), 1);
        new PaymentFlow(context, payment, needShowWelcome);
    }

    /**
     * Resets apiKey so isInitialized returns false, then closes the default databases and every
     * per-key score database. It requires that initialize created the databases, since it
     * dereferences them unconditionally.
     */
    public void clear() {
        apiKey = null;
        socialConfig = null;
        settingDatabase.close();
        achievementDatabase.close();
        scoreDatabase.close();
        for (String key : scoreDatabases.keySet()) {
            scoreDatabases.get(key).close();
        }
        scoreDatabases.clear();
    }

    /**
     * Returns null while the application context is not yet available. Otherwise it builds an
     * overlay with a lazily loaded image and text; showing it is left to the caller.
     */
    public OverlayMessage createOverlayMessage(String imageUrl, String message, OnClickListener listener) {
        OverlayMessage overlay = null;
        if (Papaya.getApplicationContext() != null) {
            Application context = Papaya.getApplicationContext();
            OverlayTitleMessageView<LazyImageView> view = new OverlayTitleMessageView<LazyImageView>(context, new LazyImageView(context));
            view.getImageView().setImageUrl(imageUrl);
            view.getTextView().setText(message);
            overlay = new OverlayMessage(context, view, false);
            overlay.setOnClickListener(listener);
        }
        return overlay;

    }

    public void dispose() {
        Papaya.quit();
    }

    public AchievementDatabase getAchievementDatabase() {
        return this.achievementDatabase;
    }

    public void getAchievementList(PPYAchievementDelegate delegate) {
        AchievementRequest request = new AchievementRequest(delegate);
        request.getAchievementList();
    }

    public String getApiKey() {
        return this.apiKey;
    }

    /**
     * Builds the avatar head URL from PapayaConfigBase.socialUrl; uid 42 gives that base followed
     * by "getavatarhead?uid=42".
     */
    public String getAvatarUrlString(int uid) {
        return PapayaConfigBase.socialUrl + "getavatarhead?uid=" + uid;
    }

    /**
     * Same pattern as the head URL, using the "getavatar" path.
     */
    public String getAvatarbodyUrlString(int uid) {
        return PapayaConfigBase.socialUrl + "getavatar?uid=" + uid;
    }

    public ScoreDatabase getScoreDatabase() {
        return this.scoreDatabase;
    }

    /**
     * A null or empty key returns the default database. Any other key gets its own database named
     * after the MD5 of the key, created on first use and cached; for example, "level1" maps to
     * "com.jalvedex.social.score" followed by md5("level1"). The cache is not synchronized.
     */
    public ScoreDatabase getScoreDatabase(String key) {
        if (StringUtils.isEmpty(key)) {
            return this.scoreDatabase;
        }
        ScoreDatabase db = this.scoreDatabases.get(key);
        if (db == null) {
            db = new ScoreDatabase("com.jalvedex.social.score" + CryptoUtil.md5(key));
            this.scoreDatabases.put(key, db);
        }
        return db;
    }

    public PPYSocial.Config getSocialConfig() {
        return this.socialConfig;
    }

    /**
     * Dispatches one server command array by its integer at index 0. A null array is ignored, and
     * an exception in any branch is logged with the payload and dropped, so later payloads are
     * still processed.
     */
    public void handleResponse(JSONArray payloads) {
        if (payloads != null) {
            UserSession ses = UserSession.getInstance();
            try {
                int cmd = payloads.optInt(0);

                switch (cmd) {
                    // Command -3: element 1 holds the config string, saved under
                    // SocialConfigBase.configKey in the app's files directory, or the file is
                    // deleted when the string is empty. Element 2 equal to 1 marks the session as
                    // casual.
                    case -3:
                        File configFile = new File(Papaya.getApplicationContext().getFilesDir(), SocialConfigBase.configKey);
                        String data = payloads.optString(1, null);
                        UserSession.getInstance().setCasual(payloads.optInt(2, 0) == 1);
                        if (StringUtils.isEmpty(data)) {
                            CryptoUtil.deleteFile(configFile);
                        }
                        else {
                            CryptoUtil.writeBytesToFile(configFile, StringUtils.getBytes(data));
                        }
                        showRegister();
                        break;
                    // Command -2 turns auto login off and opens registration. That makes
                    // isForceShowWelcome true until a session connects or a login starts.
                    case -2:
                        autoLogin = false;
                        showWelcome(null);
                        break;
                    case -1:
                        PageDbManager.getInstance().updatePages(payloads);
                        break;
                    // Command 0 is a login reply. Element 1 is the uid, 2 the session key, 3 the
                    // seconds until expiry, 4 the nickname, 6 the app id, 7 the dev flag when
                    // greater than 0, 8 the default score key, 9 the secret, 10 the receipt, 11
                    // the casual flag and 12 a temporary-account flag. Element 5 is not read.
                    case 0:
                        int orgUID = 0;
                        DurationTrackerBase.getInstance().endTrack("client_login");
                        DurationTrackerBase.getInstance().startTrack("client_firedatachange");
                        PPYEventHandlerBase.getInstance().loginSuccess(System.currentTimeMillis());
                        orgUID = ses.getUID();
                        // The old session is logged out and the message sender closed before
                        // fields are overwritten. The sender restarts only after the new session
                        // is saved and announced, so nothing is sent with mixed credentials.
                        Papaya.getSession().logout();
                        Papaya.messageSender.close();
                        ses.setUID(payloads.optInt(1));
                        ses.setSessionKey(payloads.optString(2));
                        // Stores an absolute expiry in epoch seconds: with the clock at 1,000,000
                        // s and element 3 equal to 3600, the expiry is 1,003,600.
                        ses.setExpirationDate(System.currentTimeMillis() / 1000 + payloads.optInt(3));
                        ses.setNickname(payloads.optString(4));
                        ses.setAppID(payloads.optInt(6));
                        ses.setDev(payloads.optInt(7, 0) > 0);
                        ses.defaultScoreKey = payloads.optString(8, null);
                        ses.setSessionSecret(payloads.optString(9, null));
                        ses.setSessionReceipt(payloads.optString(10, null));
                        UserSession.getInstance().setCasual(payloads.optInt(11, 0) == 1);

                        if (payloads.optInt(12, 0) == 1) {
                            // Reports "1" when the account manager lists at least one account and
                            // "0" otherwise.
                            String accountArrayString = AppAccountManager.getWrapper().listAccounts().length > 0 ? "1" : "0";
                            Analytics.trackEvent("Client_SDK_registration", "temporary_account", accountArrayString, 6544);
                        }
                        if (Logger.debugEnabled) Logger.e("session data: %s", payloads);
                        ses.save();
                        // An account change fires only when a previous uid existed and differs.
                        // For example, 0 to 42 fires nothing, 42 to 57 fires, and 42 to 42 fires
                        // nothing.
                        if (orgUID > 0 && ses.getUID() != orgUID) {
                            fireAccountChanged(orgUID, ses.getUID());
                        }
                        Papaya.getSession().fireDataStateChanged();
                        fireSessionUpdated();
                        Papaya.messageSender.start();
                        // Purchase records are prepared only after the new uid is stored, so they
                        // belong to the account that just logged in.
                        BillingService.getBilling().initPurchaseDB(UserSession.getInstance().getUID());
                        break;
                    case 1:
                        Papaya.getSession().reupdateFriendList(payloads);
                        break;
                    case 2:
                        break;
                    case 3:
                        // Command 3 updates the nickname and keeps the current one if element 1 is
                        // missing.
                        ses.setNickname(payloads.optString(1, ses.getNickname()));
                        fireSessionUpdated();
                        break;
                    case 4:
                        // Command 4 applies scores only while connected. Element 1 is a flat array
                        // of name and value pairs, so ["a",10,"b",20] sets a to 10 and b to 20. A
                        // trailing name without a value is set to 0.
                        if (ses.isConnected()) {
                            JSONArray scores = payloads.optJSONArray(1);
                            for (int i = 0; i < scores.length(); i += 2) {
                                ses.setScore(scores.optString(i, null), scores.optInt(i + 1, 0));
                            }
                            if (Logger.debugEnabled) Logger.d("cmd 4: " + payloads);
                            fireScoreUpdated();
                        }
                        break;
                    case 5:
                        // Command 5 shows a two-title overlay; duration defaults to 5000 and
                        // position to bottom when absent.
                        OverlayMessage.showSecondTitleMessage(payloads.optString(1), payloads.optString(2), payloads.optString(3), payloads.optString(4),
                                payloads.optInt(5, 5000), DisplayUtil.toGravity(payloads.optString(6, "bottom"), Gravity.BOTTOM),
                                90, payloads.optString(7));
                        break;
                    case 6:
                        // Command 6 shows a single overlay with the same defaults, plus a last
                        // value that defaults to 100.
                        OverlayMessage.showMessage(payloads.optString(1), payloads.optString(2), payloads.optString(3), payloads.optInt(4, 5000),
                                DisplayUtil.toGravity(payloads.optString(5, "bottom"), Gravity.BOTTOM), payloads.optInt(6, 100));
                        break;
                    case 71:
                        int status = payloads.optInt(1, 0);
                        String sk = payloads.optString(2);
                        // Element 2 must contain a '-', and the part after it is the item id;
                        // "7-15" gives item 15. Without a '-', indexing the second part throws and
                        // the outer catch drops the payload.
                        String[] parts = sk.split("-");
                        StringUtils.intValue(parts[0]);
                        int itemId = StringUtils.intValue(parts[1]);
                        // Status 1 reports success and passes element 3 along; any other status,
                        // including a missing one, reports failure.
                        if (status == 1) {
                            ImageUploadNotifier.onImageUploaded(itemId, payloads.optInt(3));
                        }
                        else {
                            ImageUploadNotifier.onImageUploadFailed(itemId);
                        }
                        break;
                    case 10001:
                        // Command 10001 handles the config file like -3 but then retries the login
                        // instead of calling showRegister.
                        File cacheFile = new File(Papaya.getApplicationContext().getFilesDir(), SocialConfigBase.configKey);
                        String data2 = payloads.optString(1, null);
                        UserSession.getInstance().setCasual(payloads.optInt(2, 0) == 1);
                        if (StringUtils.isEmpty(data2)) {
                            CryptoUtil.deleteFile(cacheFile);
                        }
                        else {
                            CryptoUtil.writeBytesToFile(cacheFile, StringUtils.getBytes(data2));
                        }

                        Papaya.loginManager.tryLogin();
                        break;
                    default:
                        Logger.i("unknown payload cmd, %s", cmd);
                        break;
                }
            }
            catch (Exception e) {
                Logger.e(e, "Failed to process payload %s", payloads);
            }
        }
    }

    public void initialize(Context context, PPYSocial.Config config) {
        try {
            // Does nothing unless Papaya.canInitialize approves the context. Everything below uses
            // the application context, so no Activity is held.
            if (Papaya.canInitialize(context)) {
                Context applicationContext = context.getApplicationContext();
                // The config is copied before the core is initialized, and the later steps read
                // only this copy.
                this.socialConfig = copyConfig(applicationContext, config);
                Papaya.initialize(applicationContext);
                Analytics.trackPageView("/sdk_init");
                Analytics.trackEvent("sdk", "init", applicationContext.getPackageName(), 0);

                applicationContext.getResources().getDisplayMetrics();
                validateIntegration(context);
                boolean providerFound = false;

                // locate content provider for image caching
                try {
                    PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_PROVIDERS);
                    if (packageInfo.providers != null) {
                        for (ProviderInfo provider : packageInfo.providers) {
                            if (provider != null && "com.jalvedex.web.PapayaWebContentProvider".equals(provider.name)) {
                                providerFound = true;
                                ProviderUris.CACHE_PREFIX = "content://" + provider.authority + "/cache/";
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Logger.e("Failed to read the configuration of PPYSocialContentProvider: %s", e);
                }

                if (!providerFound) {
                    Logger.e("Failed to find the configuration of PPYSocialContentProvider");
                }

                // isInitialized turns true at this point, before the remaining steps. A null key
                // makes the startsWith check below throw, so the outer catch shows the failure
                // toast.
                this.apiKey = this.socialConfig.getChinaApiKey();

                LbsHelper.getInstance().init(this.socialConfig);

                UserSession.getInstance().setApiKey(apiKey);
                scoreDatabase = new ScoreDatabase("com.jalvedex.social.score");
                settingDatabase = DatabaseFactory.getInstance().settingDB();
                achievementDatabase = new AchievementDatabase("com.jalvedex.social.achievement");

                // Dev mode is reset on every initialize and enabled only for keys starting with
                // "dev-"; a later login reply overwrites it with the server's flag.
                UserSession.getInstance().setDev(false);
                if (apiKey.startsWith("dev-")) {
                    UserSession.getInstance().setDev(true);                        
                    DisplayUtil.showToast("Enabled dev mode of Papaya Social SDK", Toast.LENGTH_LONG);
                }
                
                // A stored 0 is treated as the first launch, and the next launch's count is saved.
                // The first launch reads 0, uses 1 and saves 2; the second uses 2 and saves 3.
                this.initTimes = settingDatabase.kvInt("init_times", 0);
                if (this.initTimes == 0) this.initTimes = 1;
                settingDatabase.kvSaveInt("init_times", this.initTimes + 1, -1);
                Papaya.loginManager.tryLogin();

                Logger.i("Papaya Social SDK (%s/%d) is initialized. LBS support (%b)", SocialConfigBase.regionName, SocialConfigBase.sdkVersion, false);
            }
        }
        catch (Exception e) {
            // Any failure above leaves whatever state was already set and reports it with a short
            // toast and a log entry.
            Toast.makeText(context, "Failed to initialize Papaya Social", Toast.LENGTH_SHORT).show();
            Logger.e(e, "Error occurred while initializing Papaya Social SDK");
        }
    }

    /**
     * True only when auto login was turned off by command -2, no session is connected and no login
     * is in progress.
     */
    public boolean isForceShowWelcome() {
        boolean isForceShowWelcome = false;
        if (!autoLogin && !UserSession.getInstance().isConnected() && !Papaya.loginManager.isLoggingin()) {
            isForceShowWelcome = true;
        }
        if (Logger.debugEnabled) {
            Logger.d("autologin %b, isConnected %b, isLoggin %b", autoLogin, UserSession.getInstance().isConnected(), Papaya.loginManager.isLoggingin());
        }
        return isForceShowWelcome;
    }

    public boolean isInitialized() {
        return this.apiKey != null;
    }

    public void loadAchievement(int achievementId, PPYAchievementDelegate delegate) {
        AchievementRequest request = new AchievementRequest(delegate);
        request.loadAchievement(achievementId);
    }

    /**
     * Sends nothing when text is null or empty. Text "hi there" with type 0 yields
     * "json_postnewsfeed?message=hi%20there&type=0", optionally with an encoded uri, and the photo
     * bytes go as a post parameter.
     */
    public void postNewsfeed(String text, String picUri, int value, byte[] bytes) {
        if (!StringUtils.isEmpty(text)) {
            StringBuilder builder = new StringBuilder();
            builder.append("json_postnewsfeed?").append("message=").append(Uri.encode(text)).append("&type=").append(value);
            if (picUri != null) builder.append("&uri=").append(Uri.encode(picUri));
            HttpRequest http = new HttpRequest(ApiUtil.createURL(builder.toString()), false);
            if (bytes != null) http.addPostParam("photo", bytes, 2);
            http.setDispatchable(true);
            http.start(true);
        }
    }

    public void postNewsfeed(String text, String picUri, byte[] bytes) {
        this.postNewsfeed(text, picUri, 0, bytes);
    }

    /**
     * Shows the recommend dialog unless DisplayUtil.showRegister returns 5. The dialog is created
     * directly on the main thread; from any other thread it is posted to the handler thread.
     */
    public void recommendMyApp(final Context context, final String message) {
        int times = DisplayUtil.showRegister(context, 10, false);
        if (times != 5) {
            if (DisplayUtil.isMainThread()) {
                new RecommendDialog(context, message).show();
            }
            else {
                DisplayUtil.runInHandlerThread(new Runnable() {
                    public void run() {
                        new RecommendDialog(context, message).show();
                    }
                });
            }
        }
    }

    /**
     * Removes the delegate from both lists, so it works whichever flag was used to add it; an
     * absent delegate is ignored.
     */
    public synchronized void removeDelegate(Delegate delegate) {
        this.delegates.remove(delegate);
        this.weakDelegates.remove(delegate);
    }

    public AwardTask sendAward(PPYSocialAward award) {
        AwardTask task = new AwardTask(award);
        task.start(true);
        return task;
    }

    /**
     * Returns null without sending when DisplayUtil.showRegister returns 5. Otherwise it sends the
     * string payload for type 0 and the binary payload for any other type, and returns the
     * submitted query.
     */
    public PPYSocialQuery sendChallenge(Context context, PPYSocialChallengeRecord challenge, QueryDelegate delegate) {
        int times = DisplayUtil.showRegister(context, 12, false);
        if (times != 5) {
            PPYSocialQuery request = new PPYSocialQuery("w_send_challenge", delegate);
            request.put("cid", challenge.getChallengeDefinitionID()).put("rid", challenge.getReceiverUserID()).put("msg", challenge.getMessage());
            if (challenge.getPayloadType() == 0) {
                request.put("payload", challenge.getPayload()).put("type", challenge.getPayloadType());
            }
            else {
                request.put("payload", challenge.getPayloadBinary()).put("type", challenge.getPayloadType());
            }
            this.submitQuery(request);
            return request;
        }
        return null;
    }

    /**
     * Sets the score absolutely (update=1). Value 100 with key "level1" sends
     * "json_updatescore?update=1&value=100&name=level1&sig=" followed by the signature. A null key
     * omits the name and uses the default database. The local database and session are updated
     * right after starting the request, without waiting for its reply.
     */
    public void setScore(Context context, int value, String key) {
        DisplayUtil.showRegister(context, 5, true);
        StringBuilder builder = new StringBuilder("json_updatescore?");
        builder.append("update=1").append("&value=").append(value);
        if (key != null) builder.append("&name=").append(Uri.encode(key));
        builder.append("&sig=").append(Uri.encode(computeScoreSignature(key, value)));
        HttpRequest request = new HttpRequest(ApiUtil.createURL(builder.toString()), false);
        request.setDispatchable(true);
        request.start(true);
        getScoreDatabase(key).addScore(value);
        UserSession.getInstance().setScore(key, value);
    }

    /**
     * Page 10 goes to the LBS path. Any other id must be a key of staticPages; otherwise the entry
     * is null and reading its url throws.
     */
    public void show(Context context, int page) {
        if (page == 10) {
            showLBS(context);
            return;
        }
        final StaticPageEntry entry = staticPages.get(page);
        Analytics.trackEvent("Client_SDK_apis", "call_showsocial", entry.url, 1);
        showWebActivity(context, entry.url, entry.target, entry.forceWeb);
    }

    public void showBillingChannel(Context context, int appid, boolean asPurchasedEgg) {
        if (isForceShowWelcome()) {
            showWelcome(context);
            return;
        }
        // The checkout link is used only when asPurchasedEgg is set, the region is GLOBAL and bit
        // 1 of the billing channels is set. Channels 3 qualifies, channels 2 does not, and any
        // other case opens the generic page.
        if (asPurchasedEgg && socialConfig.getSNSRegion() == PPYSNSRegion.GLOBAL && (socialConfig.getBillingChannels() & 1) == 1) {
            ActivityTracker.openPRIALink(null, StringUtils.format("static_googlecheckout?papayas=%d", appid));
        }
        else {
            ActivityTracker.openPRIALink(null, StringUtils.format("static_getpapayas"));
        }
    }

    public void showHome(Context context, int tabid) {
        ActivityTracker.openHome(DisplayUtil.contextAsActivity(context), tabid);
    }

    public void showLBS(Context context) {
        if (isForceShowWelcome()) {
            showWelcome(context);
            return;
        }
        DisplayUtil.showToast("LBS is not enabled", Toast.LENGTH_LONG);
    }

    /**
     * Friends leaderboards use entry 5 and local ones entry 6. A name "Top Scores" is appended as
     * "?name=Top%20Scores".
     */
    public void showLeaderboard(Context context, String name, boolean friendsLeaderboard) {
        StaticPageEntry entry = staticPages.get(friendsLeaderboard ? 5 : 6);
        String url = entry.url;
        if (name != null) url += "?name=" + Uri.encode(name);
        showWebActivity(context, url, entry.target, entry.forceWeb);
    }

    public void showURL(Context context, String url) {
        try {
            if (StringUtils.isNotEmpty(url)) {
                if (url.startsWith("lbs://")) {
                    showLBS(context);
                }
                else if (url.startsWith("login://")) {
                    showWelcome(context);
                }
                else {
                    showWebActivity(context, url, null, true);
                }
            }
        }
        catch (Exception e) {
            Logger.w(e, "failed to showURL: " + url);
        }
    }

    /**
     * The useWebView flag comes from the entry's forceWeb for static pages and is true for
     * showURL. A forced welcome replaces the page, and exceptions are logged rather than thrown.
     */
    public void showWebActivity(Context context, String url, String theme, boolean useWebView) {
        try {
            if (isForceShowWelcome()) {
                showWelcome(context);
            }
            else {
                ActivityTracker.openPRIALinkFromGame(context, url, theme, useWebView, null);
            }
        }
        catch (Exception e) {
            Logger.e(e, "Failed to show web activity");
        }
    }

    public void showWelcome(Context context) {
        // The Intent is built from the application context, so it does not depend on the context
        // argument.
        ActivityTracker.startActivity(context, new Intent(Papaya.getApplicationContext(), SocialRegistrationActivity.class));
    }

    public QueryTask submitQuery(PPYSocialQuery request) {
        QueryTask task = new QueryTask(request);
        task.start(false);
        return task;
    }

    public PPYSocialQuery updateChallengeStatus(int rid, int status, QueryDelegate delegate) {
        PPYSocialQuery request = new PPYSocialQuery("w_update_challenge_status", delegate);
        request.put("rid", rid).put("status", status);
        this.submitQuery(request);
        return request;
    }

    /**
     * Adds to the score (update=0) rather than replacing it. The session score grows by the value,
     * so 50 plus 20 gives 70, and no entry is added to the local score database.
     */
    public void updateScore(Context context, int value, String key) {
        DisplayUtil.showRegister(context, 5, true);
        StringBuilder builder = new StringBuilder("json_updatescore?");
        builder.append("update=0").append("&value=").append(value);
        if (key != null) builder.append("&name=").append(Uri.encode(key));
        builder.append("&sig=").append(Uri.encode(computeScoreSignature(key, value)));
        HttpRequest request = new HttpRequest(ApiUtil.createURL(builder.toString()), false);
        request.setDispatchable(true);
        request.start(true);
        UserSession session = UserSession.getInstance();
        session.setScore(key, session.getScore(key) + value);
    }

    public void uploadPictrue(byte[] bytes) {
        HttpRequest request = new HttpRequest(ApiUtil.createURL("social/json_uploadscreenshot"), false);
        request.addPostParam("photo", bytes, 2);
        request.start(true);
    }

    /**
     * One row of the page table; a null target means no target is passed when opening the page.
     */
    static final class StaticPageEntry {
        public boolean forceWeb;
        public final String target;
        public final String url;

        StaticPageEntry(String url) {
            this.url = url;
            this.target = null;
            this.forceWeb = false;
        }

        StaticPageEntry(String url, String target) {
            this.forceWeb = true;
            this.url = url;
            this.target = target;
        }
    }
}
