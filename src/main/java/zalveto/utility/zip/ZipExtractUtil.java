/*
 * Unpacks the first entry of a zip archive, either into a local directory or, for archive bytes
 * held in memory, through a RemoteFileTransfer. Both methods read the whole entry into memory. Any
 * failure is rethrown as a RuntimeException that keeps only the message.
 */
package zalveto.utility.zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import zalveto.utility.filetransfer.RemoteFileTransfer;

import org.apache.commons.io.IOUtils;

public class ZipExtractUtil {

	private static String SLASH = File.separator;

	ZipExtractUtil(){}

	public static String extractZip(ZipFile zipFile, String fromDirectory) throws Exception{
		String path=fromDirectory;
		InputStream  stream = null;
		FileOutputStream fos = null;

		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Only the first entry is extracted and later entries are ignored; an empty archive
			// returns fromDirectory unchanged.
			if (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				path += SLASH+entry.getName();
				// Canonical forms resolve ".." and links, so an entry "../etc/x" under "/out"
				// becomes "/etc/x" and fails the prefix test. The IOException is then caught below
				// and rethrown as RuntimeException.
				File baseDir = new File(fromDirectory).getCanonicalFile();
				File target = new File(path).getCanonicalFile();
				if (!target.toPath().startsWith(baseDir.toPath())) {
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				}
				stream = zipFile.getInputStream(entry);
				byte[] file = IOUtils.toByteArray(stream);
				fos = new FileOutputStream(new File(path));
				fos.write(file);
			}
		}catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}finally{
			if(stream != null) stream.close();
			if(fos != null) fos.close();
		}

		return path;
	}

	public static String extractZip(byte[] zipFile, RemoteFileTransfer fileTransfer) throws Exception{
		try {
			InputStream in = new ByteArrayInputStream(zipFile);
			ZipInputStream zin = new ZipInputStream(in);
			// As above, only the first entry is read; the bytes that follow from zin belong to
			// that entry alone.
			ZipEntry entry = zin.getNextEntry(); // get the zip entry

			if (entry == null )
				return null;

			String fileName = entry.getName();
			byte[] file = IOUtils.toByteArray(zin);
			// The entry name goes to the transfer as given, with no directory prefix added.
			fileTransfer.pasteFileByte(fileName, file);

			return fileName;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

}
