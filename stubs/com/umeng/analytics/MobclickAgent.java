// Plain stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    /**
     * Every call only writes to Logcat; the Umeng SDK records and uploads the data.
     */
    static void log(String call) {
        Log.i("Umeng", call);
    }

    public static void onKillProcess(Context context) {
        log("onKillProcess");
    }

    public static void onProfileSignIn(String provider, String uid) {
        log("onProfileSignIn " + provider + " " + uid);
    }

    public static void onProfileSignOff() {
        log("onProfileSignOff");
    }

    public static void setPageCollectionMode(PageMode mode) {
        log("setPageCollectionMode " + mode);
    }

    public static void onPageStart(String page) {
        log("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent " + eventId + " " + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        log("onEventObject " + eventId + " " + map);
    }
}
