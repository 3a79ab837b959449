/*
 * Writes log lines under one fixed tag at debug, info, warn and error levels, plus a warn line for
 * exceptions. Nothing is written until setLoggable() has been called. All message methods pass
 * their varargs through join(), which concatenates the parts.
 */
package com.belvilor.app.utils;

import android.util.Log;

/**
 * SDK日志：setLoggable()之后才输出
 */
public final class LogN {

    private static final String TAG = "Belvilor";

    /**
     * Volatile so a switch made on one thread takes effect on all of them; the only setter turns
     * it on.
     */
    private static volatile boolean loggable = false;

    private LogN() {
    }

    /**
     * 开启日志
     */
    public static void setLoggable() {
        loggable = true;
    }

    public static void d(String... msgs) {
        if (loggable) {
            Log.d(TAG, join(msgs));
        }
    }

    public static void i(String... msgs) {
        if (loggable) {
            Log.i(TAG, join(msgs));
        }
    }

    public static void w(String... msgs) {
        if (loggable) {
            Log.w(TAG, join(msgs));
        }
    }

    public static void e(String... msgs) {
        if (loggable) {
            Log.e(TAG, join(msgs));
        }
    }

    /**
     * 异常日志
     */
    public static void x(Throwable e) {
        if (loggable) {
            // Logs the throwable's toString at warn level with its stack trace; a null throwable
            // is logged as "null".
            Log.w(TAG, String.valueOf(e), e);
        }
    }

    /**
     * The messages joined; with none, the calling method (class.method:line) is logged instead.
     */
    private static String join(String... msgs) {
        if (msgs == null || msgs.length == 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            if (trace.length > 2) {
                StackTraceElement caller = trace[2];
                return caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber();
            }
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            // A null part is appended as the text "null".
            sb.append(msg);
        }
        return sb.toString();
    }
}
