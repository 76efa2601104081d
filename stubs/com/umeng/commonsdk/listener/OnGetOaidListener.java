// Plain stand-in for the Umeng SDK's OAID listener (an analytics service, not rebuilt).
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
