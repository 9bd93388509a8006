/*
 * Handles the remote version JSON for the home fragment. An "ApkVersion" above the installed code
 * shows a non-cancellable update dialog whose button opens the APK link. The "Notice" text is then
 * set on the fragment, and exactly one follow-up runs. A newer "ConfigVersion" schedules
 * ConfigUpdateTask after 300 ms; otherwise an unseen notice is shown once in a dialog and stored;
 * otherwise, if the notification flag is set, the notice is posted as a notification and the flag
 * cleared. A null reply does nothing.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.settings.VpnSettings;

import remote.ConfigFetcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.activity.MainActivity;

class VersionCheckCallback implements ConfigFetcher.Callback {
    /**
     * ApkDownloadListener and ConfigUpdateTask read these fields directly through the callback
     * they are given.
     */
    final Context context;
    final ObjectMapper mapper;
    final Double currentConfigVersion;
    final int currentVersion;
    final HomeFragment homeFragment;

    VersionCheckCallback(HomeFragment homeFragment, int currentVersion, Double currentConfigVersion,
                         ObjectMapper mapper, Context context) {

        this.homeFragment = homeFragment;
        this.currentVersion = currentVersion;
        this.currentConfigVersion = currentConfigVersion;
        this.mapper = mapper;
        this.context = context;
    }

    @Override
    public void onVersionReceived(JsonNode json) {

        if (json != null) {
            try {
                // Example: ApkVersion 15.0 against installed code 14 shows the dialog. A missing
                // field throws a NullPointerException, which the outer catch ignores.
                if (json.get("ApkVersion").asDouble() > this.currentVersion) {
                    try {
                        Dialog dialog = new Dialog(this.homeFragment.getActivity(), R.style.JX_AppTheme);
                        View content = this.homeFragment.getActivity().getLayoutInflater().inflate(R.layout.ps, null);
                        dialog.setContentView(content);
                        dialog.setCancelable(false);
                        ((TextView) content.findViewById(R.id.changes)).setText(json.get("ApkMsg").asText());
                        ((Button) content.findViewById(R.id.updt)).setOnClickListener(new ApkDownloadListener(this, json));
                        dialog.show();
                    } catch (Exception e) {
                        Log.e("OpenVPNClient", e.toString());
                    }
                }
            } catch (Exception exc) {
            }
            // This runs outside the try, so a missing "Notice" field throws out of this method.
            this.homeFragment.countText.setText(json.get("Notice").asText());
            if (json.get("ConfigVersion").asDouble() > this.currentConfigVersion) {
                // Handler() uses the Looper of the thread running this callback, and the task runs
                // there 300 ms later.
                new Handler().postDelayed(new ConfigUpdateTask(this, json), 300);
            } else if (!VpnSettings.sharedInstance.getShownNotice().equals(json.get("Notice").asText())) {
                VpnSettings.sharedInstance.setShownNotice(json.get("Notice").asText());
                new AlertDialog.Builder(this.context, R.style.JxDialogStyle).setTitle("Notice !!").setMessage(json.get("Notice").asText()).setPositiveButton("Okay", null).create().show();
            } else if (VpnSettings.sharedInstance.isJxNotif()) {
                NotificationManager manager = (NotificationManager) this.homeFragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder mBuilder = new Notification.Builder(this.homeFragment.getActivity());
                // From Android O on, a notification needs a channel; the package name serves as
                // the channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder.setChannelId(this.homeFragment.getActivity().getPackageName());
                    this.homeFragment.createDeveloperChannel(manager, this.homeFragment.getActivity().getPackageName());
                }
                Intent intent = new Intent(this.homeFragment.getActivity(), MainActivity.class);
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                int pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
                // From Android 12 on, a PendingIntent must declare mutability, so FLAG_IMMUTABLE
                // is added to FLAG_CANCEL_CURRENT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pendingIntent = PendingIntent.getActivity(this.homeFragment.getActivity(), 0, intent, pendingIntentFlags);
                mBuilder.setContentTitle("Notice").setStyle(new Notification.BigTextStyle().bigText(json.get("Notice").asText())).setLargeIcon(BitmapFactory.decodeResource(this.homeFragment.getResources(), R.drawable.code)).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_HIGH).setSmallIcon(R.drawable.code);
                // The fixed id 4130 makes a later notice replace the earlier notification.
                manager.notify(4130, mBuilder.getNotification());
                // Clearing the flag stops this notification on later checks until the flag is set
                // again.
                VpnSettings.sharedInstance.setJxNotif(false);
            }
        }
    }
}
