/*
 * Checks the dashboard against the SSH server that PiTest starts, reading views straight from the
 * activity's fields. Expected values come from onPi, which runs the same commands on this machine,
 * so they match whatever the server reports. menu() calls onOptionsItemSelected directly,
 * confirm() presses a dialog's positive button, and a visible process-table spinner counts as a
 * refresh in progress. With a sudo password, the tests kill a process and check the server's power
 * log for reboot and shutdown.
 */
package com.ixvario.pimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class DashboardActivityTest extends PiTest {

    private static final String SUDO = standin.StandInPi.SUDO_PASSWORD;

    private static String cell(TableRow row, int column) {
        // Every column is a TextView except the kill icon in column 4, so column 4 must not be
        // passed here.
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    private static void menu(DashboardActivity activity, int id) {
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(id));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work started by the click finish before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean refreshing(DashboardActivity activity) {
        // The process-table spinner shows while a process list load is running.
        return activity.processListTableSpinner.getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsUptimeAndOperatingSystem() throws Exception {
        DashboardActivity activity = openDashboard(null);
        // Uptime looks like "12:03:45": hours of any length, then two-digit minutes and seconds.
        assertTrue(activity.txtUptimeValue.getText().toString().matches("\\d+:\\d\\d:\\d\\d"));
        assertEquals(onPi("lsb_release -s -d"), activity.txtOperatingSystemValue.getText().toString());
    }

    @Test
    public void showsCpuAndRamLoad() throws Exception {
        DashboardActivity activity = openDashboard(null);
        // One second of looper time lets the first load readings appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.txtCpuPercentage.getText().toString().matches("\\d+%"));
        assertTrue(activity.txtRamPercentage.getText().toString().matches("\\d+%"));
        // ${mhz##*:} drops everything up to the last colon of the lscpu line, leaving the number.
        String mhz = onPi("mhz=`lscpu | grep MHz`; echo ${mhz##*:}");
        // For example, nproc "4" with a MHz value of "1200.000" gives 1.2, formatted as "4 cores @
        // 1.20 GHz".
        assertEquals(onPi("nproc") + " cores @ " + new DecimalFormat("#0.00").format(Double.parseDouble(mhz) / 1000) + " GHz",
                activity.txtCpuInfoLabel.getText().toString());
        // MemTotal is in kB and is divided by 1000 with integer division, so 948304 gives 948.
        int totalMb = Integer.parseInt(onPi("awk '/MemTotal/ {print $2}' /proc/meminfo")) / 1000;
        assertTrue(activity.txtRamInfoLabel.getText().toString().matches("\\d+ MB / " + totalMb + " MB"));
    }

    @Test
    public void processTableHasAHeaderAndARowPerProcessAfterEachRefresh() {
        DashboardActivity activity = openDashboard(null);
        int rows = activity.processListTable.getChildCount();
        menu(activity, R.id.action_refresh);
        assertTrue(refreshing(activity));
        waitForLoad(activity);

        assertEquals("CPU", cell((TableRow) activity.processListTable.getChildAt(0), 1));
        // Allows for a few processes starting or ending between the two loads.
        assertTrue(Math.abs(activity.processListTable.getChildCount() - rows) < 5);
        TableRow init = null;
        for (int i = 1; i < activity.processListTable.getChildCount(); i++) {
            TableRow row = (TableRow) activity.processListTable.getChildAt(i);
            assertTrue(row.getChildAt(4) instanceof ImageView);
            // Column 0 holds the PID, and the row for PID 1 must be present.
            init = cell(row, 0).equals("1") ? row : init;
        }
        assertTrue(init != null);
    }

    @Test
    public void killIconKillsTheProcessThroughSudoAndRefreshes() throws Exception {
        // A local process to kill: the server's commands run on this machine, so this process's
        // PID appears in the table.
        Process sleeper = new ProcessBuilder("sleep", "300").start();
        DashboardActivity activity = openDashboard(SUDO);
        for (int i = 1; i < activity.processListTable.getChildCount(); i++) {
            TableRow row = (TableRow) activity.processListTable.getChildAt(i);
            if (cell(row, 0).equals(String.valueOf(sleeper.pid()))) {
                // Column 4 is the kill icon, which asks for confirmation first.
                row.getChildAt(4).performClick();
            }
        }
        confirm();

        // waitFor returns true only if the process exited within 5 seconds.
        assertTrue(sleeper.waitFor(5, TimeUnit.SECONDS));
        assertTrue(refreshing(activity));
        waitForLoad(activity);
    }

    @Test
    public void rebootAndShutDownRunThroughSudoAfterConfirming() throws Exception {
        DashboardActivity activity = openDashboard(SUDO);
        activity.btnReboot.performClick();
        confirm();
        activity.btnShutdown.performClick();
        confirm();
        assertEquals("reboot\npoweroff\n", pi.powerLog());
    }

    @Test
    public void withoutSudoPasswordRebootAndShutDownDoNothing() throws Exception {
        DashboardActivity activity = openDashboard(null);
        // Without a sudo password, these buttons neither ask for confirmation nor run anything.
        activity.btnReboot.performClick();
        activity.btnShutdown.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", pi.powerLog());
    }

    @Test
    public void autoRefreshRunsOnTheStoredIntervalAndFollowsAChange() {
        // commit() writes at once, so the dashboard reads "5000" when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("auto-refresh", "5000").commit();
        DashboardActivity activity = openDashboard(null);
        assertFalse(refreshing(activity));
        // Five seconds of looper time reach the first timer tick without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(refreshing(activity));
        waitForLoad(activity);

        // The open dashboard follows this change, and "-1" turns the timer off.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("auto-refresh", "-1").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(refreshing(activity));
    }

    @Test
    public void menuOpensEditConnectionAndSettings() {
        DashboardActivity activity = openDashboard(null);
        menu(activity, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu(activity, R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("editing", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lostConnectionDialogLeadsToEditingAndResumeReconnects() throws Exception {
        DashboardActivity activity = openDashboard(null);
        pi.stop();
        // The session notices the closed socket on its own.
        waitFor(() -> !SshConnection.getInstance().isConnected());
        // The refresh's command finds the session down, which must bring up the lost-connection
        // dialog.
        menu(activity, R.id.action_refresh);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling the dialog is enough to open the form in editing mode.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("editing", false));
        assertTrue(activity.isFinishing());

        pi.start();
        DashboardActivity back = openDashboard(null);
        // The session is dropped so that only the resume below can bring it back.
        SshConnection.getInstance().disconnect();
        // dashboard now holds back's controller, because openDashboard replaced it.
        dashboard.pause().resume();
        // This is checked straight after resume, with no waiting, so the reconnect must be done by
        // then.
        assertTrue(SshConnection.getInstance().isConnected());
        assertTrue(refreshing(back));
        waitForLoad(back);
    }

    @Test
    public void scrollToTopShowsPastTheProcessesLabelAndScrollsUp() {
        DashboardActivity activity = openDashboard(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolled 10 pixels below the processes label's bottom edge, where the button should
        // show.
        activity.rootScrollView.scrollTo(0, activity.txtProcessesLabel.getBottom() + 10);
        // Robolectric draws no frames, so the test does what a frame does with a scroll.
        ReflectionHelpers.callInstanceMethod(activity.rootScrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(View.VISIBLE, activity.btnScrollToTop.getVisibility());

        activity.btnScrollToTop.performClick();
        // Thirty frames of 16 ms, about half a second, give the smooth scroll time to reach the
        // top; computeScroll advances it once per frame.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.rootScrollView.computeScroll();
        }
        assertEquals(0, activity.rootScrollView.getScrollY());
    }

    @Test
    public void bannerLoadsItsRequestAndReportsClicks() {
        DashboardActivity activity = openDashboard(null);
        // The AdView under stubs only logs the request, so this log shows that loadAd was called.
        assertEquals("Ad request loaded", ShadowLog.getLogsForTag("Ads").get(0).msg);
        activity.adView.performClick();
        // Clicking the banner must send an analytics event whose logged text contains "Ad
        // Clicked".
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("Ad Clicked")));
    }
}
