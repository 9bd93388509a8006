// Stand-in for the OpenVPN library's StatusListener; there is no OpenVPN process to listen to.
package de.blinkt.openvpn.core;

import android.content.Context;

public class StatusListener {
    public void init(Context context) {
    }
}
