/*
 * Inflates the main layout and, on a fresh start only, adds HomeFragment and LogFragment to their
 * two containers in one transaction.
 */
package dev.dalvidex.tmlitevip.activity;

import android.app.Activity;
import android.os.Bundle;

import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.fragment.HomeFragment;
import dev.dalvidex.tmlitevip.fragment.LogFragment;

/**
 * The launcher activity: the main screen above the log.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores both fragments itself; adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.home_container, new HomeFragment())
                    .add(R.id.log_container, new LogFragment())
                    .commit();
        }
    }
}
