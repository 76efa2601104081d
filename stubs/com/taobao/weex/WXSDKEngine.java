// Plain stand-in for the Weex runtime's engine (not rebuilt): keeps the registered modules and
// components by name for the host.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    public static final Map<String, Class<?>> modules = new HashMap<>();
    public static final Map<String, Class<?>> components = new HashMap<>();

    public static abstract class DestroyableModule extends WXModule {
        public abstract void destroy();
    }

    /**
     * Only maps the name and returns true; Weex also makes the module callable from JS.
     */
    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws com.taobao.weex.common.WXException {
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<?> clazz, boolean appendTree) throws com.taobao.weex.common.WXException {
        components.put(type, clazz);
        return true;
    }
}
