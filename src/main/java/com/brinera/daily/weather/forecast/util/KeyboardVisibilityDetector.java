package com.brinera.daily.weather.forecast.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when something (the keyboard, or a navigation bar) takes the bottom of the window, from
 * the height that the window's content keeps.
 */
public class KeyboardVisibilityDetector {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public static void register(Activity activity, final KeyboardVisibilityListener listener) {
        final View root = activity.getWindow().getDecorView();
        // Runs on every layout pass, so the listener may hear the same state many times. It is
        // never removed.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // visible.bottom is where the uncovered window area ends. Any gap below it counts as
            // covered, e.g. 1920 - 1100 = 820 px.
            listener.onVisibilityChanged(root.getHeight() - visible.bottom > 0);
        });
    }
}
