/*
 * Binds a list of DataDay entries into compact day cells, each showing a weekday label, a summary
 * icon and an optional precipitation chance. RecyclerView gets holders from onCreateViewHolder,
 * which inflates item_daily and caches its child views, and onBindViewHolder fills them from the
 * day at that index. The list is held by reference, so getItemCount follows whatever the caller
 * puts into it. Taps on a cell go to the optional ItemClickListener with the row position.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyForecastViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    private String timeZone;

    private ItemClickListener itemClickListener;

    public class DailyForecastViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public ImageView summaryIcon;
        public RelativeLayout container;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceContainer;

        public DailyForecastViewHolder(View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.tv_day_of_week);
            summaryIcon = itemView.findViewById(R.id.iv_summary);
            container = itemView.findViewById(R.id.rl_day_of_week);
            rainChanceText = itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
            rainChanceContainer = itemView.findViewById(R.id.llRainChance);
        }
    }

    public DailyForecastAdapter(Context context,
                                ArrayList<DataDay> days,
                                String timeZone,
                                ItemClickListener itemClickListener) {

        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DailyForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new DailyForecastViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(DailyForecastViewHolder holder, int position) {

        DataDay day = days.get(position);
        // getTime is multiplied by 1000L before formatting, as a seconds-to-milliseconds step, and
        // the long literal keeps the product in long arithmetic. The pattern "EEE" asks for the
        // short weekday name.
        holder.dayText.setText(WeatherUtils.formatDate(day.getTime() * 1000L, timeZone, "EEE"));
        holder.summaryIcon.setImageResource(WeatherUtils.getWeatherIconResource(day.getIcon()));

        try {
            // The probability is parsed as a fraction and rounded to whole percent: "0.379" gives
            // 37.9 and then "38%". Null counts as "0", so it shows "0%".
            holder.rainChanceText.setText(
                    "" + Math.round(
                            Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability())
                            * 100) + "%"
            );
            // The check ignores case, so "Snow" and "SNOW" both pick the snow icon; null and every
            // other type fall back to the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            // Visibility is set back to VISIBLE on each successful bind because holders are
            // recycled and may still be hidden from an earlier row.
            holder.rainChanceContainer.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            // Any exception in the block, such as a NumberFormatException for an unparsable
            // probability, hides the whole rain-chance group for this row instead of showing a
            // value.
            holder.rainChanceContainer.setVisibility(View.GONE);
        }

        // The handler reports the position captured at bind time and does nothing when no
        // ItemClickListener was given.
        holder.container.setOnClickListener(v -> {
            if(itemClickListener != null) {
                itemClickListener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
