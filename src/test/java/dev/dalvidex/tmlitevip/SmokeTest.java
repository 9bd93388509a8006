package dev.dalvidex.tmlitevip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import dev.dalvidex.tmlitevip.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        AppHost host; try { host = new AppHost(); } catch (Exception e) { throw new RuntimeException(e); } MainActivity a = host.launch();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("APP " + a.getApplication().getClass());
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(R.id.recyclerDrawerView);
        System.out.println("ITEMS " + rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) System.out.println(((dev.dalvidex.tmlitevip.fragment.LogAdapter) rv.getAdapter()));
        System.out.println(dev.dalvidex.tmlitevip.fragment.JxStatus.class);
    }
}
