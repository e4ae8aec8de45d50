/*
 * Public constant holders for a debug flag and the push intent action strings.
 */
package com.alsaria.push;

public class Constant {
    public static boolean DEBUG = false;
    public static String PUSH_ACTION= "com.alsaria.push";
    public static String PUSH_ACTION_CONNECT_SUCCESS = "com.alsaria.push.connect.success";
    public static String PUSH_ACTION_CONNECT_FAILURE = "com.alsaria.push.connect.failure";

}
