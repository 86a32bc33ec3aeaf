/*
 * Fills the full daily forecast list, where each row shows a date, a summary icon, minimum and
 * maximum temperature, a precipitation icon and the chance of precipitation. onCreateViewHolder
 * inflates item_day with the parent's context, and onBindViewHolder reads the DataDay at that
 * position and writes every view. The fahrenheit flag fixed at construction decides whether
 * temperatures pass through WeatherUtils.fahrenheitToCelsius. Whether an ItemClickListener was
 * given decides two things together: the date is underlined, and the date text becomes clickable.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.listeners.ClickCallback;
import com.brinera.daily.weather.forecast.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class DailyTemperatureAdapter extends RecyclerView.Adapter<DailyTemperatureAdapter.DailyTemperatureViewHolder> {

    private ArrayList<DataDay> days;
    protected Context context;
    private String timeZone;
    /**
     * Set only in the constructor, with no setter, so showing other units needs a new adapter.
     */
    private boolean fahrenheit = false;

    private ClickCallback weatherListener;
    private ItemClickListener itemClickListener;

    public class DailyTemperatureViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainChanceText;
        public ImageView precipIcon;
        public ImageView summaryIcon;
        public RelativeLayout container;

        public DailyTemperatureViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDayItem);
            minTempText = itemView.findViewById(R.id.tvMinTemperature);
            maxTempText = itemView.findViewById(R.id.tvMaxTemperature);
            rainChanceText = itemView.findViewById(R.id.tv_rain_probability);
            precipIcon = itemView.findViewById(R.id.iv_rain_probability);
            summaryIcon = itemView.findViewById(R.id.ivIconDay);
            container = itemView.findViewById(R.id.rl_day);
        }
    }

    public DailyTemperatureAdapter(Context context,
                                   ArrayList<DataDay> days,
                                   String timeZone,
                                   boolean fahrenheit,
                                   ClickCallback weatherListener,
                                   ItemClickListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.fahrenheit = fahrenheit;
        this.weatherListener = weatherListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DailyTemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);
        return new DailyTemperatureViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DailyTemperatureViewHolder holder, int position) {
        DataDay day = days.get(position);
        // Unlike DailyForecastAdapter, this call passes the context instead of a pattern, so the
        // date layout comes from WeatherUtils.
        String date = WeatherUtils.formatDate(day.getTime() * 1000L, timeZone, context);
        // The underline marks the date as tappable. It is applied only when a listener exists,
        // matching the click handler attached at the end of this method.
        if(itemClickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up the two-argument fromHtml is used, in its legacy mode.
                holder.dayText.setText(Html.fromHtml("<u>" + date + "</u>",
                        Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + date + "</u>"));
            }
        }
        else {
            // Without a listener the date is set as plain text, with no HTML parsing.
            holder.dayText.setText(date);
        }

        // The icon is picked from both the summary text and the icon code.
        int summaryIcon = WeatherUtils.getWeatherIconResource(day.getSummary(), day.getIcon());
        holder.summaryIcon.setImageResource(summaryIcon);

        // These rounded values feed only the range checks below. Math.round on a double returns a
        // long and rounds halves up, so -2.5 becomes -2 and 2.5 becomes 3.
        long maxTF = Math.round(day.getTemperatureMax());
        long minTF = Math.round(day.getTemperatureMin());
        long maxTC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minTC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
        // When fahrenheit is true the values are shown unconverted; when it is false they go through
        // fahrenheitToCelsius. Both branches of each inner check set the same text, so the range checks do
        // not change the output.
        if(fahrenheit) {
            if(maxTF < 10 && maxTF >= 0) {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }
            else {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }

            if(minTF < 10 && minTF >= 0) {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            }
            else {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            }
        }
        else {
            if((maxTC < 10) && (maxTC >= 0)) {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }
            else {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }

            if((minTC < 10) && (minTC >= 0)) {
                holder.minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
            else {
                holder.minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }

        // The precipitation icon comes from WeatherUtils.getPrecipIcon, not from the snow check
        // that DailyForecastAdapter uses.
        holder.precipIcon.setImageResource(WeatherUtils.getPrecipIcon(day.getPrecipType()));

        // Only NumberFormatException is caught here, so other exceptions from this block are not
        // absorbed as they are in DailyForecastAdapter.
        StringBuilder builder = new StringBuilder();
        try {
            // Rounded as in DailyForecastAdapter: "0.379" gives 38. An unparsable value shows "0%".
            builder.append(
                    Math.round(Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100)
            );
        }
        catch (NumberFormatException ex) {
            builder.append("0");
        }
        builder.append("%");
        holder.rainChanceText.setText(builder.toString());

        // The handler goes on the date text rather than the whole row. It reports the position
        // captured at bind time.
        if(itemClickListener != null) {
            holder.dayText.setOnClickListener(v -> {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
