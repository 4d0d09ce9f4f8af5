/*
 * Checks which RemoteFileTransfer class the factory returns for each type text and how it treats
 * the FTP port.
 */
package zalveto.utility.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class RemoteFileTransferFactoryTest {

	/**
	 * Uses the eight-argument factory form, whose last argument is a key file path.
	 */
	private static RemoteFileTransfer get(String type, int port, String user, String keyFile) {
		return RemoteFileTransferFactory.getRemoteFileTransfer(type, "127.0.0.1", port, user, "pw", false, "/upload",
				keyFile);
	}

	@Test
	public void choosesTheTransferByType() throws Exception {
		assertTrue(get("local", 0, null, null) instanceof LocalCopy);
		// The type is matched without regard to case, and a key file does not change the class
		// chosen.
		assertTrue(get("SFTP", 22, "bob", null) instanceof SftpCopy);
		assertTrue(get("sftp", 22, "bob", "id_rsa") instanceof SftpCopy);
		assertTrue(get("sharedrive", 0, "bob", null) instanceof SharedriveCopy);
		// A blank user makes the sharedrive type fall back to a local copy.
		assertTrue(get("sharedrive", 0, " ", null) instanceof LocalCopy);
		// An unknown type gives null, not an exception.
		assertNull(get("nfs", 0, "bob", null));

		// The port is read through reflection from the private field. Port 0 becomes 21, and 2121
		// is kept.
		Field port = FtpCopy.class.getDeclaredField("_port");
		port.setAccessible(true);
		assertEquals(21, port.get(get("ftp", 0, "bob", null)));
		assertEquals(2121, port.get(get("ftp", 2121, "bob", null)));
	}
}
