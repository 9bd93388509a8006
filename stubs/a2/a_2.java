// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package a2;

/** Initialization status. */
public class a_2 {
}
