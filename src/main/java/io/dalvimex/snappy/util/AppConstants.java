package io.dalvimex.snappy.util;

/**
 * Fixed values used to build links that are shared with others.
 */
public class AppConstants {
    /** Root of a shared store link; the store id follows. */
    public static final String SHARE_URL = "https://snappy.example/store";
    /** Root of a referral link; the user's code follows. */
    public static final String REFER_ROOT = "https://snappy.example/refer";
}
