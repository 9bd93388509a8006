package dev.dalvidex.tmlitevip;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (not part of the test run):
 * mvn -q test -Dtest=AppStart -Dapp.seconds=20 -Dapp.png=screen.png [-Dapp.starts=3]
 * Launches MainActivity as from the launcher, keeps the app running for app.seconds, then writes
 * the screen (with a dialog that is showing) to app.png and prints the texts on it and the
 * notifications posted. With app.starts, the app is sent to the background and started again
 * that many times, keeping its data; app.png shows the last start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (int start = 1; start <= Integer.getInteger("app.starts", 1); start++) {
            if (start > 1) {
                host.close();
                ShadowDialog.reset();
                notifications.cancelAll();
            }
            System.out.println("=== start " + start);
            host.launch();
            host.run(1000L * Integer.getInteger("app.seconds", 10));
            for (StatusBarNotification posted : notifications.getActiveNotifications()) {
                System.out.println("--- notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
            }
            draw(host);
        }
    }

    /** Writes the screen, with a dialog that is showing, to app.png and prints the texts on it. */
    private static void draw(AppHost host) throws Exception {
        View screen = host.current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            System.out.println("--- dialog");
            print(dialogView);
        }
        try (OutputStream out = new FileOutputStream(System.getProperty("app.png", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
