/*
 * Fills a RecyclerView strip of hourly forecast cells, each showing the local time, a weather icon
 * and a precipitation chance taken from a DataHour. onCreateViewHolder and onBindViewHolder pass
 * straight to inflateHolder and bindHourItem. A click reaches ClickCallback with only the view,
 * while a touch reports the position to HourListener. The touch handler returns false, so the
 * click still fires.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyStripAdapter extends RecyclerView.Adapter<HourlyStripAdapter.HourViewHolder> {

    private ArrayList<DataHour> hours;
    private boolean use12HourClock;
    private boolean useFahrenheit;
    private int timeOffset = 0;
    protected Context context;
    private HourListener touchListener;
    private ClickCallback clickListener;
    public int selectedIndex = 0;

    @Override
    public HourlyStripAdapter.HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HourlyStripAdapter.HourViewHolder holder, int position) {
        bindHourItem(holder, position);
    }

    public HourlyStripAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useFahrenheit, boolean use12HourClock, ClickCallback clickListener, HourListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyStripAdapter.HourViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's own context and without attaching, since RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourViewHolder(itemView);
    }

    /**
     * Fills one cell from hours.get(position). The position is also captured for the touch
     * callback.
     */
    public void bindHourItem(HourViewHolder holder, final int position) {
        DataHour item = hours.get(position);
        int icon = WeatherUtils.getWeatherIconResource(item.getIcon());
        // A summary that contains "humid" in any case replaces the icon-based drawable with the
        // humidity drawable.
        if (item.getSummary().toLowerCase().contains("humid")) icon = R.drawable.humidity_min;
        holder.hourIcon.setImageResource(icon);
        try {
            // A null or unparseable probability throws and hides the whole rain-chance block,
            // unlike the detail list, which shows 0%. For example, "0.356" gives "36%".
            String rainChance = Math.round((Float.parseFloat(item.getPrecipProbability())) * 100) + "%";
            holder.rainChanceText.setText(rainChance);
            // Only "snow", in any case, picks the snow drawable; a null or any other type shows
            // rain.
            if (item.getPrecipType() != null && item.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

         // The hour text gets 50dp for 24-hour times and 70dp for the longer 12-hour text with its
         // am/pm marker.
         LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.hourText.getLayoutParams();
        if (!use12HourClock) {
            layoutParams.width = UtilsLib.convertDPtoPixel(context,50);
            holder.hourText.setText(DateUtils.formatWithPattern(item.getTime() * 1000, timeOffset, "HH:mm"));
        } else {
            layoutParams.width = UtilsLib.convertDPtoPixel(context,70);
         // Lowercases the marker and strips dots, so a locale's "p.m." shows as "pm".
         holder.hourText.setText(DateUtils.formatWithPattern(item.getTime() * 1000, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        holder.hourText.setLayoutParams(layoutParams);
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onItemClicked(view, false);

            }
        });
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The position reaches the caller only through this touch callback, since the
                // click callback gets just the view.
                touchListener.onItemTouched(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout hourLayout;
        public TextView hourText, rainChanceText;
        public ImageView hourIcon, rainChanceIcon;
        public LinearLayout rainChanceLayout;
        public HourViewHolder(View itemView) {
            super(itemView);
            hourText = (TextView) itemView.findViewById(R.id.tvHourItem);
            hourIcon = (ImageView) itemView.findViewById(R.id.ivIconHourly);
            rainChanceText = (TextView) itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) itemView.findViewById(R.id.ivIconRainChance);
            hourLayout = (LinearLayout) itemView.findViewById(R.id.ll_hour);
            rainChanceLayout = (LinearLayout) itemView.findViewById(R.id.llRainChance);
        }
    }
}
