/*
 * Starts the splash screen on a fresh device and lets one second of main-looper time pass. It then
 * checks that the splash screen has started the phone number screen for a new user and is
 * finishing itself.
 */
package com.dordatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordatix.Activities.PhoneNumberActivity;
import com.dordatix.Activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


public class StartTest extends AppTest {

    @Test
    public void splashLeadsANewUserToThePhoneNumberScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs the main-looper work that falls due within one second, so that whatever the splash
        // screen posts for that time has run before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
