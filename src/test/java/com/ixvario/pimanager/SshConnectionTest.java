/*
 * Checks SshConnection directly against the test's SSH server, without any activity. connect()
 * puts freshly saved details on the singleton and connects, blocking until it is done.
 */
package com.ixvario.pimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInPi;

public class SshConnectionTest extends PiTest {

    private SshConnection connect(String sudoPass) {
        SshConnection connection = SshConnection.getInstance();
        connection.setConnectionInfo(saveConnection(StandInPi.PASSWORD, sudoPass));
        connection.connect();
        return connection;
    }

    @Test
    public void outputComesBackTrimmedAndEmptyOutputAsNull() {
        SshConnection connection = connect(null);
        // Inner spaces stay; only the ends are trimmed.
        assertEquals("a  b", connection.execCommand("echo '  a  b  '"));
        // true prints nothing, which comes back as null.
        assertNull(connection.execCommand("true"));
    }

    @Test
    public void wrongSudoPasswordRunsNothing() throws Exception {
        // sudo rejects the password, so reboot never runs and nothing reaches the power log.
        connect("wrong").execCommandWithSudo("reboot");
        assertEquals("", pi.powerLog());
    }

    @Test
    public void droppedSessionTellsTheListenerOnTheMainThread() throws Exception {
        final AtomicReference<Looper> told = new AtomicReference<>();
        SshConnection connection = connect(null);
        // Records which looper the listener ran on.
        connection.setSshConnectionLostInterface(() -> told.set(Looper.myLooper()));
        pi.stop();
        waitFor(() -> !connection.isConnected());

        assertNull(connection.execCommand("echo hi"));
        // The notice is posted, so it arrives only once waitFor idles the main looper.
        waitFor(() -> told.get() != null);
        assertEquals(Looper.getMainLooper(), told.get());
        assertFalse(connection.isConnected());
    }
}
