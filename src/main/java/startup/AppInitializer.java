package startup;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.InitializationProvider;

/**
 * Runs androidx.startup's provider, which initializes the components that the manifest names
 * (ProcessLifecycleOwner among them). Running it again finds them already initialized.
 */
public class AppInitializer {

    public static void init(Application app) {
        try {
            ProviderInfo info = app.getPackageManager().getProviderInfo(
                    new ComponentName(app, InitializationProvider.class), PackageManager.GET_META_DATA);
            new InitializationProvider().attachInfo(app, info);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("InitializationProvider is missing from the manifest", e);
        }
    }
}
