// Plain stand-in for the Weex runtime's registration error (not rebuilt).
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
