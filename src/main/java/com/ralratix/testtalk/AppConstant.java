/*
 * Holds the account name that IMManager overwrites at login and the conversation list reads.
 */
package com.ralratix.testtalk;

public class AppConstant {
    /**
     * 测试账号
     */
    public static String NAME = "A";
}
