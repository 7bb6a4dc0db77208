// Stand-in for the Jiubang commerce SDK's log switch: debug logging, off by default.
package com.jiubang.commerce.utils;

import android.util.Log;

public class LogUtils {
    public static boolean isLoggable = false;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
