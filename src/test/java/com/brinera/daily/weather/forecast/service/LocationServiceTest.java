/*
 * Tests of how a GPS location becomes the current place. gpsFix drives the chain: it starts
 * LocationService with location permissions granted and simulates a GPS location. It then runs, on
 * the test thread, the FetchAddressIntentService start that the service makes, and returns the
 * broadcast carrying the lookup's done action. The name comes from the Geocoder when
 * GeocoderAnswer shadows it, from the server's geocode answer otherwise, or from the earlier
 * address at the same rounded place. When nothing names it, the broadcast asks MainActivity for
 * the IP lookup. The last test denies permission in MainActivity and expects the IP lookup to name
 * the place.
 */
package com.brinera.daily.weather.forecast.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.MainActivity;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends StandInTestBase {

    /** The device's Geocoder answering one address with these lines (Robolectric's answers per object). */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Static, so the list set by lines() is what every shadowed Geocoder returns until it is
         * set again; each test using the shadow sets it first.
         */
        static List<android.location.Address> answer = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }

        static void lines(String... lines) {
            android.location.Address address = new android.location.Address(Locale.US);
            for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
            // No lines gives an empty list, as when the Geocoder finds nothing; otherwise the
            // answer is one address whose line i is lines[i].
            answer = lines.length == 0 ? new ArrayList<>() : Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects, in order, the broadcasts with the action the address lookup ends with; gpsFix
     * counts them before and after a location to find the new one.
     */
    private List<Intent> doneBroadcasts() {
        List<Intent> done = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.droidteam.weather.location.service".equals(intent.getAction())) done.add(intent);
        }
        return done;
    }

    /**
     * Starts the service as MainActivity does, lets the GPS report this fix, runs the address
     * lookup the service starts and returns the broadcast the service ends with.
     */
    private Intent gpsFix(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Broadcasts from earlier locations in the same test stay in the list, so the count taken
        // before this location is the index of the one it produces.
        int before = doneBroadcasts().size();
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Runs the work the service posted on the main looper before the location is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // The service answers the location by starting FetchAddressIntentService; Robolectric only
        // records that start, so the test builds the intent service and calls onHandleIntent
        // itself.
        Intent fetch = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).create().get().onHandleIntent(fetch);
        // The lookup may answer on another thread, so the test waits until a new done broadcast
        // appears.
        waitFor(() -> doneBroadcasts().size() > before);
        return doneBroadcasts().get(before);
    }

    private Address current() {
        return ApplicationModules.getCurrentAddress(app);
    }

    @Test
    @Config(shadows = GeocoderAnswer.class)
    public void gpsFixBecomesTheCurrentPlaceThroughTheGeocoder() {
        GeocoderAnswer.lines("12 Trang Tien", "Hoan Kiem, Hanoi", "Vietnam");
        // A named place goes with a done broadcast that has no extras.
        assertNull(gpsFix(21.0245, 105.8560).getExtras());
        // The place is stored first in the address list, with the location's own coordinates.
        Address first = ApplicationModules.getAddressList(app).get(0);
        assertEquals("Hoan Kiem, Hanoi, Vietnam", first.getFormatted_address());
        assertEquals(21.0245, first.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(105.8560, first.getGeometry().getLocation().getLng(), 1e-9);
        // Two lines are the whole short name.
        GeocoderAnswer.lines("Trang Tien, Hoan Kiem", "Hanoi, Vietnam");
        gpsFix(21.0250, 105.8570);
        assertEquals("Trang Tien, Hoan Kiem, Hanoi, Vietnam", current().getFormatted_address());
    }

    @Test
    public void withoutAGeocoderAnswerTheGeocodeRequestNamesThePlace() {
        // No GeocoderAnswer shadow here, so the expected name is the one the geocode request
        // returns.
        assertNull(gpsFix(51.51, -0.13).getExtras());
        assertEquals("England, United Kingdom", current().getFormatted_address());
        assertEquals(51.51, current().getGeometry().getLocation().getLat(), 1e-9);
    }

    @Test
    @Config(shadows = GeocoderAnswer.class)
    public void wholeAddressKeptUnderItsCoordinatesAndFailureAsksForIp() {
        // The Geocoder puts the whole address in line 0.
        PreferenceHelper.saveBooleanSPR("KEY_SHOW_FULL_ADDRESS", true, app);
        GeocoderAnswer.lines("10 Downing Street, London SW1A 2AA, UK");
        gpsFix(51.50101, -0.14189);
        assertEquals("10 Downing Street, London SW1A 2AA, UK", current().getFormatted_address());

        // Stopping the base class's server makes the geocode request fail, so only stored
        // addresses can name a location.
        server.stop();
        try {
            // With neither the Geocoder nor the server, a fix at the same rounded place keeps its name.
            GeocoderAnswer.lines();
            // This location differs from the previous one only in its last digits and is expected
            // to keep that name, with null extras.
            assertNull(gpsFix(51.501012, -0.141888).getExtras());
            assertEquals("10 Downing Street, London SW1A 2AA, UK", current().getFormatted_address());
            // Elsewhere nothing names it: MainActivity is asked for the IP lookup.
            assertFalse(gpsFix(35.0, 139.0).getBooleanExtra("DETECT_LOCATION", true));
            assertEquals(51.501012, current().getGeometry().getLocation().getLat(), 1e-9);
        } finally {
            // Runs even when an assertion fails, so a server is running again for what follows.
            server = standin.StandInServer.start();
        }
    }

    @Test
    public void withoutPermissionTheIpLookupNamesThePlace() {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        // Paris is marked as the current place so that the waitFor below can see it replaced.
        paris.isCurrentAddress = true;
        paris.setGeometry(new Geometry(new com.brinera.daily.weather.forecast.models.Location.Location(48.86, 2.35)));
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the activity's posted startup work 200 ms of simulated time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        main.findViewById(R.id.ivLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // MainActivity requests the location permissions with code 1004, and the denial of both is
        // passed back under the same code.
        assertEquals(1004, request.requestCode);
        main.onRequestPermissionsResult(1004, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The IP lookup answers asynchronously, so the test waits until the current name changes.
        waitFor(() -> !"Paris, France".equals(current().getFormatted_address()));
        assertEquals("Hanoi,Vietnam", current().getFormatted_address());
        assertEquals(21.0285, current().getGeometry().getLocation().getLat(), 0.001);
        assertEquals("Hanoi,Vietnam", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        // With permission denied, MainActivity starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
