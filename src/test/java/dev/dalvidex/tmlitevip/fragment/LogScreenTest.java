/*
 * Checks the log screen: entries logged from any thread reach the list, clear empties both the
 * list and the stored log, and the level filter hides debug entries. Service output lines are
 * prefixed and held until the screen binds, a destroyed screen stops listening, and entries format
 * and survive a parcel. Each test gets its own AppHost, which is sent to the background
 * afterwards.
 */
package dev.dalvidex.tmlitevip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import dev.dalvidex.tmlitevip.AppHost;
import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.core.JxVPNService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void toBackground() throws Exception {
        host.close();
    }

    private static LogFragment logFragment(AppHost host) {
        return (LogFragment) host.current.getFragmentManager().findFragmentById(R.id.log_container);
    }

    @Test
    public void listShowsTheLogFromAnyThreadAndClearEmptiesIt() throws Exception {
        host.launch();
        // Logged off the main thread; the run lets the main looper deliver the entry, and the list
        // shows it without its markup on a line of its own.
        Thread thread = new Thread(() -> JxStatus.log("<b>from a worker</b>"));
        thread.start();
        thread.join();
        host.run(100);
        String text = host.logText();
        assertTrue(text, text.startsWith("JX VPN 1.0 Build 1 - HTTP/1.1 200 OK\n"));
        assertTrue(text, text.contains("Running on "));
        assertTrue(text, text.contains("Version 1.0\n"));
        assertTrue(text, text.contains("\nfrom a worker\n"));

        host.current.findViewById(R.id.clearlog).performClick();
        host.run(100);
        assertEquals("", host.logText());
        JxStatus.removeListener(logFragment(host).logAdapter);
        // Adding the adapter back returns an empty collection, so clear emptied the stored log and
        // not only the list.
        assertTrue(JxStatus.addListener(logFragment(host).logAdapter).isEmpty());
    }

    @Test
    public void filterHidesEntriesAboveItsLevel() throws Exception {
        host.launch();
        logFragment(host).logAdapter.newLog(new LogEntry(JxStatus.LogLevel.DEBUG, "debug detail"));
        host.run(100);
        assertFalse(host.logText().contains("debug detail"));

        // filterLevel is static, so it is raised here, applied again on resume, and set back to 3
        // for later tests.
        LogFragment.filterLevel = 4;
        host.controller.pause().resume();
        assertTrue(host.logText().contains("debug detail"));
        LogFragment.filterLevel = 3;
    }

    @Test
    public void serviceLinesShowWithPrefixBufferedOnesOnBind() throws Exception {
        // These lines are written before any screen exists, so they are held and shown once the
        // log screen binds; the late text has no trailing newline and still makes a full line.
        JxVPNService.writeLine("early one\nearly two\n");
        host.launch();
        JxVPNService.writeLine("late one\nlate two");
        host.run(100);
        String text = host.logText();
        assertTrue(text, text.contains("OpenVPN: early one\n"));
        assertTrue(text, text.contains("OpenVPN: early two\n"));
        assertTrue(text, text.contains("OpenVPN: late one\n"));
        assertTrue(text, text.contains("OpenVPN: late two\n"));
    }

    @Test
    public void destroyedScreenHearsNoMoreLines() throws Exception {
        host.launch();
        LogAdapter adapter = logFragment(host).logAdapter;
        host.controller.pause().stop().destroy();
        // The count is taken after destroy, so a later entry must not reach the detached adapter.
        int shown = adapter.getItemCount();
        JxStatus.log("after destroy");
        host.run(100);
        assertEquals(shown, adapter.getItemCount());
    }

    @Test
    public void entriesFormatAndSurviveAParcel() {
        host.launch();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Connection status", new LogEntry(JxStatus.LogLevel.INFO, R.string.channel_name_status).formatMessage(app));
        LogEntry withArgs = new LogEntry(JxStatus.LogLevel.INFO, R.string._3, "a", "b");
        assertEquals("1", withArgs.formatMessage(app));
        // Without a context, the text names the resource id and joins the arguments with |.
        assertEquals("Log (no context) resid " + R.string._3 + "a|b", withArgs.toString());

        Parcel parcel = Parcel.obtain();
        new LogEntry(JxStatus.LogLevel.DEBUG, "parcelled").writeToParcel(parcel, 0);
        // The position is rewound so that createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        LogEntry copy = LogEntry.CREATOR.createFromParcel(parcel);
        assertEquals("parcelled", copy.formatMessage(app));
        assertEquals(JxStatus.LogLevel.DEBUG, copy.getLevel());
    }
}
