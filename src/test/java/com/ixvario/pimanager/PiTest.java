package com.ixvario.pimanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInPi;

/** Each test runs against a fresh stand-in Pi on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class PiTest {

    protected StandInPi pi;
    /**
     * Controller of the last dashboard that openDashboard built, kept so tests can pause and
     * resume it.
     */
    protected ActivityController<DashboardActivity> dashboard;

    @Before
    public void startPi() throws IOException {
        pi = new StandInPi();
    }

    @After
    public void stopPi() throws IOException {
        // The singleton outlives the test's activities, so its session and listener are cleared
        // before the server stops.
        SshConnection.getInstance().disconnect();
        SshConnection.getInstance().setSshConnectionLostInterface(null);
        pi.stop();
    }

    protected SshConnectionInfo saveConnection(String password, String sudoPass) {
        SshConnectionInfo info = new SshConnectionInfo();
        info.hostname = "127.0.0.1";
        info.port = pi.port();
        info.username = StandInPi.USER;
        info.password = password;
        info.sudoPass = sudoPass;
        info.saveToPrefs(RuntimeEnvironment.getApplication());
        return info;
    }

    /** Starts the launcher with saved details, which connects and opens the loaded dashboard. */
    protected DashboardActivity openDashboard(String sudoPass) {
        saveConnection(StandInPi.PASSWORD, sudoPass);
        // With saved details and no editing extra, ConnectActivity connects at once; this waits
        // for the dashboard intent it starts.
        Intent next = nextStartedActivity(Robolectric.buildActivity(ConnectActivity.class).setup().get());
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        // Returns only after the dashboard's first loads are done.
        waitForLoad(dashboard.get());
        return dashboard.get();
    }

    protected static void waitForLoad(final DashboardActivity activity) {
        waitFor(() -> activity.systemInfoSpinner.getVisibility() == View.GONE
                && activity.systemLoadSpinner.getVisibility() == View.GONE
                && activity.processListTableSpinner.getVisibility() == View.GONE);
    }

    protected static Intent nextStartedActivity(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent queued while polling, and get then takes it off the queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second real-time limit fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs what background work posted to the main looper, such as AsyncTask
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives worker threads real time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a command on this machine as the stand-in Pi would, and returns its output trimmed. */
    protected static String onPi(String command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder("bash", "-c", command);
        // stubs/pi/bin comes first on the PATH, so its scripts replace system commands of the same
        // name.
        builder.environment().put("PATH", "stubs/pi/bin:" + System.getenv("PATH"));
        // The \A delimiter makes the whole output one token, and no output gives an empty string.
        try (Scanner scanner = new Scanner(builder.start().getInputStream()).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next().trim() : "";
        }
    }
}
