/*
 * Stand-in for the Raspberry Pi that the app manages: an SSH server (Apache MINA) on 127.0.0.1
 * and a free port, with password login. Each exec command runs with `bash -c` on this machine,
 * with stubs/pi/bin first on PATH: the Pi's sudo, reboot, poweroff, free and lscpu.
 */
package standin;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class StandInPi {

    public static final String USER = "pi";
    public static final String PASSWORD = "raspberry";
    public static final String SUDO_PASSWORD = "sudo-secret";

    private final SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
    private SshServer server;
    private int port;
    /** What reboot and poweroff record, a line a call. */
    private final File powerLogFile = File.createTempFile("standin-pi", ".log");

    public StandInPi() throws IOException {
        powerLogFile.deleteOnExit();
        start();
    }

    /** Listens on the port it had before, or on a free one the first time. */
    public void start() throws IOException {
        final String bin = new File("stubs/pi/bin").getAbsolutePath();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(hostKey);
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "bash", "-c", command) {
            @Override
            protected List<String> resolveEffectiveCommand(ChannelSession session, String cmd, List<String> elements) {
                return Arrays.asList("env", "PATH=" + bin + ":" + System.getenv("PATH"),
                        "PI_SUDO_PASSWORD=" + SUDO_PASSWORD, "PI_LOG=" + powerLogFile, "bash", "-c", command);
            }
        }.createShell(channel));
        server.start();
        port = server.getPort();
    }

    public int port() {
        return port;
    }

    /** Drops every session and stops listening. */
    public void stop() throws IOException {
        server.stop(true);
    }

    /** The power commands run so far: "reboot" and "poweroff" lines. */
    public String powerLog() throws IOException {
        return new String(Files.readAllBytes(powerLogFile.toPath()), StandardCharsets.UTF_8);
    }
}
