// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    /** Initializes the SDK. */
    public static void a(Context context) {
    }

    /** Initializes the SDK and reports completion on the main thread. */
    public static void b(Context context, final a2.b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new a2.a_2());
            }
        });
    }
}
