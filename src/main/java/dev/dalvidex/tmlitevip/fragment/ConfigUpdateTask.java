/*
 * Applies a newer remote config: writes the received JSON to the private config file, then
 * rebuilds the server list, views and adapters through the home fragment and shows a "what's new"
 * dialog. The saved server position is reset to zero when it no longer fits the new list. If the
 * VPN service is running, it only marks the config as new; otherwise it clears that mark and
 * restarts the app. An IOException is logged and skips every step after the failing one.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;

import app.settings.VpnSettings;

import com.fasterxml.jackson.databind.JsonNode;

import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.VpnApp;
import dev.dalvidex.tmlitevip.core.JxVPNService;

import java.io.IOException;

class ConfigUpdateTask implements Runnable {

    final VersionCheckCallback callback;
    final JsonNode node;

    @Override
    public void run() {
        try {
            // The write comes first; if it fails, nothing below runs and the old lists stay in
            // place.
            callback.mapper.writeValue(callback.context.openFileOutput(HomeFragment.configFileName, Context.MODE_PRIVATE), node);
            callback.homeFragment.networkAdapter.clear();
            callback.homeFragment.loadConfig(true);
            callback.homeFragment.serverList = VpnApp.getSettings().loadServers(VpnSettings.sharedInstance.getJsList());
            int position = callback.homeFragment.getIntPref("SERVERPOSITION");
            // Example: with 5 servers, a stored position of 7 is out of range and becomes 0;
            // position 2 named "SG-1" splits into 2 parts and also becomes 0, while a plain "SG"
            // splits into 1 part and is kept.
            if (position >= callback.homeFragment.serverList.size()
                    || callback.homeFragment.serverList.get(position).getName().split("-").length != 1) {
                HomeFragment.putIntPref("SERVERPOSITION", 0);
            }
            callback.homeFragment.reloadServerViews();
            callback.homeFragment.serverAdapter.notifyDataSetChanged();
            callback.homeFragment.networkAdapter.notifyDataSetChanged();
            callback.homeFragment.parseServerConfig(callback.homeFragment.serverNames.get(HomeFragment.jxSpinner.getSelectedItemPosition()));
            AlertDialog.Builder builder = new AlertDialog.Builder(callback.homeFragment.getActivity(), R.style.JxDialogStyle);
            builder.setTitle("SUCCESSFULLY UPDATED");
            builder.setIcon(R.drawable.jx_circle_check);
            CharSequence fromHtml = Html.fromHtml("<b>Whats new?</b><br><br>" + this.node.get("ConfigUpdateMsg").asText().replace("\n", "<br>"));
            builder.setMessage(fromHtml);
            builder.setPositiveButton("OKAY", new DismissListener(this)).show();
            callback.homeFragment.networkAdapter.notifyDataSetChanged();
            // While the tunnel runs, no restart happens; setJxNew(true) records the pending change
            // instead.
            if (JxVPNService.running) {
                VpnSettings.sharedInstance.setJxNew(true);
                return;
            }
            VpnSettings.sharedInstance.setJxNew(false);
            HomeFragment.restartApp(callback.homeFragment.getActivity());
        } catch (IOException e) {
            Log.e("OpenVPNClient", e.toString());
        }
    }

    ConfigUpdateTask(VersionCheckCallback callback, JsonNode json) {
        this.callback = callback;
        this.node = json;
    }
}
