/*
 * Runs the connect flow against a shell script placed where the app expects the client binary, so
 * each test controls what the client prints and how long it lives. Progress is read from the
 * VpnSettings preferences, from files in the files directory and from process ids under /proc.
 * Some tests drive the whole app through AppHost and the connect button, and others run a
 * HysteriaClient thread on its own.
 */
package dev.dalvidex.tmlitevip.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.settings.VpnSettings;

import dev.dalvidex.tmlitevip.AppHost;
import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.fragment.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences settings() {
        return app.getSharedPreferences("VpnSettings", 0);
    }

    private void saveConfig() throws Exception {
        // The two servers differ only in password, and the credentials test selects index 1.
        try (FileOutputStream out = app.openFileOutput(HomeFragment.configFileName, 0)) {
            out.write(("{\"ConfigVersion\": 1, \"Servers\": ["
                    + "{\"Name\": \"Good\", \"Host\": \"localhost\", \"User\": \"demo\", \"Pass\": \"demo-pass\"},"
                    + "{\"Name\": \"Bad\", \"Host\": \"localhost\", \"User\": \"demo\", \"Pass\": \"nope\"}]}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void waitFor(AppHost host, String key, String value) throws Exception {
        // Polls at most 100 times at 100 ms each, about ten seconds, then asserts, so a timeout
        // reports the last value seen.
        for (int i = 0; i < 100 && !value.equals(settings().getString(key, "")); i++) {
            host.run(100);
        }
        assertEquals(value, settings().getString(key, ""));
    }

    /** Puts a Hysteria binary with the given script body where the app runs it from. */
    private File binary(String script) throws Exception {
        File dir = Files.createTempDirectory("bin").toFile();
        // The script is given the library file name the app runs and must be executable, since it
        // is started directly through its shebang line.
        File binary = new File(dir, "libognapodsiya.so");
        Files.write(binary.toPath(), ("#!/bin/sh\n" + script).getBytes(StandardCharsets.UTF_8));
        binary.setExecutable(true);
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
        return dir;
    }

    /** Runs a client with no reconnect listener against a binary that prints the given lines, then waits to be killed. */
    private HysteriaClient runClient(String host, String lines) throws Exception {
        // exec replaces the shell with sleep, so the process keeps its pid and lives 30 seconds
        // unless it is killed; join waits at most four seconds, and callers check isAlive.
        binary("printf '" + lines + "'\nexec sleep 30\n");
        VpnSettings.sharedInstance.setMainServer(host);
        HysteriaClient client = new HysteriaClient(new Handler(Looper.getMainLooper()), app);
        client.start();
        client.join(4000);
        return client;
    }

    @Test
    public void retryTwoMakesTheServiceStartAFreshClient() throws Exception {
        // Each run records its pid; only the first one reports its retries.
        File dir = binary("echo $$ >> \"$(dirname \"$0\")/pids\"\n"
                + "if [ $(wc -l < \"$(dirname \"$0\")/pids\") = 1 ]; then printf 'Retrying retry:1\\nRetrying retry:2\\n'; else echo 'client running'; fi\n"
                + "exec sleep 30\n");
        saveConfig();
        AppHost host = new AppHost();
        // The AppHost constructor points nativeLibraryDir at stubs, so the temp directory has to
        // be set again after it.
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
        host.launch();
        host.run(200);
        host.current.findViewById(R.id.connect).performClick();
        waitFor(host, "SniLogs", "Connected");
        host.run(500);
        assertTrue(JxVPNService.running);
        List<String> pids = Files.readAllLines(new File(dir, "pids").toPath());
        // Two recorded pids mean the binary was started a second time after the second retry line.
        assertEquals(2, pids.size());
        String log = host.logText();
        // Only the text after the last retry line is searched, so the start message must come
        // after that line.
        assertTrue(log.substring(log.lastIndexOf("Retrying retry:2")).contains("Starting the Hysteria client"));

        host.current.findViewById(R.id.connect).performClick();
        host.run(1500);
        assertFalse(JxVPNService.running);
        // After disconnect, no recorded pid may still have a /proc entry, which means both
        // processes ended and not only the service.
        for (String pid : pids) {
            assertFalse(new File("/proc/" + pid).exists());
        }
        host.close();

        // Run directly with no listener, the client outlives the retry line, and interrupting its
        // thread ends it within four seconds.
        HysteriaClient unlistened = runClient("localhost", "Retrying retry:2\\nclient running\\n");
        assertTrue(unlistened.isAlive());
        assertEquals("Connected", settings().getString("SniLogs", ""));
        unlistened.interrupt();
        unlistened.join(4000);
        assertFalse(unlistened.isAlive());
    }

    @Test
    public void unresolvableHostStopsTheClient() throws Exception {
        // A .invalid name cannot resolve, and the empty output means the script prints nothing
        // before it sleeps.
        HysteriaClient client = runClient("no-such-host.invalid", "");
        assertFalse(client.isAlive());
        // It stops before it writes its files and runs the binary.
        assertFalse(new File(app.getFilesDir(), "jx.ca.crt").exists());
    }

    @Test
    public void wrongCredentialsStopTheClient() throws Exception {
        saveConfig();
        AppHost host = new AppHost();
        host.launch();
        // Index 1 is the "Bad" server with the wrong password; the short run lets the selection
        // settle before the click.
        HomeFragment.jxSpinner.setSelection(1);
        host.run(200);
        host.current.findViewById(R.id.connect).performClick();
        waitFor(host, "HttpValidity", "AuthError");
        host.run(1200);
        assertTrue(host.logText().contains("Authentication failed, invalid password/expired/may logged-in on another device"));
        assertEquals("HTTP Interrupted...", settings().getString("SniLogs", ""));
        assertFalse(new File(app.getFilesDir(), "jx.json").exists());
        host.current.findViewById(R.id.connect).performClick();
        host.close();
    }

    @Test
    public void connectRunsTheClientAndDisconnectStopsIt() throws Exception {
        saveConfig();
        AppHost host = new AppHost();
        host.launch();
        host.run(200);
        host.current.findViewById(R.id.connect).performClick();
        host.run(200);
        assertTrue(JxVPNService.running);
        // Notification id 1 is the one the running service posts on the status channel.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("openvpn_newstat", notification.getChannelId());
        assertEquals("V2rayJX", notification.extras.getString(Notification.EXTRA_TITLE));
        waitFor(host, "SniLogs", "Connected");
        File config = new File(app.getFilesDir(), "jx.json");
        assertTrue(new File(app.getFilesDir(), "jx.ca.crt").exists());
        assertTrue(config.exists());

        host.current.findViewById(R.id.connect).performClick();
        // After 1.5 seconds the service has stopped and its config file is gone.
        host.run(1500);
        assertFalse(JxVPNService.running);
        assertFalse(config.exists());
        host.close();
    }
}
