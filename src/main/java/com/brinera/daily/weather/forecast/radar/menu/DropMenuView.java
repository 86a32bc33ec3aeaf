/*
 * Builds the radar type picker by inflating the menu layout, filling the shared type list and
 * setting up a two-column grid with a RadarMenuAdapter. initViews has to load the types and the
 * stored selection before initView creates the adapter, because the adapter is given selectedType
 * when it is built. When the adapter reports a tap, the choice is saved, highlighted and passed on
 * to the RadarPage, but only while the device has a network connection.
 */
package com.brinera.daily.weather.forecast.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.radar.RadarType;
import com.brinera.daily.weather.forecast.radar.RadarPage;
import com.brinera.daily.weather.forecast.radar.adapter.RadarMenuAdapter;
import com.brinera.daily.weather.forecast.ui.BaseWidget;
import com.brinera.daily.weather.forecast.util.radar.RadarHtmlBuilder;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseWidget implements RadarTypeListener {

    private RadarMenuAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private RadarPage radarPage;

    private Context context;
    /**
     * The same list object is handed to the adapter, so reloading it here changes what the grid
     * shows.
     */
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";

    public DropMenuView(Context context, RadarPage radarPage) {
        super(context);
        this.radarPage = radarPage;
        this.context = context;
        initViews();
    }

    public void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);

        loadRadarTypes();

        initView();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarHtmlBuilder.getRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);

        // If no type is stored, the first type becomes the default and is saved. This needs
        // getRadarTypes to return at least one entry, or get(0) throws.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initView() {

        adapter = new RadarMenuAdapter(context, radarTypes, this, selectedType);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
        // Two columns, so for example five types fill three rows with the last row holding one
        // cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // While offline, only a toast is shown: the stored type, the highlight and the page all
        // stay as they were.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {

            // The choice is saved and the grid redrawn before the page is told, so the preference
            // and the highlight already agree when RadarPage reacts.
            selectedType = radarType.type;
            PreferenceHelper.setRadarType(context, selectedType);
            adapter.setSelectedType(selectedType);

            radarPage.onRadarTypeSelected(radarType);
        }
    }
}
