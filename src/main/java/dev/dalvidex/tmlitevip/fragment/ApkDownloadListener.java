/*
 * Opens the "ApkUrl" text from the version-check reply as an ACTION_VIEW intent when the attached
 * view is clicked, so the system picks an app to handle the link; the home fragment held by the
 * callback starts it.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

class ApkDownloadListener implements View.OnClickListener {
    final VersionCheckCallback callback;
    final JsonNode node;

    ApkDownloadListener(
            VersionCheckCallback callback,
            JsonNode json) {

        this.callback = callback;
        this.node = json;
    }

    @Override
    public void onClick(View view) {
        String apkUrl = this.node.get("ApkUrl").asText();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(apkUrl));

        callback.homeFragment.startActivity(intent);
    }
}
