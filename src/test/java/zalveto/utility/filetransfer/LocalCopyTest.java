/*
 * Runs the local transfer against a temporary folder used as the base path. It makes the same
 * calls as the FTP, SFTP and share tests so that each transport gives the same answers. Host,
 * port, user and password play no part and are passed as null or zero.
 */
package zalveto.utility.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalCopyTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void transfersFilesInALocalFolder() throws Exception {
		RemoteFileTransfer transfer = RemoteFileTransferFactory.getRemoteFileTransfer("local", null, 0, null, null,
				false, temp.getRoot().getPath());

		assertTrue(transfer.login());
		// A local login reports 230, the same code as FTP.
		assertEquals(230, transfer.getReplyStatusCode());
		// The return value is the local path of the file under the base path. The missing in
		// folder is created.
		assertEquals(new File(temp.getRoot(), "in/a.txt").getPath(), transfer.pasteFileByte("in/a.txt", "hello".getBytes()));
		transfer.pasteFileByte("in/a.txt", " world".getBytes(), true);
		transfer.pasteFileByte("in/b.txt", "beta".getBytes());
		transfer.pasteFileByte("in/c.csv", "gamma".getBytes());
		// b.txt is dated a minute back, so a.txt is the newer file and is listed first.
		new File(temp.getRoot(), "in/b.txt").setLastModified(System.currentTimeMillis() - 60000);

		assertEquals("hello world", new String(transfer.copyFileByte("in/a.txt")));
		try (InputStream in = transfer.copyInputStream("in/b.txt")) {
			assertEquals("beta", new String(IOUtils.toByteArray(in)));
		}
		assertEquals(3, transfer.getFilesFromDirectory("in").length);
		// newest first, as over FTP, and without regard to case
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, transfer.getFilesFromDirectory("in", "*.TXT"));
		// Both levels of x/y are created in one call.
		assertTrue(transfer.mkDir("x/y"));
		assertTrue(new File(temp.getRoot(), "x/y").isDirectory());
		assertTrue(transfer.isFile("in/a.txt"));
		assertFalse(transfer.isFile("in"));
		// A directory passes checkFileStatus even though isFile is false for it.
		assertTrue(transfer.checkFileStatus("in"));
		assertFalse(transfer.checkFileStatus("in/none.txt"));
		@SuppressWarnings("unchecked")
		List<FileDetails> details = (List<FileDetails>) transfer.getFileDetails("in");
		// Given a directory, getFileDetails lists each of its three files.
		assertEquals(3, details.size());
		assertEquals("world", new String(transfer.incrementalByte("in/a.txt", 6)));
		// Offset 11 is the full length of hello world, so null comes back.
		assertNull(transfer.incrementalByte("in/a.txt", 11));
		assertTrue(transfer.deleteFile("in/a.txt"));
		assertFalse(transfer.deleteFile("in/a.txt"));
		transfer.logout();
		// A local logout reports 226, where FTP gives 221.
		assertEquals(226, transfer.getReplyStatusCode());
	}
}
