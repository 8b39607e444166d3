/*
 * Provides a lazily created singleton, built through StringUtils.newSubClassInstance, that
 * receives login start, success and failure, named events with a detail map, and connection lost
 * or established callbacks as a ConnectionListener. Every method in this class is an empty no-op.
 */
package com.jalvedex.analytics;

import android.content.Context;

import com.jalvedex.PPYKeepClass;
import com.jalvedex.core.ConnectionListener;
import com.jalvedex.core.StringUtils;

import java.util.Map;

public class PPYEventHandlerBase implements PPYKeepClass, ConnectionListener {
    private static PPYEventHandlerBase instance = null;

    public static PPYEventHandlerBase getInstance() {
        // The instance is created only on the first call; later calls return the same object.
        if (instance == null) {
            instance = StringUtils.newSubClassInstance(
                    "com.jalvedex.analytics.PPYEventHandler", "com.jalvedex.analytics.PPYEventHandlerBase");
        }
        return instance;
    }

    public void initialize(Context context) {
    }

    public void loginStart(String platform) {
    }

    public void loginSuccess(long userId) {
    }

    public void loginFail(String reason) {
    }

    public void onEvent(String name, Map<String, Object> info) {
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onConnectionEstablished() {
    }
}
