/*
 * Collects the SSH connection details, saves them and connects, then opens the dashboard on
 * success or shows a toast on failure. onCreate wires the button, fills the form from any saved
 * details and connects with them at once unless the intent carries editing=true. connect() gives
 * the details to the shared SshConnection before ConnectTask runs the blocking connect off the
 * main thread. The button stays disabled until the task reports back.
 */
package com.ixvario.pimanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The app's start: a form for the SSH connection details. Connecting saves them to the SSH
 * connection prefs, opens the session and then the dashboard. Saved details connect straight
 * away unless the screen is opened with the extra "editing" = true.
 */
public class ConnectActivity extends AppCompatActivity {

    private EditText editHost;
    private EditText editPort;
    private EditText editUser;
    private EditText editPassword;
    private EditText editSudoPassword;
    private Button btnConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        editHost = (EditText) findViewById(R.id.editHost);
        editPort = (EditText) findViewById(R.id.editPort);
        editUser = (EditText) findViewById(R.id.editUser);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editSudoPassword = (EditText) findViewById(R.id.editSudoPassword);
        btnConnect = (Button) findViewById(R.id.btnConnect);

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SshConnectionInfo connectionInfo = new SshConnectionInfo();
                connectionInfo.hostname = editHost.getText().toString().trim();
                // Prefixing "0" makes an empty field parse as port 0 instead of throwing, and "22"
                // becomes "022", which still parses as 22.
                connectionInfo.port = Integer.parseInt("0" + editPort.getText().toString().trim());
                connectionInfo.username = editUser.getText().toString().trim();
                // Unlike the other fields, the password fields are not trimmed, so leading and
                // trailing spaces stay part of them.
                connectionInfo.password = editPassword.getText().toString();
                String sudoPass = editSudoPassword.getText().toString();
                // An empty sudo password is stored as none, which keeps reboot and shut down off.
                connectionInfo.sudoPass = sudoPass.isEmpty() ? null : sudoPass;
                // The details are saved before connecting, so they are kept even when the
                // connection fails.
                connectionInfo.saveToPrefs(ConnectActivity.this);
                connect(connectionInfo);
            }
        });

        SshConnectionInfo savedInfo = SshConnectionInfo.getFromPrefs(this);
        // A saved host name is taken as the sign that details were saved at all.
        if (savedInfo.hostname != null) {
            editHost.setText(savedInfo.hostname);
            editPort.setText(String.valueOf(savedInfo.port));
            editUser.setText(savedInfo.username);
            editPassword.setText(savedInfo.password);
            editSudoPassword.setText(savedInfo.sudoPass);

            if (!getIntent().getBooleanExtra("editing", false)) {
                connect(savedInfo);
            }
        }
    }

    private void connect(SshConnectionInfo connectionInfo) {
        // Disabled so that a second tap can't start another connect while this one runs;
        // onPostExecute turns it back on.
        btnConnect.setEnabled(false);
        // This has to happen before the task runs, because SshConnection.connect() reads these
        // details.
        SshConnection.getInstance().setConnectionInfo(connectionInfo);
        new ConnectTask().execute();
    }

    private class ConnectTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... unused) {
            SshConnection.getInstance().connect();
            return SshConnection.getInstance().isConnected();
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            btnConnect.setEnabled(true);
            if (connected) {
                startActivity(new Intent(ConnectActivity.this, DashboardActivity.class));
                // Finishing keeps this form off the back stack once the dashboard is open.
                finish();
            } else {
                Toast.makeText(ConnectActivity.this, R.string.connection_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
