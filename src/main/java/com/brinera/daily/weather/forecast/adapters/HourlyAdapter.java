/*
 * Renders the hourly forecast strip, where each cell shows a time, a summary icon, a temperature
 * and a precipitation chance for one DataHour. Three values fixed at construction shape every
 * bind: the time-zone offset and the 12/24-hour choice used to format the time, and the fahrenheit
 * flag that decides whether the temperature is converted. onCreateViewHolder inflates
 * item_hour_view, and onBindViewHolder writes all four values from the hour at that position.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.listeners.ClickCallback;
import com.brinera.daily.weather.forecast.weather.listeners.HourListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {

    protected Context context;
    private ClickCallback summaryListener;
    private HourListener rainListener;
    private ArrayList<DataHour> hours;
    /**
     * Passed unchanged to DateUtils.formatWithPattern with each hour's time; the adapter does no
     * arithmetic on it.
     */
    private int timeZoneOffset = 0;
    private boolean fahrenheit = false;
    /**
     * false selects the pattern "HH:mm" and true selects "hh:mm a".
     */
    private boolean use12Hour = false;

    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView tempText;
        public ImageView summaryIcon;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        private LinearLayout container;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tvHourItem);
            tempText = itemView.findViewById(R.id.tvTemperature);
            summaryIcon = itemView.findViewById(R.id.iv_hourly_summary);
            rainChanceText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainChanceIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            container = itemView.findViewById(R.id.ll_hour);
        }
    }

    public HourlyAdapter(Context context,
                         ArrayList<DataHour> hours,
                         int timeZoneOffset,
                         boolean fahrenheit,
                         boolean use12Hour,
                         ClickCallback summaryListener,
                         HourListener rainListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.fahrenheit = fahrenheit;
        this.summaryListener = summaryListener;
        this.rainListener = rainListener;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);
        return new HourlyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, int position) {
        DataHour hour = hours.get(position);

        // As in the daily list, the icon is chosen from both the summary text and the icon code.
        int summaryIcon = WeatherUtils.getWeatherIconResource(hour.getSummary(),
                hour.getIcon());
        holder.summaryIcon.setImageResource(summaryIcon);

        // When fahrenheit is true the value is shown unconverted; when it is false it goes through
        // fahrenheitToCelsius.
        if(fahrenheit) {
            // Math.round returns a long, so the text is a whole number with no unit sign: 71.6
            // shows "72".
            holder.tempText.setText(String.valueOf(Math.round(hour.getTemperature())));
        }
        else {
            holder.tempText.setText(
                    String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature())))
            );
        }

        if(!use12Hour) {
            // getTime is multiplied by 1000L as a seconds-to-milliseconds step. In the standard
            // pattern letters "HH" is the 24-hour clock, so an hour of 15:05 prints "15:05".
            holder.timeText.setText(DateUtils.formatWithPattern(hour.getTime() * 1000L,
                    timeZoneOffset, "HH:mm"));
        }
        else {
            // Here "hh" is the 12-hour clock and "a" adds the day-period marker, so the same hour
            // prints "03:05" followed by that marker.
            holder.timeText.setText(DateUtils.formatWithPattern(hour.getTime() * 1000L,
                    timeZoneOffset, "hh:mm a"));
        }

        StringBuilder builder = new StringBuilder();
        try {
            // Rounds to whole percent, so "0.995" gives 100. Null counts as 0 and an unparsable
            // string shows "0%".
            builder.append(
                    Math.round(Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100)
            );
        }
        catch (NumberFormatException ex) {
            builder.append("0");

        }
        builder.append("%");

        // The icon is set even when the text fell back to "0%", since only the text building sits
        // in the try block.
        holder.rainChanceIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        holder.rainChanceText.setText(builder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
