package com.brinera.daily.weather.forecast.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture that fills the view and slowly zooms in (the Ken Burns effect).
 */
public class KenBurnsView extends ImageView {

    /**
     * CENTER_CROP fills the view, so the zoom only crops more of the edges.
     */
    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Each new picture starts at its own size and zooms in by a tenth over 20 seconds.
        animate().cancel();
        // A cancelled zoom stops mid-way, so the scale is put back before starting again.
        setScaleX(1f);
        setScaleY(1f);
        // Scales about the view's centre: a 1080 px wide view grows to 1188, 54 px hidden each
        // side.
        animate().scaleX(1.1f).scaleY(1.1f).setDuration(20000L).start();
    }
}
