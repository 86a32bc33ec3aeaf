package com.brinera.daily.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.BarChartItem;

import java.util.ArrayList;

/**
 * One column per day under the daily list: a bar as tall as the day's temperature range is of the
 * widest range, between the day's max above and min below.
 */
public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarViewHolder> {
    private final Context context;
    private final ArrayList<BarChartItem> items;

    /**
     * The list is kept by reference; the caller changes it and notifies.
     */
    public BarChartAdapter(Context context, ArrayList<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public class BarViewHolder extends RecyclerView.ViewHolder {
        private final TextView maxText;
        private final View bar;
        private final TextView minText;

        public BarViewHolder(View itemView) {
            super(itemView);
            maxText = itemView.findViewById(R.id.tv_bar_max);
            bar = itemView.findViewById(R.id.view_bar);
            minText = itemView.findViewById(R.id.tv_bar_min);
        }
    }

    @Override
    public BarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bar_chart, parent, false));
    }

    @Override
    public void onBindViewHolder(BarViewHolder holder, int position) {
        BarChartItem item = items.get(position);
        // Only a degree sign is added; the number is shown as the item holds it.
        holder.maxText.setText(item.max + "\u00B0");
        holder.minText.setText(item.min + "\u00B0");
        // The widest range fills the bar's space, the height of the column between the labels.
        int space = context.getResources().getDimensionPixelSize(R.dimen.h5_bar_chart_height);
        ViewGroup.LayoutParams params = holder.bar.getLayoutParams();
        // Integer math multiplies before dividing, so 8 of 16 over 120px gives 60px instead of 0.
        // A progressMax of 0 gives a flat bar instead of a division by zero.
        params.height = item.progressMax > 0 ? space * item.progress / item.progressMax : 0;
        holder.bar.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
