// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package u1;

/** An ad error. */
public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Code: " + code + " Message: " + message;
    }
}
