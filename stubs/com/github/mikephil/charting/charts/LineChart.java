// Stand-in for MPAndroidChart (a chart renderer, not served here): keeps its data and draws each
// line plainly, with the value labels its formatter gives. It takes no touch, so the interaction
// setters keep nothing; axes, legend and description are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    /**
     * Does nothing in this stub, unlike MPAndroidChart, where it recomputes axis ranges from the
     * data; here onDraw reads the data afresh on each draw instead.
     */
    public void notifyDataSetChanged() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int d = 0; d < data.getDataSetCount(); d++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(d);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            // The y range is the left axis's, where set, else the points' own.
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                min = Math.min(min, set.getEntryForIndex(i).getY());
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
            // Every set is scaled to the left axis in this stub, whereas MPAndroidChart uses the
            // axis each set depends on. The library also adds space above and below the points
            // when no bounds are set, which this stub does not.
            if (axisLeft.getAxisMinimum() != null) {
                min = axisLeft.getAxisMinimum();
            }
            if (axisLeft.getAxisMaximum() != null) {
                max = axisLeft.getAxisMaximum();
            }
            float range = max > min ? max - min : 1f;
            float step = count > 1 ? (float) getWidth() / (count - 1) : 0f;
            float textSize = set.getValueTextSize() * density;
            float top = textSize * 1.5f;
            float height = getHeight() - top;

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);

            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = count > 1 ? i * step : getWidth() / 2f;
                float y = top + height - (entry.getY() - min) / range * height;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                String label = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(entry.getY(), entry, d, viewPortHandler)
                        : String.valueOf(entry.getY());
                canvas.drawText(label, x, y - textSize / 2, textPaint);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
