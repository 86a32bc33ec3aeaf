/*
 * Shows one guide step as a description and an image. newInstance stores the step as a parcelable
 * argument, onCreate reads it back, and onViewCreated fills the bound views from it, so the step
 * survives recreation through the arguments bundle. Glide loads the image, and any failure is only
 * logged.
 */
package com.brinera.daily.weather.forecast.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brinera.daily.weather.forecast.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {

  Unbinder unbinder;
  @BindView(R.id.iv_step_of_guide)
  AppCompatImageView ivStepOfGuide;
  @BindView(R.id.tv_step_description)
  TextView tvStepDescription;


  private GuideStep step;

  public static PagerWidgetGuideItem newInstance(GuideStep step) {
    Bundle bundle = new Bundle();
    // This key must match the one read back in onCreate.
    bundle.putParcelable("widgetGuide", step);
    PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      step = getArguments().getParcelable("widgetGuide");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tvStepDescription.setText(step.description);
    // The view's own context is passed to Glide, so the load is tied to this fragment's host.
    loadImage(getContext(), step.imageResId, ivStepOfGuide);
  }

  public void loadImage(Context context, int imageId, ImageView imageView) {
    try {
      // The drawable id is also the placeholder, so the image shows without waiting and appears
      // with no animation.
      Glide.with(context).load(imageId).dontAnimate().placeholder(imageId).priority(Priority.IMMEDIATE).into(imageView);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound fields so they don't keep the destroyed view alive.
    unbinder.unbind();
  }
}
