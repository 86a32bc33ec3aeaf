/*
 * Robolectric tests of RadarActivity. Before each test the Paris address is saved under
 * KEY_OBJECT_ADDRESS and the activity is started with the same name in ADDRESS_NAME. The main
 * looper is then drained and the radar WebView's client is told its page finished, so each test
 * starts from a loaded page. The tests check three things: the labels and the HTML loaded for the
 * place's coordinates, that a pick from the drop menu is saved and sent to the page as a
 * javascript: URL, and that opening the menu offline shows the no-network toast.
 */
package com.brinera.daily.weather.forecast.radar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    /**
     * Application context through which the preferences are written here and read back in the
     * assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RadarActivity activity;

    @Before
    public void openRadarForSavedPlace() {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", context);
        Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_NAME", "Paris, France");
        activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Runs the tasks the activity posted during setup before the page-load callback is faked.
        shadowOf(Looper.getMainLooper()).idle();
        // The host's WebView has loaded the page.
        WebView webView = activity.findViewById(R.id.web_view_radar);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
    }

    /** Clicks and lets ButterKnife's click debouncing re-enable clicks afterwards. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPlaceTypeAndPageForItsCoordinates() {
        assertEquals("Paris, France", text(R.id.tv_address_radar));
        assertEquals("Precipitation", text(R.id.tv_type_radar));
        WebView webView = activity.findViewById(R.id.web_view_radar);
        // The page is loaded as an HTML string with a base URL, not fetched from a URL, so the
        // coordinates and the default precipitation layer are searched for in that string.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("lat=48.8566,lng=2.3522"));
        assertTrue(page.contains("/precipitation_new/"));
    }

    @Test
    public void pickingAnotherTypeSavesItAndSwitchesTheLayer() {
        click(R.id.iv_drop_menu);
        RecyclerView menu = activity.findViewById(R.id.rv_drop_menu);
        // A RecyclerView under Robolectric has no view holders until it is measured and laid out;
        // without these two calls findViewHolderForAdapterPosition would return null.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        // Position 1 is expected to be the clouds type, as the assertions below check.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("clouds", PreferenceHelper.getRadarType(context));
        assertEquals("Clouds", text(R.id.tv_type_radar));
        WebView webView = activity.findViewById(R.id.web_view_radar);
        // Switching the layer does not reload the page: the last loaded URL is a javascript: call
        // to setRadar with the new tile address.
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:setRadar('https://tile.openweathermap.org/map/clouds_new/"));

        // The temperature type's tiles are the service's "temp" layer.
        click(R.id.iv_drop_menu);
        // The reopened menu is laid out again so that the holder at position 2 is bound.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:setRadar('https://tile.openweathermap.org/map/temp_new/"));
    }

    @Test
    public void openingTheMenuOfflineShowsNoNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(R.id.iv_drop_menu);
        // The toast is compared with the string resource rather than a literal, so the check holds
        // in any locale.
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }
}
