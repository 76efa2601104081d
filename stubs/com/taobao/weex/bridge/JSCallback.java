// Plain stand-in for the Weex runtime's callback to JS (not rebuilt).
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
