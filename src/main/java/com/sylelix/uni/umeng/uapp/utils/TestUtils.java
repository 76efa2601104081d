/*
 * Holds one static hook, isTest, declared to throw LevenException though its body never does.
 */
package com.sylelix.uni.umeng.uapp.utils;

public class TestUtils {

    /**
     * Called before every bridge call; nothing here gives it a reason to refuse.
     */
    public static void isTest() throws LevenException {
    }
}
