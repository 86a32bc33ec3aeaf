/*
 * Base class for the Robolectric tests that need the StandInServer: a fresh server is started
 * before each test, and waitFor spins the main looper until a condition holds.
 */
package com.brinera.daily.weather.forecast;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server and idles the main looper until the answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    /**
     * Replaced before each test; a subclass may stop it and start another one.
     */
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    /**
     * Runs the looper tasks already due without moving the looper clock, sleeping 10 ms between
     * passes for up to 20 s of real time, then fails if the condition is still false.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
