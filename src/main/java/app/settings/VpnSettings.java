/*
 * Stores the app's settings as strings and booleans in the private SharedPreferences file
 * "VpnSettings", through one shared instance. Each accessor reads or writes one fixed key, mostly
 * through the private get and set overloads. String reads default to the empty string, except
 * upload, download and receive window, which fall back to HysteriaClient's defaults.
 * HomeFragment.parseServerConfig writes the selected server's fields here, so init must have
 * received a Context before any of it runs.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import dev.dalvidex.tmlitevip.core.HysteriaClient;

/**
 * The app's settings, kept in SharedPreferences under the name of each setting.
 */
public class VpnSettings {

    /**
     * One instance for the whole process; every caller shares the preferences field below.
     */
    public static final VpnSettings sharedInstance = new VpnSettings();

    /**
     * Null until init runs, so any accessor called earlier throws NullPointerException.
     */
    private SharedPreferences preferences;

    public void init(Context context) {
        preferences = context.getSharedPreferences("VpnSettings", Context.MODE_PRIVATE);
    }

    /**
     * The default is returned only when the key is absent; a stored empty string is returned as
     * is.
     */
    private String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private String get(String key) {
        return get(key, "");
    }

    private void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Booleans are stored as booleans, so these keys must be read with getBoolean; reading one
     * through get would throw ClassCastException.
     */
    private void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Defaults to true while nothing has been stored under this key.
     */
    public boolean isLoadAds() { return preferences.getBoolean("LoadAds", true); }

    public String getJsList() { return get("JsList"); }
    public void setJsList(String value) { set("JsList", value); }

    public void setJxNew(boolean value) { set("JxNew", value); }

    /**
     * The key differs from the method name; renaming the key would lose the stored value.
     */
    public String getShownNotice() { return get("XM"); }
    public void setShownNotice(String value) { set("XM", value); }

    public boolean isJxNotif() { return preferences.getBoolean("JxNotif", true); }
    public void setJxNotif(boolean value) { set("JxNotif", value); }

    public String getPK() { return get("PK"); }

    /**
     * Sixteen separate keys, J0 to J15, each read as an empty string until set.
     */
    public String getJ0() { return get("J0"); }
    public String getJ1() { return get("J1"); }
    public String getJ2() { return get("J2"); }
    public String getJ3() { return get("J3"); }
    public String getJ4() { return get("J4"); }
    public String getJ5() { return get("J5"); }
    public String getJ6() { return get("J6"); }
    public String getJ7() { return get("J7"); }
    public String getJ8() { return get("J8"); }
    public String getJ9() { return get("J9"); }
    public String getJ10() { return get("J10"); }
    public String getJ11() { return get("J11"); }
    public String getJ12() { return get("J12"); }
    public String getJ13() { return get("J13"); }
    public String getJ14() { return get("J14"); }
    public String getJ15() { return get("J15"); }
    public void setJ0(String value) { set("J0", value); }
    public void setJ1(String value) { set("J1", value); }
    public void setJ2(String value) { set("J2", value); }
    public void setJ3(String value) { set("J3", value); }
    public void setJ4(String value) { set("J4", value); }
    public void setJ5(String value) { set("J5", value); }
    public void setJ6(String value) { set("J6", value); }
    public void setJ7(String value) { set("J7", value); }
    public void setJ8(String value) { set("J8", value); }
    public void setJ9(String value) { set("J9", value); }
    public void setJ10(String value) { set("J10", value); }
    public void setJ11(String value) { set("J11", value); }
    public void setJ12(String value) { set("J12", value); }
    public void setJ13(String value) { set("J13", value); }
    public void setJ14(String value) { set("J14", value); }
    public void setJ15(String value) { set("J15", value); }

    public void setSniLogs(String value) { set("SniLogs", value); }

    public String getMainServer() { return get("MainServer"); }
    public void setMainServer(String value) { set("MainServer", value); }

    public String getDefaultUser() { return get("DefaultUser"); }
    public void setDefaultUser(String value) { set("DefaultUser", value); }

    public String getDefaultPass() { return get("DefaultPass"); }
    public void setDefaultPass(String value) { set("DefaultPass", value); }

    /**
     * Key names here differ from the method names, so they must stay as written for saved values
     * to be found; an absent key yields the HysteriaClient default.
     */
    public String getUpMbps() { return get("UploadX", HysteriaClient.upMbpsDefault); }
    public void setUpMbps(String value) { set("UploadX", value); }

    public String getDownMbps() { return get("Downl", HysteriaClient.downMbpsDefault); }
    public void setDownMbps(String value) { set("Downl", value); }

    public String getRw() { return get("Rw", HysteriaClient.maxRecvWindowConnDefault); }
    public void setRw(String value) { set("Rw", value); }

    public void setPayloadLogs(String value) { set("PayloadLogs", value); }

    public String getEPolipo() { return get("EPolipo"); }

    public void setHttpValidity(String value) { set("HttpValidity", value); }

    public void setSocksStat(String value) { set("SocksStat", value); }
}
