/*
 * Supplies rows for a list of address search results, one formatted address per row, and reports a
 * tap on a row to the ItemClickListener with its position. getView reuses convertView when one is
 * given and keeps the child views in a SearchResultViewHolder stored as the view's tag, so the
 * views are looked up only on first inflation.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    private ArrayList<Address> addresses;
    private Context context;
    private ItemClickListener itemClickListener;

    public class SearchResultViewHolder {
        TextView addressText;
        LinearLayout container;
    }

    public SearchAdapter(Context context,
                         ArrayList<Address> addresses,
                         ItemClickListener itemClickListener) {

        this.context = context;
        this.addresses = addresses;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id identifies a row only until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchResultViewHolder holder;
        if(convertView == null) {
            holder = new SearchResultViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_search_location, null);
            holder.addressText = convertView.findViewById(R.id.tv_info_location_search);
            holder.container = convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        }
        else {
            // A reused view carries the holder tagged onto it when it was first inflated.
            holder = (SearchResultViewHolder) convertView.getTag();
        }

        Address address = addresses.get(position);

        holder.addressText.setText(address.getFormatted_address());
        // The listener is set on every call, which replaces the one from the row's earlier use, so
        // a tap reports the current position.
        holder.container.setOnClickListener(v -> {
            itemClickListener.onItemClick(v, position, false);
        });

        return convertView;
    }
}
