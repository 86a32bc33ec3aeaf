// Stand-in for MPAndroidChart (a chart renderer, not served here): the chart's legend, which the
// stand-in never draws.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
