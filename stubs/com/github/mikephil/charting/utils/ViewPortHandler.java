// Stand-in for MPAndroidChart (a chart renderer, not served here): the view port handed to value
// formatters; it carries nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
