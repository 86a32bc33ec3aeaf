/*
 * Holds one grid entry's preview drawable id, background drawable id and title, which the adapter
 * reads directly. The constructor takes the title between the two ids.
 */
package com.brinera.daily.weather.forecast.widget_guide;

public class WidgetPreview {
  public int previewResId;
  public int backgroundResId;
  public String title;

  public WidgetPreview(int previewResId, String title, int backgroundResId) {
    this.previewResId = previewResId;
    this.backgroundResId = backgroundResId;
    this.title = title;
  }
}
