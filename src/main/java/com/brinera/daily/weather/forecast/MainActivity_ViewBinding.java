package com.brinera.daily.weather.forecast;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the splash loading overlay of the home screen. A missing or mistyped view throws at bind
 * time and the message names the field.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Binding happens here: the source must hold progress_loading as a FrameLayout.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since the target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
  }
}
