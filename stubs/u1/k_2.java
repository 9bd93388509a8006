// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package u1;

/** An error while loading an ad. */
public class k_2 extends b_2 {
    public k_2(int code, String message) {
        super(code, message);
    }
}
