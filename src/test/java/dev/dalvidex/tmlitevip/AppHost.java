package dev.dalvidex.tmlitevip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.dalvidex.tmlitevip.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part of Android under Robolectric, for the start and the tests: the package gets
 * its signing certificate and its nativeLibraryDir (stubs/, where the Hysteria binary lies),
 * MainActivity is launched as from the launcher, and the services and activities that the app
 * starts or stops are handed on as Android would.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public Activity current;
    public ActivityController<MainActivity> controller;

    public AppHost() throws Exception {
        String pem = new String(Files.readAllBytes(new File("stubs/debug-cert.pem").toPath()));
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(der)};
        String stubs = new File("stubs").getAbsolutePath();
        info.applicationInfo.nativeLibraryDir = stubs;
        app.getApplicationInfo().nativeLibraryDir = stubs;
    }

    public MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        current = controller.get();
        return controller.get();
    }

    /**
     * Sends the app to the background, so that the process lifecycle, which outlives the test's
     * app in this JVM, does not start the next test's app in the foreground.
     */
    public void close() throws Exception {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop();
        }
        run(800);
    }

    /** The texts of the log list, a line each, as the list shows them. */
    public String logText() {
        RecyclerView list = current.findViewById(R.id.recyclerDrawerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            text.append(((TextView) holder.itemView).getText()).append('\n');
        }
        return text.toString();
    }

    /** Runs the app for the given time, its main looper's clock keeping pace with the real one. */
    public void run(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            pump();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        pump();
    }

    /** Runs the main looper and hands on what the app started or stopped, until nothing is left. */
    @SuppressWarnings("unchecked")
    public void pump() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> controller = services.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
                more = true;
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
                more = true;
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    if (controller != null && controller.get().isFinishing() && !controller.get().isDestroyed()) {
                        controller.pause().stop().destroy();
                    }
                    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
                    current = controller.get();
                    more = true;
                }
            }
        }
    }
}
