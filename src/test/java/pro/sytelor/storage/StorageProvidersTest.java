/*
 * Checks the SFTP and FTP account types of LoginManager against real servers started in-process on
 * 127.0.0.1. Each server is rooted in its own temporary folder and has one user, ann, with
 * password secret. useFiles runs the same sequence on either account, and a third test checks that
 * each protocol refuses a wrong password with its own message. Servers bind to port 0 and report
 * the port the system picked, so tests do not collide on a fixed port.
 */
package pro.sytelor.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.sytelor.util.StreamUtils;

@RunWith(RobolectricTestRunner.class)
public class StorageProvidersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts Apache SSHD with only the SFTP subsystem, over a virtual file system rooted in
     * sftp-root, so the client sees that folder as its root. The host key is generated into
     * host.ser.
     */
    private int startSftp() throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.newFile("host.ser").toPath()));
        server.setPasswordAuthenticator((user, password, session) -> user.equals("ann") && password.equals("secret"));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(tmp.newFolder("sftp-root").toPath()));
        server.start();
        return server.getPort();
    }

    /**
     * Starts Apache FtpServer with one listener and one user whose home is ftp-root.
     * WritePermission lets that user upload and delete.
     */
    private int startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(tmp.newFolder("ftp-root").getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        // The port is read after start, because a listener set to port 0 only knows its real port
        // once it has bound.
        return factory.getListeners().get("default").getPort();
    }

    private static LoginManager connect(String type, int port, String password) throws Exception {
        LoginManager storage = new LoginManager(RuntimeEnvironment.getApplication());
        // The array gives type, host, port, user name and password in that order, followed by an
        // empty string and 5. Connecting happens inside setFromArray, since the wrong-password
        // test catches its StorageException from this call.
        storage.setFromArray(new JSONArray().put(type).put("127.0.0.1").put(port).put("ann").put(password).put("").put(5));
        return storage;
    }

    /** Upload, list, download byte for byte, size and delete on one account. */
    private static void useFiles(LoginManager storage) throws Exception {
        // The size is above 65536, so a copy that moves 64 KiB at a time needs more than one pass.
        // (byte)(i * 31) repeats only every 256 bytes; for example, i = 9 gives 279, which is
        // stored as 23.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31);
        // No folders are created beforehand, so writeStream must create backups and 2026 itself.
        storage.writeStream(new ByteArrayInputStream(data), "backups/2026/app.zip");

        List<String> names = new ArrayList<>();
        // Listing /backups must return only the 2026 folder and not the file inside it. The
        // expected trailing slash shows that isChecked is true for that entry.
        for (StorageItem item : storage.buildPath("/backups").listAll())
            names.add(item.getPath() + (item.isChecked() ? "/" : ""));
        assertEquals(Collections.singletonList("/backups/2026/"), names);

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = storage.openStream("backups/2026/app.zip")) {
            StreamUtils.copy(in, read);
        }
        // Then getLength must report the same 70000 bytes that were written.
        assertArrayEquals(data, read.toByteArray());
        assertEquals(data.length, storage.getLength("backups/2026/app.zip"));

        // Removing the top folder must take its contents with it, since the file is checked gone
        // afterwards.
        storage.remove("backups");
        assertFalse(storage.exists("backups/2026/app.zip"));
        storage.disconnect();
    }

    @Test
    public void sftpAccountStoresFiles() throws Exception {
        useFiles(connect("sftp", startSftp(), "secret"));
    }

    @Test
    public void ftpAccountStoresFiles() throws Exception {
        useFiles(connect("ftp", startFtp(), "secret"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // Both servers run before either login. Each wrong password must raise StorageException:
        // for SFTP the message starts with Auth fail, and for FTP it starts with the 530 reply
        // code.
        int sftp = startSftp();
        int ftp = startFtp();
        try {
            connect("sftp", sftp, "wrong");
            fail("SFTP accepted a wrong password");
        } catch (StorageException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Auth fail"));
        }
        try {
            connect("ftp", ftp, "wrong");
            fail("FTP accepted a wrong password");
        } catch (StorageException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("FTP login failed: 530"));
        }
    }
}
