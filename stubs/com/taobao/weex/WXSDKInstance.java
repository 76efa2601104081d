// Plain stand-in for the Weex runtime's page instance (not rebuilt); the host overrides
// fireGlobalEventCallback to receive the global events.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    private final String bundleUrl;

    public WXSDKInstance(Context context, String bundleUrl) {
        this.context = context;
        this.bundleUrl = bundleUrl;
    }

    public Context getContext() {
        return context;
    }

    public Context getUIContext() {
        return context;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    /**
     * Empty here; in Weex this sends the event to the page's JS listeners.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }
}
