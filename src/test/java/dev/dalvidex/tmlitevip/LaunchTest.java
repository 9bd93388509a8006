/*
 * Launches the app as the launcher would and checks what its start sets up: the application class,
 * three notification channels with their importance levels, the settings objects, the home and log
 * fragments, and a log that already begins with the version line.
 */
package dev.dalvidex.tmlitevip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import dev.dalvidex.JXVpnApp;
import dev.dalvidex.tmlitevip.activity.MainActivity;
import dev.dalvidex.tmlitevip.fragment.HomeFragment;
import dev.dalvidex.tmlitevip.fragment.LogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherBringsUpTheMainScreenAndTheLogAfterTheAppStarted() throws Exception {
        AppHost host = new AppHost();
        MainActivity activity = host.launch();
        assertTrue(activity.getApplication() instanceof JXVpnApp);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Each channel must exist by now, or getNotificationChannel returns null and the chained
        // getImportance throws.
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("openvpn_bg").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("openvpn_newstat").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("openvpn_userreq").getImportance());
        assertTrue(VpnApp.getSettings() != null && VpnApp.getPreferences() != null);

        // Both fragments are looked up by their container ids through the platform fragment
        // manager.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.home_container) instanceof HomeFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.log_container) instanceof LogFragment);
        assertTrue(host.logText().startsWith("JX VPN 1.0 Build 1"));
    }
}
