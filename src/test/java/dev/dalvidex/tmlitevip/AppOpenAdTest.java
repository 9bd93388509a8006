/*
 * Follows an app-open ad through one return to the foreground: it is loaded at start, shown
 * without a new load, and then replaced.
 */
package dev.dalvidex.tmlitevip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    private static int count(String text, String line) {
        // Limit -1 keeps trailing empty pieces, so the number of pieces minus one is the match
        // count: "xAyA" split on "A" gives x, y and an empty piece, so two matches.
        return text.split(line, -1).length - 1;
    }

    @Test
    public void foregroundLoadsThenShowsTheAdOnceAndLoadsTheNext() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.run(200);
        assertEquals(1, count(host.logText(), "App Open: onAdLoaded"));

        host.controller.pause().stop();
        host.run(1000);
        host.controller.restart().resume();
        host.run(200);
        // Shown: the used ad is only replaced once the show is dismissed.
        assertEquals(1, count(host.logText(), "App Open: onAdLoaded"));
        host.run(1500);
        assertEquals(2, count(host.logText(), "App Open: onAdLoaded"));
    }
}
