/*
 * Checks the connect form end to end against the SSH server that PiTest starts for each test.
 * fillAndConnect types details into a freshly built form and taps connect. The tests then inspect
 * the saved prefs, the intent the form starts and its toasts, waiting on the main looper while the
 * connect runs in the background. One test checks that the settings screen stores the chosen
 * refresh interval.
 */
package com.ixvario.pimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInPi;

public class ConnectActivityTest extends PiTest {

    private ConnectActivity fillAndConnect(String password) {
        // Nothing is saved yet here, so the form does not connect on its own; the sudo field is
        // left blank.
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editHost)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.editPort)).setText(String.valueOf(pi.port()));
        ((EditText) activity.findViewById(R.id.editUser)).setText(StandInPi.USER);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.btnConnect).performClick();
        return activity;
    }

    @Test
    public void connectingSavesTheDetailsAndOpensTheDashboardTitledWithTheHost() {
        // Blocks until the connect task has started the dashboard.
        Intent next = nextStartedActivity(fillAndConnect(StandInPi.PASSWORD));

        SshConnectionInfo saved = SshConnectionInfo.getFromPrefs(RuntimeEnvironment.getApplication());
        assertEquals(pi.port(), saved.port);
        assertEquals(StandInPi.PASSWORD, saved.password);
        // The blank sudo field was saved as null.
        assertNull(saved.sudoPass);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals("127.0.0.1", dashboard.getSupportActionBar().getTitle());
        // Waits for the dashboard's loads so none is still running when the test ends.
        waitForLoad(dashboard);
    }

    @Test
    public void failedLoginSaysSoAndStays() {
        ConnectActivity activity = fillAndConnect("wrong");
        // The failed connect runs in the background, and its toast appears only once the result
        // reaches the main looper.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editingShowsTheSavedDetailsWithoutConnecting() {
        // Saved details alone would make the form connect; the editing extra has to stop that.
        saveConnection(StandInPi.PASSWORD, "sudo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class).putExtra("editing", true);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();

        assertEquals(String.valueOf(pi.port()), ((EditText) activity.findViewById(R.id.editPort)).getText().toString());
        assertEquals("sudo", ((EditText) activity.findViewById(R.id.editSudoPassword)).getText().toString());
        assertFalse(SshConnection.getInstance().isConnected());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void choosingAnIntervalInSettingsStoresIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // Opens the first preference; idling lets its choice dialog show before the test reads it.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the second entry of that dialog's list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5000", PreferenceManager.getDefaultSharedPreferences(settings).getString("auto-refresh", null));
    }
}
