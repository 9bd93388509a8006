/*
 * Builds the main screen from the saved config file and the server list kept in VpnSettings, then
 * starts ConfigFetcher to check the config API. loadConfig reads the file, fills the network list
 * and stores its Servers array as JsList; the server list is then parsed from JsList and shown in
 * the spinner. Choosing a server saves its position and copies its fields into VpnSettings. The
 * connect button starts or stops JxVPNService, using the service's static running flag to pick
 * which.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.VpnSettings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.VpnApp;
import dev.dalvidex.tmlitevip.activity.MainActivity;
import dev.dalvidex.tmlitevip.core.JxVPNService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import remote.ConfigFetcher;
import servers.ServerEntry;

/**
 * The main screen: the server to connect to, the networks of the saved config, the notice, and
 * the connect control. On open it checks the config API for a newer app or config.
 */
public class HomeFragment extends Fragment {

    /** The saved config: the config API's JSON as ConfigUpdateTask writes it. */
    public static String configFileName = "config.json";
    /**
     * Static, so it points at the spinner of the most recently created view, shared by every
     * instance.
     */
    public static Spinner jxSpinner;

    public ArrayAdapter<String> networkAdapter;
    public ArrayAdapter<String> serverAdapter;
    public List<ServerEntry> serverList = new ArrayList<>();
    /**
     * Final because serverAdapter is built over this exact list; reloadServerViews refills it in
     * place instead of replacing it.
     */
    public final List<String> serverNames = new ArrayList<>();
    public TextView countText;

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Set by loadConfig and handed to VersionCheckCallback, so it must be read after loadConfig
     * runs.
     */
    private double configVersion;
    private Button connect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        countText = view.findViewById(R.id.countText);
        jxSpinner = view.findViewById(R.id.jxSpinner);
        connect = view.findViewById(R.id.connect);

        // Created before loadConfig, which adds the config's networks to it.
        networkAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.networkList)).setAdapter(networkAdapter);
        serverAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, serverNames);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jxSpinner.setAdapter(serverAdapter);

        // Runs first because it writes JsList from the saved file, which the next line then parses
        // into servers.
        loadConfig(false);
        serverList = VpnApp.getSettings().loadServers(VpnSettings.sharedInstance.getJsList());
        reloadServerViews();
        jxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // Saved so reloadServerViews can restore the same choice the next time the view is
                // built.
                putIntPref("SERVERPOSITION", position);
                parseServerConfig(serverNames.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent service = new Intent(getActivity(), JxVPNService.class);
                // The button text changes at once, without waiting for the service to start or
                // stop.
                if (JxVPNService.running) {
                    getActivity().stopService(service);
                    connect.setText("CONNECT");
                } else {
                    getActivity().startService(service);
                    connect.setText("DISCONNECT");
                }
            }
        });
        // Restores the right label when the view is rebuilt while the service keeps running.
        connect.setText(JxVPNService.running ? "DISCONNECT" : "CONNECT");

        int versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to version code 0 when the package lookup fails.
            versionCode = 0;
        }
        // The fetch runs on its own thread; VersionCheckCallback receives the JSON, or null on
        // failure, on the main thread.
        new ConfigFetcher(mapper, new VersionCheckCallback(this, versionCode, configVersion, mapper, getActivity())).start();
        return view;
    }

    /**
     * Reads the saved config into the settings' server list and the network list. Without a
     * saved config the version counts as 0.
     */
    public void loadConfig(boolean updated) {
        // Reset first so a missing or unreadable file leaves the version at 0.
        configVersion = 0;
        try (InputStream in = getActivity().openFileInput(configFileName)) {
            JsonNode config = mapper.readTree(in);
            // A missing ConfigVersion reads as Jackson's missing node, whose asDouble gives 0.0.
            configVersion = config.path("ConfigVersion").asDouble();
            VpnSettings.sharedInstance.setJsList(config.path("Servers").toString());
            // A missing Networks field iterates as empty, adding nothing.
            for (JsonNode network : config.path("Networks")) {
                networkAdapter.add(network.asText());
            }
            // Only an explicit update logs the new version; the initial load stays silent.
            if (updated) {
                JxStatus.log("Config updated to version " + config.path("ConfigVersion").asText());
            }
        } catch (IOException e) {
            // No saved config yet: its version stays 0.
        }
    }

    public int getIntPref(String key) {
        // An absent key gives 0, the first server.
        return VpnApp.getPreferences().getInt(key, 0);
    }

    public static void putIntPref(String key, int value) {
        VpnApp.getPreferences().edit().putInt(key, value).apply();
    }

    public void reloadServerViews() {
        serverNames.clear();
        for (ServerEntry server : serverList) {
            serverNames.add(server.getName());
        }
        serverAdapter.notifyDataSetChanged();
        int position = getIntPref("SERVERPOSITION");
        // A saved position past the end, for example 4 with only 3 servers now, leaves the
        // spinner's selection untouched.
        if (position < serverNames.size()) {
            jxSpinner.setSelection(position);
        }
    }

    /** Puts the named server into the settings that the Hysteria client reads. */
    public void parseServerConfig(String name) {
        // The first server whose name matches wins; with no match the settings stay as they were.
        for (ServerEntry server : serverList) {
            if (server.getName().equals(name)) {
                VpnSettings.sharedInstance.setMainServer(server.getHost());
                VpnSettings.sharedInstance.setDefaultUser(server.getUser());
                VpnSettings.sharedInstance.setDefaultPass(server.getPass());
                VpnSettings.sharedInstance.setUpMbps(server.getUp());
                VpnSettings.sharedInstance.setDownMbps(server.getDown());
                VpnSettings.sharedInstance.setRw(server.getRw());
                return;
            }
        }
    }

    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so the new MainActivity starts with no
        // activities behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * NotificationChannel exists only from API 26, so callers must check the platform version
     * before calling this.
     */
    @TargetApi(26)
    public void createDeveloperChannel(NotificationManager manager, String id) {
        NotificationChannel channel = new NotificationChannel(id, "Developer notices", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Notices from the app's developer");
        manager.createNotificationChannel(channel);
    }
}
