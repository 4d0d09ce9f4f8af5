/*
 * Starts one FTP server for the whole class and, before each test, logs a fresh transfer in
 * through the factory and checks reply code 230. Each test then runs in one session and logs out
 * afterwards. The tests cover upload, append, download by bytes and stream, pattern listing, file
 * and directory checks, directory creation, reads from an offset, deletes and the 221 reply to
 * logout.
 */
package zalveto.utility.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs FtpCopy against an Apache FtpServer on 127.0.0.1, whose user's home holds the base path
 * "/upload".
 */
public class FtpCopyTest {

	/**
	 * The folder serves as the FTP user's home for every test. It is deleted once the class ends.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static FtpServer server;
	private static int port;
	private RemoteFileTransfer transfer;

	@BeforeClass
	public static void startServer() throws Exception {
		BaseUser user = new BaseUser();
		user.setName("bob");
		user.setPassword("pw");
		user.setHomeDirectory(temp.getRoot().getPath());
		// The write permission lets the user store, append, delete and create directories. Without
		// it, the upload, mkDir and delete calls would fail.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port. The real port can only be read back after
		// start, on the line below.
		listener.setPort(0);
		serverFactory.addListener("default", listener.createListener());
		server = serverFactory.createServer();
		server.start();
		port = serverFactory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void login() throws Exception {
		// Runs before every test. mkdirs does nothing if the folder is already there, and it keeps
		// the base path /upload in place for login.
		new File(temp.getRoot(), "upload").mkdirs();
		// The port is passed explicitly because the factory turns port 0 into 21.
		transfer = RemoteFileTransferFactory.getRemoteFileTransfer("ftp", "127.0.0.1", port, "bob", "pw", false,
				"/upload");
		assertTrue(transfer.login());
		// 230 is the FTP reply for a completed login.
		assertEquals(230, transfer.getReplyStatusCode());
	}

	@After
	public void logout() throws Exception {
		transfer.logout();
	}

	@Test
	public void transfersFilesInOneSession() throws Exception {
		transfer.pasteFileByte("b.txt", "beta".getBytes());
		// The in folder does not exist yet, and the upload succeeds anyway. The returned text is
		// host and port, a slash, then the base path and the file, which gives the double slash
		// before upload.
		assertEquals("127.0.0.1:" + port + "//upload/in/a.txt", transfer.pasteFileByte("in/a.txt", "hello".getBytes()));
		transfer.pasteFileByte("in/c.csv", "gamma".getBytes());

		assertEquals("hello", new String(transfer.copyFileByte("in/a.txt")));
		// the session takes further commands after a download
		assertTrue(transfer.checkFileStatus("b.txt"));
		try (InputStream in = transfer.copyInputStream("b.txt")) {
			assertEquals("beta", new String(IOUtils.toByteArray(in)));
		}
		// The pattern matches a.txt despite the upper-case extension and leaves out c.csv.
		assertArrayEquals(new String[] { "a.txt" }, transfer.getFilesFromDirectory("in", "*.TXT"));
		assertEquals(2, transfer.getFilesFromDirectory("in").length);
		assertTrue(transfer.isFile("in/a.txt"));
		assertFalse(transfer.isFile("in"));
		// A path that does not exist is not a file.
		assertFalse(transfer.isFile("in/none.txt"));
		@SuppressWarnings("unchecked")
		List<FileDetails> details = (List<FileDetails>) transfer.getFileDetails("in/a.txt");
		assertEquals("a.txt", details.get(0).getFileName());
		assertTrue(transfer.mkDir("newdir"));
		assertTrue(new File(temp.getRoot(), "upload/newdir").isDirectory());
		transfer.logout();
		// 221 is the FTP reply to closing the session.
		assertEquals(221, transfer.getReplyStatusCode());
	}

	@Test
	public void appendsReadsFromAPositionAndDeletes() throws Exception {
		transfer.pasteFileByte("d.txt", "hello".getBytes());
		// The third argument true appends to d.txt instead of replacing it.
		transfer.pasteFileByte("d.txt", " world".getBytes(), true);

		assertEquals("hello world", new String(transfer.copyFileByte("d.txt")));
		// Offset 6 skips hello and the space. Offset 11 equals the length of hello world, so
		// nothing is left and null comes back.
		assertEquals("world", new String(transfer.incrementalByte("d.txt", 6)));
		assertNull(transfer.incrementalByte("d.txt", 11));
		assertTrue(transfer.deleteFile("d.txt"));
		// The file is already gone, so the second delete reports false.
		assertFalse(transfer.deleteFile("d.txt"));
		assertFalse(transfer.checkFileStatus("d.txt"));
	}
}
