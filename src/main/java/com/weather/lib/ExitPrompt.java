package com.weather.lib;

import android.app.Activity;

/**
 * The exit prompt, which would promote other apps when the user leaves. There is nothing to
 * promote, so show() shows nothing and returns false: the back key stays with the caller.
 */
public class ExitPrompt {
    /**
     * volatile, so a change made on one thread is seen on others.
     */
    private static volatile boolean finishRequested = false;

    public static boolean isFinishRequested() {
        return finishRequested;
    }

    public static void setFinishRequested(boolean requested) {
        finishRequested = requested;
    }

    /**
     * All arguments are ignored; the answer is always false.
     */
    public static boolean show(Activity activity, int type, String promotionData, String appName) {
        return false;
    }
}
