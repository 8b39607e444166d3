/*
 * Static initialize and show pass the given Context to one instance created when the class loads,
 * via StringUtils.newSubClassInstance with the OfferSDKWrapper_SUB name first and this class's
 * name second; the hooks here are empty.
 */
package com.jalvedex.ads;

import android.content.Context;

import com.jalvedex.PPYKeepClass;
import com.jalvedex.core.StringUtils;

public class OfferSDKWrapper implements PPYKeepClass {
    private static OfferSDKWrapper instance = StringUtils.newSubClassInstance(
            "com.jalvedex.ads.OfferSDKWrapper_SUB",
            "com.jalvedex.ads.OfferSDKWrapper");

    protected void initInstance(Context context) {
    }

    protected void showInstance(Context context) {
    }
    
    public static void initialize(Context context) {
        instance.initInstance(context);
    }
    
    public static void show(Context context) {
        instance.showInstance(context);
    }
}
