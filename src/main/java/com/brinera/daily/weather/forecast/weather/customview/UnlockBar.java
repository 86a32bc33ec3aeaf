/*
 * A SeekBar that acts only when the finger lifts: released at the maximum it calls the unlock
 * listener, and released anywhere else it snaps back to zero.
 */
package com.brinera.daily.weather.forecast.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * "Slide to unlock": a bar whose knob, dragged to the far end, unlocks; let go earlier, it slides
 * back to the start.
 */
public class UnlockBar extends SeekBar {
    private OnUnlockListener onUnlockListener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Progress runs from 0 to 100, and only a release at exactly 100 counts as an unlock.
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reaching the end while still dragging does nothing. After an unlock the knob
                // stays at the end until reset is called, even when no listener is set.
                if (getProgress() >= getMax()) {
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                } else {
                    reset();
                }
            }
        });
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    public void reset() {
        setProgress(0);
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
