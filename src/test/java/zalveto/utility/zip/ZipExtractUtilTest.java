/*
 * Exercises the two extractZip forms of ZipExtractUtil on archives built in a JUnit temporary
 * folder. One form takes a ZipFile and a target folder and returns the written file's path; the
 * other takes zip bytes and a transfer and returns the entry name. Archives come from
 * ZipUtil.fileToZip or are written by hand, so these tests also rely on fileToZip producing a
 * readable single-entry zip.
 */
package zalveto.utility.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalveto.utility.filetransfer.RemoteFileTransferFactory;

public class ZipExtractUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void extractsTheFirstEntryIntoTheFolder() throws Exception {
		File zip = temp.newFile("h.zip");
		Files.write(zip.toPath(), ZipUtil.fileToZip("hello".getBytes(), false, null, "h.txt", "h.zip"));
		File folder = temp.newFolder("out");

		String path = ZipExtractUtil.extractZip(new ZipFile(zip), folder.getPath());

		assertEquals(new File(folder, "h.txt").getPath(), path);
		assertEquals("hello", new String(Files.readAllBytes(new File(folder, "h.txt").toPath())));
	}

	@Test
	public void refusesAnEntryOutsideTheFolder() throws Exception {
		File zip = temp.newFile("evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry name climbs one level, so unchecked extraction into out would write x into
			// the temporary root, which the last assertion checks is absent.
			out.putNextEntry(new ZipEntry("../x"));
			out.write("evil".getBytes());
		}
		File folder = temp.newFolder("out");

		try {
			ZipExtractUtil.extractZip(new ZipFile(zip), folder.getPath());
			fail("extracted outside the folder");
		} catch (RuntimeException expected) {
			assertEquals("Zip entry is outside of the target directory: ../x", expected.getMessage());
		}
		assertFalse(new File(temp.getRoot(), "x").exists());
	}

	@Test
	public void pastesTheFirstEntryThroughATransfer() throws Exception {
		File folder = temp.newFolder("out");
		byte[] zip = ZipUtil.fileToZip("hello".getBytes(), false, null, "h.txt", "h.zip");

		// The byte form returns the bare entry name rather than a full path, and the local
		// transfer writes the file into folder.
		assertEquals("h.txt", ZipExtractUtil.extractZip(zip,
				RemoteFileTransferFactory.getRemoteFileTransfer("local", null, 0, null, null, false, folder.getPath())));
		assertEquals("hello", new String(Files.readAllBytes(new File(folder, "h.txt").toPath())));

		// an empty zip is only its end record
		byte[] empty = new byte[22];
		empty[0] = 'P';
		empty[1] = 'K';
		empty[2] = 5;
		empty[3] = 6;
		// With no entry to paste, the call returns null even though the transfer is null.
		assertNull(ZipExtractUtil.extractZip(empty, null));
	}
}
