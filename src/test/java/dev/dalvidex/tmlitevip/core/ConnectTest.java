package dev.dalvidex.tmlitevip.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import dev.dalvidex.tmlitevip.AppHost;
import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.fragment.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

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
        try (FileOutputStream out = app.openFileOutput(HomeFragment.configFileName, 0)) {
            out.write(("{\"ConfigVersion\": 1, \"Servers\": ["
                    + "{\"Name\": \"Good\", \"Host\": \"localhost\", \"User\": \"demo\", \"Pass\": \"demo-pass\"},"
                    + "{\"Name\": \"Bad\", \"Host\": \"localhost\", \"User\": \"demo\", \"Pass\": \"nope\"}]}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void waitFor(AppHost host, String key, String value) throws Exception {
        for (int i = 0; i < 100 && !value.equals(settings().getString(key, "")); i++) {
            host.run(100);
        }
        assertEquals(value, settings().getString(key, ""));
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
        waitFor(host, "SniLogs", "Connected");
        File config = new File(app.getFilesDir(), "jx.json");
        assertTrue(new File(app.getFilesDir(), "jx.ca.crt").exists());
        assertTrue(config.exists());

        host.current.findViewById(R.id.connect).performClick();
        host.run(1500);
        assertFalse(JxVPNService.running);
        assertFalse(config.exists());
    }
}
