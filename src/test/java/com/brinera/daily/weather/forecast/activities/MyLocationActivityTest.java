/*
 * Tests the place list reached from the home title: searching against the StandInServer, then
 * adding, picking and deleting places, and how each change reaches MainActivity's pager.
 * openFromTitle taps the title and builds MyLocationActivity from the intent that MainActivity
 * started for result. returnResult replays the lifecycle of coming back and hands over the result.
 * layout gives the screen a fixed 480×800 size so that list rows exist and can be tapped.
 */
package com.brinera.daily.weather.forecast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.MainActivity;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyLocationActivityTest extends StandInTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * home is the MainActivity under test; started is the last request for result, kept so that
     * returnResult can answer it.
     */
    private ActivityController<MainActivity> home;
    private ShadowActivity.IntentForResult started;

    /**
     * Moves looper time forward and runs the tasks that fall due; 0 runs only the tasks already
     * due.
     */
    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Without a measure and layout pass, the lists create no child rows, and getChildAt would
     * return null.
     */
    private static void layout(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }

    /** The user taps the home title (which ignores a second tap within a second). */
    private MyLocationActivity openFromTitle() {
        // Lets a full second pass, so a tap from an earlier call does not block this one.
        frames(1000);
        home.get().findViewById(R.id.llTitleToolbar).performClick();
        started = shadowOf(home.get()).getNextStartedActivityForResult();
        // 110 is the request code MainActivity uses for this screen, and the result comes back
        // under it.
        assertEquals(110, started.requestCode);
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();
        layout(locations);
        return locations;
    }

    /** The finished activity's result reaches MainActivity as it comes back to the front. */
    private void returnResult(Activity locations) {
        assertTrue(locations.isFinishing());
        // The result is delivered after the restart and before resume, the point at which a
        // returning activity gets it.
        home.pause().stop().restart();
        shadowOf(home.get()).receiveResult(started.intent, shadowOf(locations).getResultCode(),
                shadowOf(locations).getResultIntent());
        home.resume();
        frames(100);
    }

    /** Types the text, taps search and waits for the results or a message. */
    private ListView search(MyLocationActivity locations, String text) {
        ((EditText) locations.findViewById(R.id.et_search_location)).setText(text);
        // Counting toasts before the tap lets the wait tell a new message from an old one.
        int toasts = ShadowToast.shownToastCount();
        locations.findViewById(R.id.btn_search_location).performClick();
        ListView list = locations.findViewById(R.id.lv_search_location);
        // Ends on either a first result row or a new toast; a search that gives neither fails by
        // timeout.
        waitFor(() -> list.getAdapter().getCount() > 0 || ShadowToast.shownToastCount() > toasts);
        layout(locations);
        return list;
    }

    private void addBySearch(String text) {
        MyLocationActivity locations = openFromTitle();
        // Taps the first row, so the place added is the first match.
        search(locations, text).getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        returnResult(locations);
    }

    private String title() {
        return ((TextView) home.get().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The place each page of the home pager shows in the title, leaving out the looping copies. */
    private List<String> pages() {
        ViewPager pager = home.get().findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        // Starts at 1 and stops before the last item to skip the looping copies; with five items
        // it reads items 1 to 3.
        for (int i = 1; i < pager.getAdapter().getCount() - 1; i++) {
            pager.setCurrentItem(i, false);
            // Runs the page-change work already due, so the title follows the page.
            frames(0);
            titles.add(title());
        }
        return titles;
    }

    @Test
    public void placesAddedBySearchShowInThePagerPickedAndRemoved() {
        // Current location is off, so only searched places become pages.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        frames(200);
        String ad = context.getString(R.string.txt_advertisement);
        addBySearch("London");
        addBySearch("Paris");
        // Places keep the order they were added in, with the ad page last.
        assertEquals(Arrays.asList("London, United Kingdom", "Paris, France", ad), pages());

        MyLocationActivity locations = openFromTitle();
        RecyclerView saved = locations.findViewById(R.id.rv_my_location);
        // Row 0 of the saved list is London, the first place added.
        saved.getChildAt(0).findViewById(R.id.ll_my_location).performClick();
        returnResult(locations);
        assertEquals("London, United Kingdom", title());

        locations = openFromTitle();
        saved = locations.findViewById(R.id.rv_my_location);
        // Deleting asks for confirmation, and the positive button confirms it.
        saved.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(0);
        // Laid out again so the list's children match the data after the removal.
        layout(locations);
        assertEquals(1, saved.getChildCount());
        assertEquals("Paris, France", ((TextView) saved.getChildAt(0).findViewById(R.id.tvInfoLocation)).getText().toString());
        locations.onBackPressed();
        returnResult(locations);
        assertEquals(Arrays.asList("Paris, France", ad), pages());
        assertEquals(1, Preference.getAddressList(context).size());

        // A place added after the first one is selected, named and loaded like the first.
        addBySearch("Tokyo");
        // Item 2 is the second real page, after Paris at item 1.
        assertEquals(2, ((ViewPager) home.get().findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Tokyo, Japan", title());
        waitFor(() -> ApplicationModules.getInstance().getWeatherData(context, "Tokyo, Japan") != null);

        // Landing on page 3 removes the page shown first, whose chart load and scroll are pending.
        addBySearch("Sydney");
        assertEquals(3, ((ViewPager) home.get().findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Sydney, Australia", title());
        waitFor(() -> ApplicationModules.getInstance().getWeatherData(context, "Sydney, Australia") != null);
        // Paris, Tokyo and Sydney remain saved.
        assertEquals(3, Preference.getAddressList(context).size());
    }

    @Test
    public void searchWithEmptyFieldNoMatchOrNoAnswerShowsTheMessage() {
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class,
                new Intent(context, MyLocationActivity.class)).setup().get();
        search(locations, "  ");
        assertEquals(context.getString(R.string.msg_enter_location), ShadowToast.getTextOfLatestToast());

        // A name with no match leaves the list empty and shows the not-found message.
        ListView list = search(locations, "Atlantis");
        assertEquals(context.getString(R.string.lbl_location_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        // With the server stopped, the search gets no answer and must show the network message.
        server.stop();
        try {
            search(locations, "Paris");
            assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally, so a failed assertion still leaves a running server in the
            // field.
            server = standin.StandInServer.start();
        }
        // None of the searches added a place.
        assertEquals(0, Preference.getAddressList(context).size());
    }
}
