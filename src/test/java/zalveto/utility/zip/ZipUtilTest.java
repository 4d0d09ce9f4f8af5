/*
 * Checks ZipUtil's two builders against zip4j and java.util.zip readers. fileToZip turns a byte
 * array into a single named entry, encrypted with AES only when a non-blank password is given.
 * folderToZip zips every file of a source folder into name.zip under a target folder it may
 * create, then deletes the source. Each test writes into a fresh TemporaryFolder, so archives and
 * extraction folders never collide between tests.
 */
package zalveto.utility.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void fileToZipHoldsOneNamedEntry() throws Exception {
		byte[] zip = ZipUtil.fileToZip("hello".getBytes(), false, null, "h.txt", "h.zip");

		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		ZipEntry entry = in.getNextEntry();
		assertEquals("h.txt", entry.getName());
		assertEquals("hello", new String(IOUtils.toByteArray(in)));
		// A null second entry proves the archive holds exactly one entry.
		assertNull(in.getNextEntry());
	}

	@Test
	public void fileToZipEncryptsOnlyWithAPassword() throws Exception {
		File zip = temp.newFile("h.zip");
		Files.write(zip.toPath(), ZipUtil.fileToZip("hello".getBytes(), true, "pw", "h.txt", "h.zip"));

		ZipFile zipFile = new ZipFile(zip);
		assertTrue(zipFile.isEncrypted());
		// The zip4j header list is untyped, so the element is cast to FileHeader; it must report
		// AES rather than any other method.
		assertEquals(Zip4jConstants.ENC_METHOD_AES, ((FileHeader) zipFile.getFileHeaders().get(0)).getEncryptionMethod());
		zipFile.setPassword("wrong");
		try {
			// zip4j reports a bad password as a ZipException; reaching fail would mean the
			// password was never checked.
			zipFile.extractAll(temp.newFolder("wrong").getPath());
			fail("opened with a wrong password");
		} catch (ZipException expected) {
			// expected
		}
		File out = temp.newFolder("right");
		zipFile.setPassword("pw");
		zipFile.extractAll(out.getPath());
		assertEquals("hello", new String(Files.readAllBytes(new File(out, "h.txt").toPath())));

		// a blank password gives a plain zip that java.util.zip can read
		ZipInputStream plain = new ZipInputStream(
				new ByteArrayInputStream(ZipUtil.fileToZip("hello".getBytes(), true, "", "h.txt", "h.zip")));
		plain.getNextEntry();
		assertEquals("hello", new String(IOUtils.toByteArray(plain)));
	}

	@Test
	public void folderToZipEncryptsTheFilesAndRemovesTheSource() throws Exception {
		File source = temp.newFolder("source");
		Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(source, "b.txt").toPath(), "beta".getBytes());
		// Neither out nor nested exists yet, so folderToZip must create both levels before writing
		// bundle.zip.
		String target = new File(temp.getRoot(), "out/nested").getPath();

		// The return value is the target folder, not the zip's path; the archive name is the third
		// argument plus .zip.
		assertEquals(target, new ZipUtil().folderToZip(source.getPath(), target, "bundle", true, "pw"));

		assertFalse(source.exists());
		ZipFile zipFile = new ZipFile(new File(target, "bundle.zip"));
		// Two headers match the two source files, and each must be AES encrypted.
		assertEquals(2, zipFile.getFileHeaders().size());
		for (Object header : zipFile.getFileHeaders()) {
			assertEquals(Zip4jConstants.ENC_METHOD_AES, ((FileHeader) header).getEncryptionMethod());
		}
		File out = temp.newFolder("extracted");
		zipFile.setPassword("pw");
		zipFile.extractAll(out.getPath());
		// Extracting with the right password must restore the original bytes of each file, checked
		// here on b.txt.
		assertArrayEquals("beta".getBytes(), Files.readAllBytes(new File(out, "b.txt").toPath()));
	}

	@Test
	public void folderToZipMakesNoZipFromAnEmptyOrMissingFolder() throws Exception {
		File target = new File(temp.getRoot(), "out");
		// Both calls share one target and one zip name, so a single absent bundle.zip covers the
		// empty folder and the missing folder alike, and neither call may throw.
		new ZipUtil().folderToZip(temp.newFolder("empty").getPath(), target.getPath(), "bundle", false, null);
		new ZipUtil().folderToZip(new File(temp.getRoot(), "missing").getPath(), target.getPath(), "bundle", false,
				null);

		assertFalse(new File(target, "bundle.zip").exists());
	}
}
