/*
 * Logs at debug level the simple class and method name of whoever called a public print method,
 * optionally followed by a message. Each public method funnels into log, which finds that caller
 * two frames up the stack. printTraceMethodNameIfNeed prints only when debug logging is enabled
 * for the TraceHelper tag.
 */
package com.vc.utils.log;

import android.util.Log;

public class TraceHelper {
    private static final String TAG = "TraceHelper";

    // frames above the caller: log(), the public print method
    private static final int CALLER_DEPTH = 2;

    public static void print() {
        log(true, null);
    }

    public static void print(String msg) {
        log(true, msg);
    }

    public static void printTraceMethodName() {
        log(true, null);
    }

    public static void printTraceMethodName(String msg) {
        log(true, msg);
    }

    public static void printTraceMethodName(boolean isNeedPrint) {
        log(isNeedPrint, null);
    }

    public static void printTraceMethodName(boolean isNeedPrint, String msg) {
        log(isNeedPrint, msg);
    }

    public static void printTraceMethodNameIfNeed() {
        log(Log.isLoggable(TAG, Log.DEBUG), null);
    }

    private static void log(boolean isNeedPrint, String msg) {
        if (!isNeedPrint) {
            return;
        }
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length <= CALLER_DEPTH) {
            return;
        }
        final StackTraceElement caller = stack[CALLER_DEPTH];
        String className = caller.getClassName();
        // The simple name becomes the log tag: a call from com.vc.app.App in onCreate logs under
        // App as onCreate().
        className = className.substring(className.lastIndexOf('.') + 1);
        final String method = caller.getMethodName() + "()";
        Log.d(className, msg == null ? method : method + " " + msg);
    }
}
