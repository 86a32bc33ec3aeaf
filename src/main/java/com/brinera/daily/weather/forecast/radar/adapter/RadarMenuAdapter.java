/*
 * Shows the radar map types as cells, fills each one's title, icon, background and text colour,
 * and hands taps to a RadarTypeListener. The cell whose type matches selectedType, ignoring case,
 * is drawn as active and every other cell as inactive. A tap only reports the tapped type to the
 * listener and does not move the highlight itself, so the owner has to call setSelectedType to
 * redraw the grid. The adapter keeps the caller's list reference, so changes the caller makes to
 * that list show up after the next notify.
 */
package com.brinera.daily.weather.forecast.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.radar.RadarType;
import com.brinera.daily.weather.forecast.radar.menu.RadarTypeListener;

import java.util.List;

/**
 * Display radar items.
 */
public class RadarMenuAdapter extends RecyclerView.Adapter<RadarMenuAdapter.ViewHolder> {

    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    /**
     * Compared to each RadarType.type with equalsIgnoreCase, so "Rain" and "rain" match; a null
     * value matches no row and every cell draws as inactive.
     */
    private String selectedType;

    public RadarMenuAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    /**
     * notifyDataSetChanged rebinds every visible cell, because the old and the new highlighted
     * cells can be anywhere in the grid.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_menu_drop, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final RadarType radarType = radarTypes.get(position);
        holder.titleView.setText(radarType.title);

        // Both branches set the icon, the background and the text colour, because recycled holders
        // keep whatever the previous binding left on them.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener is set again on every bind, so a recycled holder reports the RadarType it
        // shows now and not the one it showed before.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            itemContainer = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);

        }
    }

    /**
     * There is only one view type, so any holder can be reused for any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so the adapter shows whatever the list holds at the
        // time.
        return radarTypes.size();
    }
}
