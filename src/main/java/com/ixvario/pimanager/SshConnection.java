/*
 * Holds the app's single SSH session and runs commands over it with JSch. Every public call except
 * isConnected passes its work through run(), which submits it to one single-thread executor and
 * blocks until it finishes. As a result, connects, commands and disconnects never overlap, and the
 * session field changes only on that worker. setConnectionInfo() must come before connect(). After
 * that, exec() opens one channel per command, and when it finds the session dropped it clears the
 * session and tells the listener on the main thread.
 */
package com.ixvario.pimanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one SSH session to the host in the saved connection info. Every call is synchronous: the
 * JSch I/O runs on a worker thread of its own while the caller waits, so the main thread may call
 * in as well as an AsyncTask.
 */
public class SshConnection {

    private static final String TAG = "SshConnection";
    private static final int CONNECT_TIMEOUT = 10000;

    private static SshConnection instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SshConnectionInfo connectionInfo;
    private Session session;
    private SshConnectionLostInterface sshConnectionLostInterface;

    public static synchronized SshConnection getInstance() {
        if (instance == null) {
            instance = new SshConnection();
        }
        return instance;
    }

    public void setConnectionInfo(SshConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setSshConnectionLostInterface(SshConnectionLostInterface sshConnectionLostInterface) {
        this.sshConnectionLostInterface = sshConnectionLostInterface;
    }

    public boolean isConnected() {
        // The field is read once into a local so the check and the call see the same session.
        Session current = session;
        return current != null && current.isConnected();
    }

    /**
     * Opens a new session with the connection info, closing any earlier one. On failure the
     * connection stays down, which isConnected() reports.
     */
    public void connect() {
        run(new Callable<Void>() {
            @Override
            public Void call() throws JSchException {
                // The old session is closed first, so a failed attempt leaves no session at all
                // rather than the previous one.
                closeSession();
                Session newSession = new JSch().getSession(connectionInfo.username, connectionInfo.hostname, connectionInfo.port);
                newSession.setPassword(connectionInfo.password);
                newSession.setConfig("StrictHostKeyChecking", "no");
                newSession.connect(CONNECT_TIMEOUT);
                // The session is stored only after connect succeeds; if connect throws, run() logs
                // the error and session stays null.
                session = newSession;
                return null;
            }
        });
    }

    public void disconnect() {
        run(new Callable<Void>() {
            @Override
            public Void call() {
                closeSession();
                return null;
            }
        });
    }

    /**
     * Runs the command and returns its output trimmed, or null when it printed nothing or could
     * not run.
     */
    public String execCommand(String command) {
        return exec(command, null);
    }

    /**
     * Runs the command as root: sudo reads the stored sudo password from standard input.
     */
    public String execCommandWithSudo(String command) {
        // -S makes sudo read the password from standard input and -p '' empties its prompt. With a
        // null sudo password nothing is written before the input closes.
        return exec("sudo -S -p '' " + command, connectionInfo.sudoPass);
    }

    private String exec(final String command, final String input) {
        return run(new Callable<String>() {
            @Override
            public String call() {
                // When there is no session yet, or it was already cleared, this returns null
                // without opening a channel.
                Session current = session;
                if (current == null) {
                    return null;
                }
                String output = null;
                try {
                    ChannelExec channel = (ChannelExec) current.openChannel("exec");
                    channel.setCommand(command);
                    // Both streams are taken before the channel connects, so output sent as soon
                    // as the command starts is not missed.
                    InputStream stdout = channel.getInputStream();
                    OutputStream stdin = channel.getOutputStream();
                    channel.connect(CONNECT_TIMEOUT);
                    if (input != null) {
                        // The trailing newline ends the line that sudo -S reads as its password.
                        stdin.write((input + "\n").getBytes("UTF-8"));
                    }
                    // Closing stdin sends end of input, so a command that reads it does not wait
                    // for more.
                    stdin.close();
                    // Reads until the channel's output ends; for example "  a  b  \n" becomes "a
                    // b".
                    output = readAll(stdout).trim();
                    channel.disconnect();
                } catch (JSchException | IOException e) {
                    Log.w(TAG, "Command failed: " + command, e);
                }
                // This runs even after a failure: a dropped session discards any output, reports
                // the loss and returns null.
                if (!current.isConnected()) {
                    connectionLost();
                    return null;
                }
                // Output that is empty after trimming comes back as null, the same as a command
                // that failed.
                return output == null || output.isEmpty() ? null : output;
            }
        });
    }

    private void connectionLost() {
        // Clearing the field makes isConnected() false and makes later commands return null at
        // once.
        session = null;
        // Posted to the main looper so the listener runs there. The listener is read only when the
        // post runs, and if none is set, nobody is told.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sshConnectionLostInterface != null) {
                    sshConnectionLostInterface.onSshConnectionLost();
                }
            }
        });
    }

    private void closeSession() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        // Decoding once at the end keeps a multi-byte character intact even if two reads split it.
        return bytes.toString("UTF-8");
    }

    private <T> T run(Callable<T> task) {
        try {
            return worker.submit(task).get();
        } catch (ExecutionException e) {
            // A task that threw gives null: connect and disconnect return null anyway, and exec
            // callers see it as no output.
            Log.w(TAG, "SSH call failed", e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
