package dev.dalvidex;

import androidx.appcompat.app.g_2;

import dev.dalvidex.tmlitevip.VpnApp;

public class JXVpnApp extends VpnApp {

    static {
        // Runs once when this class is loaded, before any app instance exists.
        g_2.H(true);
    }

}
