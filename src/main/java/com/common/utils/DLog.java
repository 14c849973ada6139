/*
 * Sends every message under one fixed log tag; d and e log whatever isDebug says, so callers that
 * want debug output gated must check isDebug themselves.
 */
package com.common.utils;

import android.util.Log;

/**
 * 描述：日志工具，调试日志由 adb shell setprop log.tag.TaldeLix DEBUG 打开
 */
public class DLog {

    private static final String TAG = "TaldeLix";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
