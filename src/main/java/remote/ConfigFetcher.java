/*
 * Opens an HTTP connection to the address decoded from HysteriaClient.encodedPrimary, parses the
 * response with the given ObjectMapper, and posts the resulting tree to the callback on the main
 * thread. Any failure, from building the URL to parsing, is posted as null, so the callback runs
 * exactly once per run.
 */
package remote;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.StringUtil;
import dev.dalvidex.tmlitevip.core.HysteriaClient;

/**
 * Fetches the config API's JSON on its own thread and hands it to the callback on the main
 * thread; any failure hands on null.
 */
public class ConfigFetcher extends Thread {

    public interface Callback {
        void onVersionReceived(JsonNode json);
    }

    private final ObjectMapper mapper;
    private final Callback callback;

    public ConfigFetcher(ObjectMapper mapper, Callback callback) {
        this.mapper = mapper;
        this.callback = callback;
    }

    @Override
    public void run() {
        JsonNode json = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(StringUtil.decodeEmojiString(HysteriaClient.encodedPrimary)).openConnection();
            connection.setConnectTimeout(HysteriaClient.connectTimeoutMs);
            // Without these timeouts a stalled server could hold the thread indefinitely.
            connection.setReadTimeout(HysteriaClient.readTimeoutMs);
            try (InputStream in = connection.getInputStream()) {
                json = mapper.readTree(in);
            } finally {
                // Disconnects whether the read succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            json = null;
        }
        // A final copy is needed for the anonymous Runnable to capture it.
        final JsonNode result = json;
        // The main-thread Handler lets the callback touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVersionReceived(result);
            }
        });
    }
}
