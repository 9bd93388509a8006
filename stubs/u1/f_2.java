// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package u1;

/** An ad request. */
public class f_2 {

    /** Builds an ad request. */
    public static class a_2 {
        public f_2 g() {
            return new f_2();
        }
    }
}
