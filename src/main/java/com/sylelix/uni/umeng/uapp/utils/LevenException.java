/*
 * Checked exception that carries an ErrorEnum next to its message; getCode returns that enum, not
 * its number.
 */
package com.sylelix.uni.umeng.uapp.utils;

public class LevenException extends Exception {
    private final ErrorEnum code;

    public LevenException(ErrorEnum code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorEnum getCode() {
        return code;
    }
}
