/*
 * Keeps a lazily created, resettable singleton that takes timing hooks for app start and end, page
 * loads, page parsing and ajax calls. Every hook in this class is an empty no-op, so an instance
 * of exactly this class records nothing. getInstance builds the instance on first use through
 * StringUtils.newSubClassInstance, and clear discards it so the next getInstance builds a fresh
 * one.
 */
package com.jalvedex.analytics;

import com.jalvedex.PPYKeepClass;
import com.jalvedex.core.StringUtils;

public class DurationTrackerBase implements PPYKeepClass {
    private static DurationTrackerBase instance = null;

    public static DurationTrackerBase getInstance() {
        if (instance == null) {
            instance = StringUtils.newSubClassInstance(
                    "com.jalvedex.analytics.DurationTracker", "com.jalvedex.analytics.DurationTrackerBase");
        }
        return instance;
    }

    /**
     * Calls clearSelf before dropping the reference so the old instance can release its state;
     * does nothing when no instance has been made yet.
     */
    public static void clear() {
        if (instance != null) {
            instance.clearSelf();
            instance = null;
        }
    }

    public static boolean isRecordPage(String pageName) {
        // Only these two exact names match; a null pageName throws NullPointerException.
        return pageName.equals("static_welcome") || pageName.equals("static_home");
    }

    protected void clearSelf() {
    }

    public void dumpAllRecord() {
    }

    public void startAjaxTrack(String ajaxUrl) {
    }

    public void endAjaxTrack(String ajaxUrl) {
    }

    public void startPageParseTrack(String pageName) {
    }

    public void endPageParseTrack(String pageName) {
    }

    public void startTrack(String pageName) {
    }

    public void trackWebParseEvent(String pageName) {
    }

    public void trackLoadCompleteEvent(String pageName) {
    }

    public void startLoadEvent(String pageName) {
    }

    public void endPageLoadTrack(String pageName) {
    }

    public void endTrack(String pageName) {
    }

    public void trackAppStart() {
    }

    public void trackAppEnd() {
    }

    public void startLocalPageLoadTrack(String pageName) {
    }

    public void startRemotePageLoadTrack(String pageName) {
    }

    public void setPageLoadMode(String pageName, boolean isLocal) {
    }
}
