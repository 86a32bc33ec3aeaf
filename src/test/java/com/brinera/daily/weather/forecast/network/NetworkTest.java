/*
 * Calls the app's network classes directly and checks what they report through a WeatherListener.
 * It covers forecasts for two places, the hours of one day, reverse geocoding and address search,
 * and IP location with its key step. It also covers error codes when a key is refused or the
 * server is down, and the saved list of other apps. Answers arrive asynchronously, so each test
 * records them in an Answers object and waits until the expected count arrives before parsing the
 * JSON with Gson. Tests that stop the server restart it in a finally block, so later tests still
 * reach it.
 */
package com.brinera.daily.weather.forecast.network;

import android.content.Context;

import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.CurrentLocation.CurrentLocation;
import com.brinera.daily.weather.forecast.models.LocationNetwork;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.util.AppStoreHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends StandInTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what a WeatherListener is told. */
    static class Answers implements WeatherListener {
        /**
         * Successes and errors go to separate lists; count() sums them, and that sum is what the
         * tests wait on.
         */
        final List<String> data = new ArrayList<>();
        /**
         * Holds the extraInfo of each success in the same order as data, e.g. the requested time
         * of a day request.
         */
        final List<String> extra = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onWeatherSuccess(WeatherRequestType type, String data, String extraInfo) {
            this.data.add(data);
            extra.add(extraInfo);
        }

        @Override
        public void onWeatherError(WeatherRequestType type, int error, String message) {
            errors.add(error);
        }

        int count() {
            return data.size() + errors.size();
        }
    }

    /**
     * Fetches the forecast at one point, waits for a single answer and requires it to be a
     * success, so an error fails the test here rather than inside Gson.
     */
    private WeatherEntity forecast(double lat, double lng) {
        Answers answers = new Answers();
        new WeatherFetcher(answers).getWeatherData(lat, lng, 0);
        waitFor(() -> answers.count() == 1);
        assertEquals(1, answers.data.size());
        return new Gson().fromJson(answers.data.get(0), WeatherEntity.class);
    }

    @Test
    public void forecastForTwoPlacesDiffers() {
        WeatherEntity hanoi = forecast(21.0285, 105.8542);
        WeatherEntity london = forecast(51.5074, -0.1278);
        // The offset string is parsed as a float and must equal 7 for the first place and 0 for
        // the second.
        assertEquals(7f, Float.parseFloat(hanoi.getOffset()), 0f);
        assertEquals(0f, Float.parseFloat(london.getOffset()), 0f);
        assertNotEquals(hanoi.getCurrently().getTemperature(), london.getCurrently().getTemperature(), 0.01);
        assertEquals(8, hanoi.getDaily().getData().size());
        assertTrue(hanoi.getHourly().getData().size() >= 24);
        long now = System.currentTimeMillis() / 1000;
        // The current reading must lie within an hour of the test's own clock.
        assertTrue(Math.abs(hanoi.getCurrently().getTime() - now) < 3600);
    }

    @Test
    public void dayRequestAnswersTheHoursOfThatDay() {
        // Three days ahead of now: 3 × 86400 = 259200 seconds.
        long time = System.currentTimeMillis() / 1000 + 3 * 86400;
        Answers answers = new Answers();
        new WeatherFetcher(answers).requestHourlyWeather(48.8566, 2.3522, time);
        waitFor(() -> answers.count() == 1);
        // The fetcher passes the requested time back as extraInfo, as a decimal string.
        assertEquals(String.valueOf(time), answers.extra.get(0));
        WeatherEntity day = new Gson().fromJson(answers.data.get(0), WeatherEntity.class);
        ArrayList<DataHour> hours = day.getHourly().getData();
        assertEquals(24, hours.size());
        // The requested moment must fall inside the 24 hours, from the first hour's start to one
        // hour past the last hour's start.
        assertTrue(hours.get(0).getTime() <= time && time < hours.get(23).getTime() + 3600);
    }

    @Test
    public void reverseGeocodeAndAddressSearch() {
        Answers answers = new Answers();
        // Both requests share one Answers, so the second answer is read at index 1 after waiting
        // for a count of 2.
        new HttpRequester().requestWithListener(UrlBuilder.buildGeocodeUrl(35.68, 139.69),
                "GET_ADDRESS_FROM_LAT_LNG", true, answers, WeatherRequestType.ADDRESS_DETAILS);
        waitFor(() -> answers.count() == 1);
        CurrentLocation near = new Gson().fromJson(answers.data.get(0), CurrentLocation.class);
        assertEquals("Tokyo, Japan", near.getResults().get(0).getFormatted_address());

        new HttpRequester().requestWithListener(UrlBuilder.buildAddressUrl("paris"),
                "SEARCH", true, answers, WeatherRequestType.ADDRESS_DETAILS);
        waitFor(() -> answers.count() == 2);
        CurrentLocation found = new Gson().fromJson(answers.data.get(1), CurrentLocation.class);
        assertEquals(1, found.getResults().size());
        assertTrue(found.getResults().get(0).getFormatted_address().startsWith("Paris"));
        assertFalse(found.getResults().get(0).address_components.isEmpty());
    }

    @Test
    public void ipLookupFetchesKeyThenPlace() {
        Answers answers = new Answers();
        new LocationFetcher(answers).detectLocation(context);
        waitFor(() -> answers.count() == 1);
        // The key fetched on the way must have been saved by the time the place is reported.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        LocationNetwork place = new Gson().fromJson(answers.data.get(0), LocationNetwork.class);
        assertEquals("Hanoi", place.getCity());
        assertEquals(21.0285, place.getLatitude(), 0.001);
    }

    @Test
    public void refusedKeyEndsInError() {
        // With this key already saved, detection must end in error code -101 rather than a place.
        PreferenceHelper.saveApiKeyFindLocation(context, "not-issued");
        Answers answers = new Answers();
        new LocationFetcher(answers).detectLocation(context);
        waitFor(() -> answers.count() == 1);
        assertEquals(Integer.valueOf(-101), answers.errors.get(0));
    }

    @Test
    public void noAnswerEndsInError() {
        server.stop();
        try {
            Answers answers = new Answers();
            new WeatherFetcher(answers).getWeatherData(21.0, 105.8, 0);
            waitFor(() -> answers.count() == 1);
            assertEquals(Integer.valueOf(-101), answers.errors.get(0));
            // The failure reaches a plain request's callback as a failure.
            Boolean[] success = new Boolean[1];
            // The one-element array lets the lambda record the result; null means the callback has
            // not run yet.
            new HttpRequester().request(UrlBuilder.buildCurrentIpUrl(), "KEY", false, (ok, data) -> success[0] = ok);
            waitFor(() -> success[0] != null);
            assertFalse(success[0]);
        } finally {
            // The restarted server is stored in the shared field, so the rest of the class keeps a
            // running one.
            server = standin.StandInServer.start();
        }
    }

    @Test
    public void moreAppsListIsSavedWithoutThisApp() {
        new MoreAppsFetcher(context).fetchMoreApps();
        waitFor(() -> PreferenceHelper.getStringKey(AppStoreHelper.KEY_MORE_APPS, context) != null);
        String apps = PreferenceHelper.getStringKey(AppStoreHelper.KEY_MORE_APPS, context);
        // The saved list must name other packages but never this app's own.
        assertTrue(apps.contains("com.example"));
        assertFalse(apps.contains(context.getPackageName()));
    }
}
