package basecontext;

import android.content.Context;

/**
 * Receives the application's base context before the framework attaches it.
 */
public enum BaseContextHook {
    INSTANCE;

    private Context baseContext;

    public void attach(Context base) {
        baseContext = base;
    }
}
