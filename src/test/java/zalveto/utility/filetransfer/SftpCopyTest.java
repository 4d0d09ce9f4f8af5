/*
 * Starts one SSH server for the class, accepting either the password or the test's own RSA key,
 * and serves SFTP from a folder that clients see as the root. The server's host key is written
 * into known_hosts under a temporary user.home, which is set before any test logs in and restored
 * afterwards. The password test runs every transfer operation, while the key test only uploads and
 * reads the file back from disk.
 */
package zalveto.utility.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.commons.io.IOUtils;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs SftpCopy against an Apache MINA SSHD server on 127.0.0.1 whose file system is rooted in a
 * temporary folder. The server's host key goes into known_hosts under a temporary user.home.
 */
public class SftpCopyTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static SshServer server;
	private static String userHome;
	private static File root;
	private static File keyFile;

	@BeforeClass
	public static void startServer() throws Exception {
		root = temp.newFolder("root");
		// The client path /upload is this folder, since the virtual file system maps root to the
		// top.
		new File(root, "upload").mkdirs();
		keyFile = new File(temp.getRoot(), "id_rsa");
		// A 2048-bit RSA key made with JSch. The private half goes to a file passed to the factory
		// as the key path, and the public half goes to the server.
		KeyPair clientKey = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		clientKey.writePrivateKey(keyFile.getPath());
		// The key blob is in SSH wire format. getRawPublicKey parses it into a Java PublicKey for
		// the server's comparison.
		PublicKey clientPublicKey = new ByteArrayBuffer(clientKey.getPublicKeyBlob()).getRawPublicKey();

		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port. server.getPort gives the real one after start.
		server.setPort(0);
		// The host key is generated and kept in host.ser inside the temporary folder.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(temp.getRoot().toPath().resolve("host.ser")));
		// Password login is accepted only for the test user with pw. Key login is accepted for the
		// one client key.
		server.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "pw".equals(password));
		server.setPublickeyAuthenticator((user, key, session) -> KeyUtils.compareKeys(clientPublicKey, key));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();

		File home = temp.newFolder("home");
		new File(home, ".ssh").mkdirs();
		// The key is read after start from the same provider, so known_hosts holds exactly the key
		// the server presents.
		PublicKey hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
		// The bracketed host:port form is how known_hosts names a host on a port other than 22.
		Files.write(new File(home, ".ssh/known_hosts").toPath(), Collections.singletonList(
				"[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(hostKey)));
		userHome = System.getProperty("user.home");
		// The property is JVM-wide, so it holds for every test in the class. The old value saved
		// above is put back in stopServer.
		System.setProperty("user.home", home.getPath());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		System.setProperty("user.home", userHome);
		server.stop();
	}

	/**
	 * Passing a null password with a key path makes the transfer log in with the key instead.
	 */
	private static RemoteFileTransfer login(String password, String ppkFilePath) throws Exception {
		RemoteFileTransfer transfer = RemoteFileTransferFactory.getRemoteFileTransfer("sftp", "127.0.0.1",
				server.getPort(), "bob", password, false, "/upload", ppkFilePath);
		assertTrue(transfer.login());
		return transfer;
	}

	@Test
	public void transfersFilesWithAPassword() throws Exception {
		RemoteFileTransfer transfer = login("pw", null);

		// The in folder is created first, and the test checks it on disk under the server root.
		assertTrue(transfer.mkDir("in"));
		assertTrue(new File(root, "upload/in").isDirectory());
		transfer.pasteFileByte("in/a.txt", "hello".getBytes());
		transfer.pasteFileByte("in/a.txt", " world".getBytes(), true);
		transfer.pasteFileByte("in/c.csv", "gamma".getBytes());
		transfer.pasteFileByte("in/b.txt", "beta".getBytes());
		// b.txt is dated a minute back, so a.txt is newer and listed first below.
		new File(root, "upload/in/b.txt").setLastModified(System.currentTimeMillis() - 60000);

		assertEquals("hello world", new String(transfer.copyFileByte("in/a.txt")));
		try (InputStream in = transfer.copyInputStream("in/c.csv")) {
			assertEquals("gamma", new String(IOUtils.toByteArray(in)));
		}
		assertEquals(3, transfer.getFilesFromDirectory("in").length);
		// newest first, as over FTP, and without regard to case
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, transfer.getFilesFromDirectory("in", "*.TXT"));
		assertTrue(transfer.checkFileStatus("in/a.txt"));
		assertFalse(transfer.checkFileStatus("in/none.txt"));
		assertTrue(transfer.isFile("in/a.txt"));
		assertFalse(transfer.isFile("in"));
		@SuppressWarnings("unchecked")
		List<FileDetails> details = (List<FileDetails>) transfer.getFileDetails("in");
		assertEquals(3, details.size());
		assertEquals("world", new String(transfer.incrementalByte("in/a.txt", 6)));
		// Offset 11 is the full length of hello world, so null comes back.
		assertNull(transfer.incrementalByte("in/a.txt", 11));
		assertTrue(transfer.deleteFile("in/a.txt"));
		// The file is already gone, so the second delete reports false.
		assertFalse(transfer.deleteFile("in/a.txt"));
		transfer.logout();
	}

	@Test
	public void logsInWithAPrivateKeyFile() throws Exception {
		RemoteFileTransfer transfer = login(null, keyFile.getPath());

		transfer.pasteFileByte("k.txt", "key".getBytes());
		// The file is read straight from the server's root folder, which shows that the upload
		// went through under key login.
		assertEquals("key", new String(Files.readAllBytes(new File(root, "upload/k.txt").toPath())));
		transfer.logout();
	}
}
