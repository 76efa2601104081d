// Plain stand-in for the Umeng common SDK (an analytics service, not rebuilt): logs each call;
// its ids are made once per install and kept in the app's SharedPreferences.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
        Log.i("Umeng", "preInit " + appKey + " " + channel);
    }

    /**
     * Only logs; the Umeng SDK starts collection and reporting here.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("Umeng", "init " + appKey + " " + channel + " " + deviceType);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.i("Umeng", "submitPolicyGrantResult " + granted);
    }

    public static String getUmengZID(Context context) {
        return id(context, "zid");
    }

    public static String getUMIDString(Context context) {
        return id(context, "umid");
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        String oaid = id(context, "oaid");
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetOaid(oaid));
    }

    /**
     * Ids here are random per install, unlike Umeng's, whose getOaid reads the device OAID.
     */
    private static String id(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("umeng", Context.MODE_PRIVATE);
        if (!prefs.contains(name)) {
            prefs.edit().putString(name, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Log.i("Umeng", name + " " + prefs.getString(name, ""));
        return prefs.getString(name, "");
    }
}
