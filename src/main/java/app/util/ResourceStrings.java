/*
 * Turns encoded text back into plain text: decodeWithResources swaps each of sixteen app string
 * resources for one hex digit, then reads the digits in pairs as character codes. The two static
 * texts are read from VpnApp's resources when the class is first used, so those resources must be
 * available by then.
 */
package app.util;

import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.VpnApp;

public class ResourceStrings {

    /**
     * Read once at class initialization, not on each access.
     */
    public static String firstText = VpnApp.getAppResources().getString(R.string._36);
    public static String secondText = VpnApp.getAppResources().getString(R.string._37);
    public static String emptyText = "";

    public static String decodeWithResources(String str) {

        // Replacements run top to bottom, so if one resource text occurs inside a later one, the
        // earlier replacement takes it first.
        String result = str
                .replace(VpnApp.getAppResources().getString(R.string._1), "f")
                .replace(VpnApp.getAppResources().getString(R.string._4),"e")
                .replace(VpnApp.getAppResources().getString(R.string._2),"d")
                .replace(VpnApp.getAppResources().getString(R.string._16), "c")
                .replace(VpnApp.getAppResources().getString(R.string._5), "b")
                .replace(VpnApp.getAppResources().getString(R.string._8), "a")

                .replace(VpnApp.getAppResources().getString(R.string._7), "0")
                .replace(VpnApp.getAppResources().getString(R.string._12), "9")
                .replace(VpnApp.getAppResources().getString(R.string._10), "8")
                .replace(VpnApp.getAppResources().getString(R.string._9), "7")
                .replace(VpnApp.getAppResources().getString(R.string._11), "6")
                .replace(VpnApp.getAppResources().getString(R.string._13), "5")
                .replace(VpnApp.getAppResources().getString(R.string._15), "4")
                .replace(VpnApp.getAppResources().getString(R.string._14),"3")
                .replace(VpnApp.getAppResources().getString(R.string._6),"2")
                .replace(VpnApp.getAppResources().getString(R.string._3),"1");

        StringBuilder output = new StringBuilder();
        // Each pair becomes one char from 0 to 255, e.g. "4142" gives "AB"; an odd last digit is
        // dropped and a non-hex pair throws NumberFormatException.
        for (int i = 0; i < result.length() - 1; i+=2) {
            String _str = result.substring(i, i + 2);
            output.append((char) Integer.parseInt(_str, 16));
        }

        return output.toString();
    }
}
