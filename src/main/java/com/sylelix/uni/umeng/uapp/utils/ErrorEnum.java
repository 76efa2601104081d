/*
 * Lists the bridge's failure codes: -1 for a failure with no specific reason and 1001 to 1009 for
 * named refusals, read as numbers through getCode.
 */
package com.sylelix.uni.umeng.uapp.utils;

/**
 * The bridge's error codes; 0 stands for success in ResultJsonObject.
 */
public enum ErrorEnum {
    DEFAULT_ERROR(-1),
    APP_KEY_EMPTY_ERROR(1001),
    NO_PRE_INIT_ERROR(1002),
    ACCOUNT_ID_EMPTY(1003),
    PAGE_START_EMPTY(1004),
    EVENT_ID_EMPTY(1005),
    EVENT_LABEL_EMPTY(1006),
    EVENT_OBJECT_EMPTY(1007),
    GRANT_VALUE_NULL(1008),
    REQUEST_PERMISSION_ERROR(1009);

    private final int code;

    ErrorEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
