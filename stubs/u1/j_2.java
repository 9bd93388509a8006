// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package u1;

/** Callbacks of a full-screen ad: b dismissed, c failed to show, e shown. */
public class j_2 {
    public void b() {
    }

    public void c(b_2 adError) {
    }

    public void e() {
    }
}
