/*
 * Reads and writes the SSH details in the private "ssh_connection" shared preferences, one key per
 * field.
 */
package com.ixvario.pimanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The connection details saved in the SSH connection prefs. Fields that nothing was stored for
 * are null; a missing port is 22.
 */
public class SshConnectionInfo {

    private static final String PREFS_NAME = "ssh_connection";

    public String hostname;
    /**
     * 22 is also the default that getFromPrefs uses when no port was stored.
     */
    public int port = 22;
    public String username;
    public String password;
    public String sudoPass;

    public static SshConnectionInfo getFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SshConnectionInfo info = new SshConnectionInfo();
        // An absent hostname reads as null, which ConnectActivity takes to mean nothing was saved.
        info.hostname = prefs.getString("hostname", null);
        info.port = prefs.getInt("port", 22);
        info.username = prefs.getString("username", null);
        info.password = prefs.getString("password", null);
        info.sudoPass = prefs.getString("sudoPass", null);
        return info;
    }

    public void saveToPrefs(Context context) {
        // Putting a null string removes that key, so a null sudo password reads back as null.
        // apply() changes the in-memory values at once and writes them to disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("hostname", hostname)
                .putInt("port", port)
                .putString("username", username)
                .putString("password", password)
                .putString("sudoPass", sudoPass)
                .apply();
    }
}
