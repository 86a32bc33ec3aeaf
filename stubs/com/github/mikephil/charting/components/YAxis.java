// Stand-in for MPAndroidChart (a chart renderer, not served here): a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
