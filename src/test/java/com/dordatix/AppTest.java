package com.dordatix;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

/**
 * The app under Robolectric: each test gets the real DordatixApplication, on a device without Google Play
 * services, and leaves Parse cleared for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void deviceWithoutGooglePlayServices() {
        // Facebook's SDK asks Google Play services for the advertising id; this device has none.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void signOut() {
        try {
            ShadowLooper.idleMainLooper();
        } finally {
            Backend.reset();
            TimeZone.setDefault(null);
        }
    }
}
