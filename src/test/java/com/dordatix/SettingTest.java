/*
 * Tests that the settings screen's timeout rows reflect and change the device's screen-off
 * timeout, which is seeded in Settings.System before the screen opens. Which row is picked is read
 * from the resource id that each row's check image was created from.
 */
package com.dordatix;

import static com.dordatix.Backend.signedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.dordatix.Activities.AgendaList.AgendaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The settings screen: the device's screen-off timeout. */
public class SettingTest extends AppTest {

    /**
     * Returns the drawable resource behind the row's check image: circle_check_1 marks the picked
     * row and circle_check_0 the others.
     */
    private static int check(View rows, int id) {
        return shadowOf(((ImageView) rows.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTimeoutRowsShowTheDevicesScreenTimeoutAndATapChangesIt() throws Exception {
        signedIn("Dana");
        ContentResolver device = RuntimeEnvironment.getApplication().getContentResolver();
        // 120000 ms is two minutes, the value the fourth row stands for.
        Settings.System.putInt(device, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_setting);
        // Tapping the settings menu item puts the settings fragment in fragment_container; its
        // view holds every timeout row.
        View rows = main.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(R.drawable.circle_check_1, check(rows, R.id.imgCheck4));
        assertEquals(R.drawable.circle_check_0, check(rows, R.id.imgCheck1));

        rows.findViewById(R.id.settingLayout6).performClick();
        // Tapping the sixth row writes 600000 ms, ten minutes, and moves the check away from the
        // fourth row.
        assertEquals(600000, Settings.System.getInt(device, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.circle_check_1, check(rows, R.id.imgCheck6));
        assertEquals(R.drawable.circle_check_0, check(rows, R.id.imgCheck4));
    }
}
