// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package a2;

/** Listener for the end of initialization. */
public interface b_2 {
    void a(a_2 status);
}
