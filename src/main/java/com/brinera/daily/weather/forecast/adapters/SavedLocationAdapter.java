/*
 * Lists saved addresses and lets the user open one, delete one, or select several and delete them
 * together. In normal mode each row shows a delete button and a tap goes to the ItemClickListener.
 * In selection mode the delete button is hidden, and a tap toggles the row's formatted address in
 * the selected list, which onBindViewHolder paints with a highlight colour. Deletions pass through
 * a confirmation dialog, change Preference storage and end with
 * OnLocationsChangedListener.onDataChanged so the owner can reload. Selection is keyed by the
 * formatted address text, so rows with equal text are selected together.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.weather.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SavedLocationAdapter extends RecyclerView.Adapter<SavedLocationAdapter.LocationViewHolder> {

    private Context context;
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean selectionMode = false;
    /**
     * Holds formatted address strings, not positions, so entries still match their rows after rows
     * shift.
     */
    private List<String> selected = new ArrayList<>();

    private OnLocationsChangedListener changeListener;
    private ItemClickListener itemClickListener;


    public SavedLocationAdapter(Context context,
                                ArrayList<Address> addresses,
                                boolean selectionMode,
                                ItemClickListener itemClickListener,
                                OnLocationsChangedListener changeListener) {

        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.itemClickListener = itemClickListener;
        this.changeListener = changeListener;
    }

    public List<String> getSelected() {
        return selected;
    }

    public void setSelected(List<String> selected) {
        // Replaces the list reference itself, so later toggles and clears change the caller's
        // list. No redraw is requested.
        this.selected = selected;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Switching mode in either direction drops the current selection and redraws every row so
        // buttons and highlights match the new mode.
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // The background is reset to transparent first because holders are recycled and may still
        // carry the highlight of another row.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if(selectionMode) {
            holder.deleteButton.setVisibility(View.GONE);
            if(selected.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(
                        Color.parseColor("#81BEF7")
                );
            }
        }
        else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());
        // Both click handlers capture the bind-time position; the range notify in deleteAt makes
        // later rows rebind with corrected positions.
        holder.deleteButton.setOnClickListener(v -> showDeleteDialog(position));

        holder.container.setOnClickListener(v -> {
            if(selectionMode) {
                toggleSelection(addresses.get(position).getFormatted_address());
            }
            else {
                itemClickListener.onItemClick(v, position, false);
            }
        });
    }

    private void toggleSelection(String address) {
        if(selected.contains(address)) {
            selected.remove(address);
        }
        else {
            selected.add(address);
        }

        // The whole list is redrawn rather than one row because the toggle knows only the address
        // text, not its position.
        notifyDataSetChanged();
    }

    public void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, (dialog, which) -> {
            // The mode is read when the button is pressed, not when the dialog opened.
            if(selectionMode) {
                deleteSelected();
            }
            else {
                deleteAt(position);
            }

        });
        builder.setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> {
            //Do nothing
        });
        builder.show();
    }

    private void deleteSelected() {
        for(int i = 0; i < selected.size(); i++) {
            // Removal in storage is by address text, and the in-memory addresses list is left as
            // it is, so the owner's onDataChanged is what refreshes the rows.
            Preference.removeAddressInDB(context, selected.get(i));
        }

        selected.clear();
        changeListener.onDataChanged();
    }

    private void deleteAt(int position) {
        try {
            // The list entry and the stored entry are removed at the same index, so the two must
            // stay in the same order.
            addresses.remove(position);
            Preference.removeAddressAt(context, position);
            notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their handlers capture their new
            // positions. With 5 rows and position 1 removed, 4 remain and rows 1 to 3 are rebound,
            // a count of 4 - 1 = 3.
            notifyItemRangeChanged(position, addresses.size() - position);
            changeListener.onDataChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View v) {
            super(v);
            addressText = v.findViewById(R.id.tvInfoLocation);
            deleteButton = v.findViewById(R.id.ivDelete);
            container = v.findViewById(R.id.ll_my_location);
        }
    }

    public interface OnLocationsChangedListener {
        void onDataChanged();
    }
}
