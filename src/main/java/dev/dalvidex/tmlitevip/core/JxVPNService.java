package dev.dalvidex.tmlitevip.core;

import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Set;

import text.TextFormatter;

/**
 * Runs the Hysteria client while it is started. Its own log lines are kept in a bounded buffer
 * and handed to the registered fragments, on the main thread.
 */
public class JxVPNService extends VpnService {

    public static boolean running = false;

    public static class LogLine {
        public final String text;

        LogLine(String text) {
            this.text = text;
        }
    }

    private static final int MAX_LINES = 100;
    private static final ArrayDeque<LogLine> logBuffer = new ArrayDeque<>();
    private static final Set<BaseFragment> logListeners = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HysteriaClient client;

    static ArrayDeque<LogLine> getBufferedLines() {
        return new ArrayDeque<>(logBuffer);
    }

    static boolean addLogListener(BaseFragment fragment) {
        return logListeners.add(fragment);
    }

    static void removeLogListener(BaseFragment fragment) {
        logListeners.remove(fragment);
    }

    /** Writes one of the service's lines; its parts are separated by newlines. */
    public static void writeLine(String text) {
        LogLine line = new LogLine(text);
        if (logBuffer.size() == MAX_LINES) {
            logBuffer.removeFirst();
        }
        logBuffer.addLast(line);
        for (BaseFragment fragment : logListeners) {
            fragment.onLogLine(line);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        Notification notification = new Notification.Builder(this, "openvpn_newstat")
                .setSmallIcon(TextFormatter.getIcon())
                .setContentTitle(TextFormatter.getTitle())
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        if (client == null) {
            startClient();
        }
        return START_NOT_STICKY;
    }

    /** Starts a client that, when it gives up, is replaced by a fresh one while the service runs. */
    private void startClient() {
        writeLine("Starting the Hysteria client\n");
        client = new HysteriaClient(handler, this);
        client.setReconnectListener(() -> handler.post(() -> {
            if (client != null) {
                startClient();
            }
        }));
        client.start();
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            client.interrupt();
            client = null;
            writeLine("Hysteria client stopped\n");
        }
        running = false;
        stopForeground(true);
        super.onDestroy();
    }
}
