// Stand-in for the OpenVPN library's PRNGFixes; the JVM's random source needs no fix.
package de.blinkt.openvpn.core;

public class PRNGFixes {
    public static void apply() {
    }
}
