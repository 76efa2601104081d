// Plain stand-in for the Weex runtime's component data (not rebuilt): the attrs of the tag.
package com.taobao.weex.ui.action;

import java.util.Map;

public class BasicComponentData {
    private final Map<String, Object> attrs;

    public BasicComponentData(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
