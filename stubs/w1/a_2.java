// Stand-in for Google Mobile Ads, under the shrunk names that VpnApp calls. It reaches no ad network.
package w1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import u1.f_2;
import u1.j_2;
import u1.k_2;

/**
 * An app-open ad. A load with a non-empty unit id delivers a placeholder ad, an empty one fails;
 * showing reports shown, then, after SHOW_MILLIS, dismissed.
 */
public class a_2 {

    public static final long SHOW_MILLIS = 1000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Load callbacks: a failed, b loaded. */
    public abstract static class a_3 {
        public void a(k_2 loadAdError) {
        }

        public void b(a_2 ad) {
        }
    }

    private j_2 contentCallback;

    public static void b(Context context, final String adUnitId, f_2 request, int orientation, final a_3 callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.a(new k_2(1, "Invalid ad unit id"));
                } else {
                    callback.b(new a_2());
                }
            }
        });
    }

    public void c(j_2 callback) {
        contentCallback = callback;
    }

    public void d(Activity activity) {
        contentCallback.e();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentCallback.b();
            }
        }, SHOW_MILLIS);
    }
}
