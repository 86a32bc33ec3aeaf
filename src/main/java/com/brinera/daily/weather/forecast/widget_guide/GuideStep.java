/*
 * Holds a widget guide step's text and image resource id, and lets it be written to a Parcel and
 * rebuilt from one.
 */
package com.brinera.daily.weather.forecast.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the widget guide: its text and its picture.
 */
public class GuideStep implements Parcelable {
  public String description;
  public int imageResId;

  public GuideStep(String description, int imageResId) {
    this.description = description;
    this.imageResId = imageResId;
  }

  /**
   * Reads the fields in the order writeToParcel writes them, text then id; if only one of the two
   * orders changes, the values come back mixed up.
   */
  protected GuideStep(Parcel in) {
    description = in.readString();
    imageResId = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(description);
    dest.writeInt(imageResId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Parcelable needs this to rebuild single instances and arrays from a Parcel.
   */
  public static final Creator<GuideStep> CREATOR = new Creator<GuideStep>() {
    @Override
    public GuideStep createFromParcel(Parcel in) {
      return new GuideStep(in);
    }

    @Override
    public GuideStep[] newArray(int size) {
      return new GuideStep[size];
    }
  };
}
