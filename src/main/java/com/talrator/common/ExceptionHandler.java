package com.talrator.common;

public class ExceptionHandler {
    /**
     * Logs an exception caught in className.methodName, with its stack trace when asked.
     */
    public static void HandleException(String className, String methodName, Exception ex, boolean printStackTrace) {
        Log.e("MySDK ExceptionHandler", className + "." + methodName + ": " + ex);
        if (printStackTrace) {
            ex.printStackTrace();
        }
    }
}
