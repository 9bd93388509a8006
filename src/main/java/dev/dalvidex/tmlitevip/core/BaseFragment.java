package dev.dalvidex.tmlitevip.core;

import android.app.Fragment;

import java.util.ArrayDeque;

/**
 * A fragment that receives JxVPNService's log lines while it is registered.
 */
public abstract class BaseFragment extends Fragment {

    public void onLogLine(JxVPNService.LogLine line) {
    }

    /** Runs once the fragment is registered, to take the lines written before. */
    protected void onPostBind() {
    }

    protected ArrayDeque<JxVPNService.LogLine> getBufferedLines() {
        return JxVPNService.getBufferedLines();
    }

    protected void registerLogListener() {
        if (JxVPNService.addLogListener(this)) {
            onPostBind();
        }
    }

    protected void unregisterLogListener() {
        JxVPNService.removeLogListener(this);
    }
}
