// Stand-in for MPAndroidChart (a chart renderer, not served here): the type of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Declares nothing here, so LineChart casts each set to LineDataSet.
 */
public interface ILineDataSet {
}
