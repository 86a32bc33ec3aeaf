// Stand-in for MPAndroidChart (a chart renderer, not served here): the chart's description text,
// which the stand-in never draws.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
