/*
 * Closes the dialog it is attached to when its button is pressed, as used for the config-update
 * success dialog.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    ConfigUpdateTask task;

    DismissListener(ConfigUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
