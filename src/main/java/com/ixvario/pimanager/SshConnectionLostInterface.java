package com.ixvario.pimanager;

/**
 * Told on the main thread when a command finds the SSH session down.
 */
public interface SshConnectionLostInterface {
    void onSshConnectionLost();
}
