/*
 * Extends VpnApp and turns on AppCompat vector drawable resources when the class loads.
 */
package dev.dalvidex;

import androidx.appcompat.app.AppCompatDelegate;

import dev.dalvidex.tmlitevip.VpnApp;

public class JXVpnApp extends VpnApp {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

}
