/*
 * Draws a row of circles centred in the view, one per item of the attached pager's adapter,
 * filling the current item's circle and outlining the others. The radius sets both the spacing,
 * three radii between centres, and the outline width, a third of the radius. Each setter asks for
 * a redraw, and a listener added to the pager asks for one on every page selection.
 */
package com.brinera.daily.weather.forecast.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicatorLockScreen extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 4 dp in pixels: at density 2 that is 8 px, with an outline about
        // 2.67 px wide.
        radius = 4 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.WHITE);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        strokePaint.setStrokeWidth(radius / 3);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Added next to any listeners the pager already has, so those keep getting page changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until a pager with an adapter is attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = radius * 3;
        // Shifts the first circle left by half the row's span so the row is centred: width 200, 3
        // pages, radius 8 give a gap of 24, a first x of 100 - 24 = 76, and circles at 76, 100 and
        // 124.
        float x = getWidth() / 2f - (count - 1) * gap / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, y, radius, i == viewPager.getCurrentItem() ? fillPaint : strokePaint);
        }
    }
}
