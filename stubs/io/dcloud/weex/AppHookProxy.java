// Plain stand-in for the uni-app runtime's start hook (not rebuilt): the host calls onCreate.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
