/*
 * Registers OxModule as a Weex module and OxPlayer as the "oxVideo" component when the application
 * is created, ignoring registration errors.
 */
package com.gardavex.oxplayer;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class OxPlayerAppProxy implements AppHookProxy {
    public OxPlayerAppProxy() {
    }

    @Override
    public void onCreate(Application application) {
        // Both registrations share one try, so a WXException from the module registration also
        // skips the component registration.
        try {
            WXSDKEngine.registerModule("Jiang-OxPlayer", OxModule.class);
            WXSDKEngine.registerComponent("oxVideo", OxPlayer.class, true);
        } catch (WXException e) {
            // pass
        }
    }
}
