package text;

import android.content.Context;

/**
 * Keeps the icon and title of the VPN service's notification.
 */
public class TextFormatter {

    private static int icon;
    private static String title;

    public static void setup(Context context, int notificationIcon, String notificationTitle) {
        icon = notificationIcon;
        title = notificationTitle;
    }

    public static int getIcon() {
        return icon;
    }

    public static String getTitle() {
        return title;
    }
}
