/*
 * Static null and empty checks; the private constructor keeps the class from being instantiated.
 */
package com.alsaria.networksdk;

/**
 * Small checks shared by the SDK classes.
 */
public final class NetworkSdkUtils {

    private NetworkSdkUtils() {
    }

    /**
     * True for null or "". Whitespace counts as content.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Throws IllegalArgumentException naming the argument when it is null.
     */
    public static void checkNull(Object object, String name) {
        // The message uses the given name, for example "url must not be null".
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
