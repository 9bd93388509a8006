/*
 * Feeds API answers to VersionCheckCallback and checks what the home screen does with each: a
 * notice dialog and then a notification, an update dialog, a saved and reloaded server config with
 * an app restart, and nothing at all for a null answer. Most tests call onVersionReceived directly
 * with JSON parsed by the shared ObjectMapper, and one fetches the answer from a local server
 * script. Results are read from the dialog shadows, the VpnSettings preferences, the notification
 * manager and the started-activity queue.
 */
package dev.dalvidex.tmlitevip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.dalvidex.tmlitevip.AppHost;
import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.VpnApp;
import dev.dalvidex.tmlitevip.activity.MainActivity;
import dev.dalvidex.tmlitevip.core.JxVPNService;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ObjectMapper mapper = new ObjectMapper();
    private AppHost host;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.launch();
        host.run(100);
        // Kept for the tests that call the callback directly; a test that relaunches must look the
        // fragment up again.
        home = (HomeFragment) host.current.getFragmentManager().findFragmentById(R.id.home_container);
    }

    @After
    public void toBackground() throws Exception {
        // One test sets this static flag to act as connected, and clearing it here keeps it from
        // carrying into the next test.
        JxVPNService.running = false;
        host.close();
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("VpnSettings", 0);
    }

    private void receive(String json) throws Exception {
        new VersionCheckCallback(home, 1, 0.0, mapper, host.current).onVersionReceived(mapper.readTree(json));
    }

    @Test
    public void openingTheScreenFetchesTheApiAndShowsItsNotice() throws Exception {
        File json = File.createTempFile("api", ".json");
        Files.write(json.toPath(), "{\"ApkVersion\": 1, \"Notice\": \"Hello from the API\", \"ConfigVersion\": 0}".getBytes());
        // The script serves the temp file's JSON, and the loop below waits up to 50 tries of 100
        // ms for port 8443 to accept a connection.
        Process server = new ProcessBuilder("python3", "stubs/api/server.py", json.getPath()).inheritIO().start();
        try {
            for (int i = 0; i < 50; i++) {
                try (Socket socket = new Socket("127.0.0.1", 8443)) {
                    break;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
            // A fresh launch makes the new screen fetch the API now that the server is up.
            host.launch();
            // Waits up to five seconds for the notice to be saved under XM; the finally block
            // stops the server even if the wait fails.
            for (int i = 0; i < 50 && settings().getString("XM", "").isEmpty(); i++) {
                host.run(100);
            }
        } finally {
            server.destroy();
        }
        // The relaunched activity has its own home fragment, so the field is refreshed before it
        // is checked.
        home = (HomeFragment) host.current.getFragmentManager().findFragmentById(R.id.home_container);
        assertEquals("Hello from the API", home.countText.getText().toString());
        assertEquals("Notice !!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Hello from the API", settings().getString("XM", ""));
    }

    @Test
    public void newerApkShowsTheUpdateScreenWhoseButtonOpensTheUrl() throws Exception {
        receive("{\"ApkVersion\": 2, \"ApkMsg\": \"Fixes\", \"ApkUrl\": \"https://localhost/app.apk\", \"Notice\": \"\", \"ConfigVersion\": 0}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fixes", ((TextView) dialog.findViewById(R.id.changes)).getText().toString());
        // The update button starts a VIEW intent for ApkUrl, which is read back from the
        // started-activity queue.
        dialog.findViewById(R.id.updt).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://localhost/app.apk", view.getDataString());
    }

    @Test
    public void newerConfigIsSavedAndReloadedThenTheAppRestarts() throws Exception {
        // Position 1 would fit the two servers below, yet the test expects 0 after the update.
        VpnApp.getPreferences().edit().putInt("SERVERPOSITION", 1).commit();
        receive("{\"ApkVersion\": 1, \"Notice\": \"n\", \"ConfigVersion\": 3, \"ConfigUpdateMsg\": \"New\\nservers\","
                + " \"Servers\": [{\"Name\": \"One\", \"Host\": \"localhost\"}, {\"Name\": \"Two-b\", \"Host\": \"127.0.0.1\"}],"
                + " \"Networks\": [\"Wi-Fi\"]}");
        // After 200 ms no alert shows yet; the extra 100 ms of looper time lets the success alert
        // and the restart follow.
        host.run(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        JsonNode saved = mapper.readTree(new FileInputStream(new File(app.getFilesDir(), HomeFragment.configFileName)));
        assertEquals(3, saved.get("ConfigVersion").asInt());
        assertEquals(0, home.getIntPref("SERVERPOSITION"));
        assertEquals("[One, Two-b]", home.serverNames.toString());
        assertEquals(1, home.networkAdapter.getCount());
        // MainServer takes the first server's host, which matches the reset position 0.
        assertEquals("localhost", settings().getString("MainServer", ""));
        assertEquals("SUCCESSFULLY UPDATED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no connection running, JxNew ends false; the connected test below expects it true.
        assertFalse(settings().getBoolean("JxNew", true));
    }

    @Test
    public void newerConfigWithFewerServersResetsTheSavedPosition() throws Exception {
        // Position 2 lies past the single server in this config, so it must fall back to 0.
        VpnApp.getPreferences().edit().putInt("SERVERPOSITION", 2).commit();
        receive("{\"ApkVersion\": 1, \"Notice\": \"n\", \"ConfigVersion\": 3, \"ConfigUpdateMsg\": \"m\","
                + " \"Servers\": [{\"Name\": \"One\", \"Host\": \"localhost\"}], \"Networks\": []}");
        host.run(400);
        assertEquals(0, home.getIntPref("SERVERPOSITION"));
        assertEquals("SUCCESSFULLY UPDATED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void newerConfigWhileConnectedMarksItNewWithoutRestart() throws Exception {
        JxVPNService.running = true;
        receive("{\"ApkVersion\": 1, \"Notice\": \"n\", \"ConfigVersion\": 3, \"ConfigUpdateMsg\": \"m\","
                + " \"Servers\": [{\"Name\": \"One\", \"Host\": \"localhost\"}], \"Networks\": []}");
        host.run(400);
        assertTrue(settings().getBoolean("JxNew", false));
        // No MainActivity restart is queued while connected, and JxNew is set instead.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newNoticeShowsOnceThenNotifiesOnce() throws Exception {
        String json = "{\"ApkVersion\": 1, \"Notice\": \"Maintenance\", \"ConfigVersion\": 0}";
        receive(json);
        assertEquals("Notice !!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Maintenance", settings().getString("XM", ""));
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        // Resetting the shadow means a null latest dialog after the next answer shows that no new
        // dialog appeared.
        ShadowAlertDialog.reset();
        receive(json);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A notice already saved in XM is not shown again as a dialog; it is posted once as a
        // notification on a channel named after the package.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(app.getPackageName(), shadowOf(manager).getAllNotifications().get(0).getChannelId());
        assertTrue(manager.getNotificationChannel(app.getPackageName()) != null);

        // After cancelling, a third answer with the same notice posts nothing, though the screen
        // text still shows it.
        manager.cancelAll();
        receive(json);
        host.run(400);
        assertEquals(0, shadowOf(manager).size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Maintenance", home.countText.getText().toString());
    }

    @Test
    public void noAnswerShowsNothing() throws Exception {
        home.countText.setText("before");
        // With a null answer, the text and the dialog state must stay as before, even after 400
        // ms.
        new VersionCheckCallback(home, 1, 0.0, mapper, host.current).onVersionReceived(null);
        host.run(400);
        assertEquals("before", home.countText.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
