/*
 * Writes a self-contained smb.conf into a temporary folder, adds a Samba account with smbpasswd
 * and starts smbd, then waits until port 445 accepts connections. The single test runs every
 * transfer operation on the share and checks some results against files on disk, and smbd is
 * stopped after the class. Every path smbd writes to lies under the temporary folder.
 */
package zalveto.utility.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs SharedriveCopy against Samba's smbd on 127.0.0.1:445, started with a configuration of its
 * own and one writable share, "share". smbd and port 445 need root.
 */
public class SharedriveCopyTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static Process smbd;
	private static File share;

	@BeforeClass
	public static void startSmbd() throws Exception {
		String dir = temp.getRoot().getPath();
		share = temp.newFolder("share");
		// Each directory the configuration points to has to exist before smbd starts.
		for (String name : Arrays.asList("private", "lock", "state", "cache", "pid")) {
			temp.newFolder(name);
		}
		File conf = new File(dir, "smb.conf");
		// NT1 as the minimum protocol allows SMB1 clients. Listening is limited to loopback with
		// NetBIOS off, the password database lives in the temporary folder, and force user makes
		// every file operation on the share run as root.
		Files.write(conf.toPath(), Arrays.asList("[global]", "server role = standalone server",
				"server min protocol = NT1", "interfaces = lo", "bind interfaces only = yes", "disable netbios = yes",
				"smb ports = 445", "passdb backend = tdbsam:" + dir + "/private/passdb.tdb",
				"private dir = " + dir + "/private", "lock directory = " + dir + "/lock",
				"state directory = " + dir + "/state", "cache directory = " + dir + "/cache",
				"pid directory = " + dir + "/pid", "log file = " + dir + "/smbd.log", "[share]",
				"path = " + share.getPath(), "read only = no", "force user = root"));

		// -a adds the account, -s reads the password twice from standard input, and -c makes the
		// account go into this configuration's database.
		Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", "nobody")
				.redirectErrorStream(true).start();
		// Closing the stream after writing both lines ends the input, so smbpasswd can finish.
		try (OutputStream in = passwd.getOutputStream()) {
			in.write("pw\npw\n".getBytes(StandardCharsets.UTF_8));
		}
		// Exit code 0 means the account was added. Otherwise login would fail in the test.
		assertEquals(0, passwd.waitFor());

		// without --no-process-group smbd takes a process group of its own, so that the signal it
		// sends its group when stopping does not reach this JVM
		smbd = new ProcessBuilder("smbd", "-s", conf.getPath(), "--foreground")
				.redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
		// Tries up to 300 times at 100 ms apart, about 30 seconds, and returns at the first
		// connection that succeeds.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 445)) {
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("smbd did not listen on 127.0.0.1:445");
	}

	@AfterClass
	public static void stopSmbd() throws Exception {
		// smbd stays null if setup failed before starting it.
		if (smbd != null) {
			smbd.destroy();
			// Waiting for the process lets it exit before the temporary folder it writes to is
			// deleted.
			smbd.waitFor();
		}
	}

	@Test
	public void transfersFilesOnAShare() throws Exception {
		// The port is passed as 0 and the base path is the share name.
		RemoteFileTransfer transfer = RemoteFileTransferFactory.getRemoteFileTransfer("sharedrive", "127.0.0.1", 0,
				"nobody", "pw", false, "share");

		assertTrue(transfer.login());
		transfer.pasteFileByte("in/a.txt", "hello".getBytes());
		transfer.pasteFileByte("in/a.txt", " world".getBytes(), true);
		transfer.pasteFileByte("in/c.csv", "gamma".getBytes());
		transfer.pasteFileByte("in/b.txt", "beta".getBytes());
		// b.txt is dated a minute back, so a.txt is newer and listed first below.
		new File(share, "in/b.txt").setLastModified(System.currentTimeMillis() - 60000);

		// Reading the share folder directly shows the append landed in the file on disk.
		assertEquals("hello world", new String(Files.readAllBytes(new File(share, "in/a.txt").toPath())));
		assertEquals("hello world", new String(transfer.copyFileByte("in/a.txt")));
		// The directory is given with a trailing slash here.
		assertEquals(3, transfer.getFilesFromDirectory("in/").length);
		// newest first, as over FTP, and without regard to case
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, transfer.getFilesFromDirectory("in/", "*.TXT"));
		assertTrue(transfer.checkFileStatus("in/a.txt"));
		assertFalse(transfer.checkFileStatus("in/none.txt"));
		assertTrue(transfer.isFile("in/a.txt"));
		// A directory is not a file, even when named with its trailing slash.
		assertFalse(transfer.isFile("in/"));
		assertEquals("world", new String(transfer.incrementalByte("in/a.txt", 6)));
		@SuppressWarnings("unchecked")
		List<FileDetails> details = (List<FileDetails>) transfer.getFileDetails("in");
		assertEquals(3, details.size());
		// Both levels of x/y are created in one call.
		assertTrue(transfer.mkDir("x/y/"));
		assertTrue(new File(share, "x/y").isDirectory());
		assertTrue(transfer.deleteFile("in/a.txt"));
		assertFalse(transfer.deleteFile("in/a.txt"));
		transfer.logout();
		// Logout reports 226, as for the local copy.
		assertEquals(226, transfer.getReplyStatusCode());
	}
}
