package dev.dalvidex.tmlitevip.fragment;

import dev.dalvidex.tmlitevip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's log. Lines may come from any thread; listeners hear of each new entry on the thread
 * that logged it.
 */
public class JxStatus {

    /**
     * SHA-1 digests of the release signing certificates. The release keys are not this build's,
     * so no certificate matches them.
     */
    public static final byte[] signatureDigest = {};
    public static final byte[] secondSignatureDigest = {};

    public enum LogLevel {
        INFO(2),
        DEBUG(4);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }

        public static LogLevel getEnumByValue(int value) {
            for (LogLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return null;
        }
    }

    public interface LogListener {
        void newLog(LogEntry entry);
    }

    private static final List<LogEntry> entries = new ArrayList<>();
    private static final List<LogListener> listeners = new ArrayList<>();

    static {
        entries.add(new LogEntry(LogLevel.INFO, R.string.app_name));
    }

    public static synchronized void log(String message) {
        LogEntry entry = new LogEntry(LogLevel.INFO, message);
        entries.add(entry);
        for (LogListener listener : listeners) {
            listener.newLog(entry);
        }
    }

    /** The log screen's own lines. */
    public static void post(String line) {
        log(line);
    }

    /** Hands the listener the entries logged so far; it hears of every later one. */
    static synchronized List<LogEntry> addListener(LogListener listener) {
        listeners.add(listener);
        return new ArrayList<>(entries);
    }

    public static synchronized void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    static synchronized void clearLog() {
        entries.clear();
    }
}
