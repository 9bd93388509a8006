package dev.dalvidex.tmlitevip.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a process stream line by line and hands each line to the listener, until the stream ends
 * or the thread is interrupted.
 */
public class LineReaderThread extends Thread {

    public interface LineListener {
        void onLine(String line);
    }

    private final InputStream stream;
    private final LineListener listener;

    public LineReaderThread(InputStream stream, LineListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while (!isInterrupted() && (line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException e) {
            // The stream closes when the process is destroyed.
        }
    }
}
