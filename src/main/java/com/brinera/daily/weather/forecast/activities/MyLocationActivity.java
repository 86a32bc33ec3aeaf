/*
 * Screen that lists the user's saved places and searches for new ones by text. A search sends a
 * geocode request through HttpRequester, and onWeatherSuccess parses the answer into searchResults
 * and shows it. Picking a search result saves it to Preference and finishes; picking a saved place
 * also finishes. When the saved-list adapter reports a change, onDataChanged reloads the list.
 * Every outcome writes to one shared result Intent, so a changed flag set earlier stays on it when
 * a place is picked later.
 */
package com.brinera.daily.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.adapters.SavedLocationAdapter;
import com.brinera.daily.weather.forecast.adapters.SearchAdapter;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.network.HttpRequester;
import com.brinera.daily.weather.forecast.network.UrlBuilder;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.util.ArrayList;

/**
 * The saved places, with remove, and a search (geocode) that adds a place. Started by MainActivity
 * for request 110; the result carries KEY_ADDRESS_LIST_BE_CHANGED when the saved list changed and
 * KEY_FORMATTED_ADDRESS for the place picked.
 */
public class MyLocationActivity extends BaseActivity implements WeatherListener,
        SavedLocationAdapter.OnLocationsChangedListener {

    private EditText searchText;
    private final ArrayList<Address> savedAddresses = new ArrayList<>();
    /**
     * Refilled in place on each answer, because the adapter holds this same list object.
     */
    private final ArrayList<Address> searchResults = new ArrayList<>();
    private SavedLocationAdapter savedAdapter;
    private SearchAdapter searchAdapter;
    private final Intent resultData = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        searchText = findViewById(R.id.et_search_location);
        ListView searchList = findViewById(R.id.lv_search_location);
        RecyclerView savedList = findViewById(R.id.rv_my_location);

        // The saved list is the store's own order: the adapter removes by index.
        savedAddresses.addAll(Preference.getAddressList(this));
        savedAdapter = new SavedLocationAdapter(this, savedAddresses, false,
                (view, position, isLongClick) -> pickAddress(savedAddresses.get(position).getFormatted_address()),
                this);
        savedList.setLayoutManager(new LinearLayoutManager(this));
        savedList.setAdapter(savedAdapter);

        searchAdapter = new SearchAdapter(this, searchResults,
                (view, position, isLongClick) -> addAddress(searchResults.get(position)));
        searchList.setAdapter(searchAdapter);

        findViewById(R.id.btn_search_location).setOnClickListener(v -> searchAddress());
        // Returning true consumes the keyboard's search action; any other action falls through to
        // the default handling.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchAddress();
                return true;
            }
            return false;
        });
    }

    private void searchAddress() {
        // Surrounding spaces are trimmed, so an entry of only spaces counts as empty and no
        // request is sent.
        String text = searchText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.msg_enter_location, Toast.LENGTH_SHORT).show();
            return;
        }
        // The type LOCATION_REQUEST comes back in the callbacks and is how onWeatherSuccess and
        // onWeatherError recognise this search.
        new HttpRequester().requestWithListener(UrlBuilder.buildAddressUrl(text), "SEARCH_ADDRESS",
                true, this, WeatherRequestType.LOCATION_REQUEST);
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType type, String data, String extraInfo) {
        // Answers of any other request type leave the screen unchanged.
        if (type != WeatherRequestType.LOCATION_REQUEST) return;
        // Old results are cleared first, so a search with no matches leaves an empty list and
        // shows the not-found toast.
        searchResults.clear();
        searchResults.addAll(parseAddresses(data));
        searchAdapter.notifyDataSetChanged();
        if (searchResults.isEmpty()) {
            Toast.makeText(this, R.string.lbl_location_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWeatherError(WeatherRequestType type, int error, String message) {
        if (type == WeatherRequestType.LOCATION_REQUEST) {
            Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The places of a geocode answer ({@code results[]}: formatted_address, geometry.location);
     * an empty list when there are none or the answer does not parse.
     */
    private ArrayList<Address> parseAddresses(String data) {
        try {
            Gson gson = new Gson();
            // A null body makes json null, so the next line throws and the catch returns an empty
            // list. A missing results key makes Gson return null, which also ends in an empty
            // list.
            JsonObject json = gson.fromJson(data, JsonObject.class);
            ArrayList<Address> addresses = gson.fromJson(json.get("results"),
                    new TypeToken<ArrayList<Address>>() {
                    }.getType());
            if (addresses != null) return addresses;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new ArrayList<>();
    }

    private void addAddress(Address address) {
        // Preference.addAddress skips a duplicate formatted address, but the changed flag is set
        // either way.
        Preference.addAddress(this, address);
        resultData.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        pickAddress(address.getFormatted_address());
    }

    private void pickAddress(String formattedAddress) {
        resultData.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onDataChanged() {
        // Reloaded from the store rather than edited in place, so the list matches what was saved,
        // including its order.
        savedAddresses.clear();
        savedAddresses.addAll(Preference.getAddressList(this));
        savedAdapter.notifyDataSetChanged();
        resultData.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        // The result is set now, but the screen stays open; leaving with the back key still
        // reports the change.
        setResult(RESULT_OK, resultData);
    }
}
