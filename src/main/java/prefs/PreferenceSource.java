package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import servers.ServerEntry;

/**
 * Where the app keeps its preferences and how it reads the server list of its config.
 */
public interface PreferenceSource {

    SharedPreferences open(Context context);

    List<ServerEntry> loadServers(String json);
}
