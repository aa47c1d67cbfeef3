/*
 * Robolectric tests of the first screen's mode choice. They check which splash each button opens,
 * that the choice is stored in the "misesion" prefs, and that a later launch goes straight to that
 * splash. The prefs persist between choose calls within one test.
 */
package com.garneren.pasajero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.garneren.pasajero.conductor.Activities.Splashc;
import com.garneren.pasajero.usuario.Activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashGeneralTest {

    /**
     * A button of 0 clicks nothing and returns only what the screen starts by itself, or null if
     * it starts nothing.
     */
    private Intent choose(int button) {
        SplashGeneral screen = Robolectric.buildActivity(SplashGeneral.class).setup().get();
        if (button != 0) screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Returns 0 when no mode has been stored yet.
     */
    private int mode() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences("misesion", Context.MODE_PRIVATE).getInt(app.getString(R.string.modo), 0);
    }

    @Test
    public void passengerButtonStoresModeOneAndTheNextLaunchGoesStraightThere() {
        // With no mode stored, the screen waits for a choice and starts nothing.
        assertEquals(null, choose(0));
        assertEquals(Splash.class.getName(), choose(R.id.btnpasajero).getComponent().getClassName());
        assertEquals(1, mode());
        assertEquals(Splash.class.getName(), choose(0).getComponent().getClassName());
    }

    @Test
    public void driverButtonStoresModeTwoAndTheNextLaunchGoesStraightThere() {
        assertEquals(Splashc.class.getName(), choose(R.id.btnconductor).getComponent().getClassName());
        assertEquals(2, mode());
        assertEquals(Splashc.class.getName(), choose(0).getComponent().getClassName());
    }
}
