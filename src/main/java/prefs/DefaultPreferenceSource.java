/*
 * Opens the default SharedPreferences and parses the config's Servers JSON array into ServerEntry
 * objects, filling missing speed fields with HysteriaClient's defaults.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import dev.dalvidex.tmlitevip.core.HysteriaClient;
import servers.ServerEntry;

public class DefaultPreferenceSource implements PreferenceSource {

    @Override
    public SharedPreferences open(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the config's server array; an empty or malformed list gives no servers.
     */
    @Override
    public List<ServerEntry> loadServers(String json) {
        List<ServerEntry> servers = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject server = array.getJSONObject(i);
                // Name and Host are required, since getString throws when they are absent; User
                // and Pass become empty strings when missing.
                servers.add(new ServerEntry(server.getString("Name"), server.getString("Host"),
                        server.optString("User"), server.optString("Pass"), server.optString("Up", HysteriaClient.upMbpsDefault),
                        server.optString("Down", HysteriaClient.downMbpsDefault), server.optString("Rw", HysteriaClient.maxRecvWindowConnDefault)));
            }
        } catch (JSONException e) {
            // One bad entry discards the whole list: with three entries and the second lacking
            // Host, the result is empty rather than one server.
            servers.clear();
        }
        return servers;
    }
}
