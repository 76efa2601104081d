// Plain stand-in for the uni-app runtime's callback to JS (not rebuilt).
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
