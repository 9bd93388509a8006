/*
 * Starts the app with its ads switch already off, sends it to the background and back, and checks
 * that the log then holds no app-open ad entry.
 */
package dev.dalvidex.tmlitevip;

import static org.junit.Assert.assertFalse;

import dev.dalvidex.JXVpnApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdsOffTest.AdsOffApp.class)
public class AdsOffTest {

    /** The app as started after the user turned ads off. */
    public static class AdsOffApp extends JXVpnApp {
        @Override
        public void onCreate() {
            // Written with commit before super.onCreate, so the value is on disk when the app's
            // own start reads LoadAds as false.
            getSharedPreferences("VpnSettings", 0).edit().putBoolean("LoadAds", false).commit();
            super.onCreate();
        }
    }

    @Test
    public void withAdsOffNoAdIsLoaded() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.controller.pause().stop();
        host.run(1000);
        host.controller.restart().resume();
        host.run(500);
        assertFalse(host.logText().contains("App Open"));
    }
}
