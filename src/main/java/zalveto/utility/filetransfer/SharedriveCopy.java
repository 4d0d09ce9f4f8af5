package zalveto.utility.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.ftp.FTPReply;

public class SharedriveCopy implements RemoteFileTransfer {

	private String _server;
	private String _username;
	private String _password;
	private String _filePath;
	/**
	 * Filled by login and logout with fixed FTP reply codes and text, never with anything the SMB
	 * server returned.
	 */
	private int replyCode;
	private String replyStatus;
	/**
	 * Null until login runs; every SmbFile created after that carries these credentials.
	 */
	private NtlmPasswordAuthentication auth;
	
	/**
	 * path is the base folder placed between the server and every relative name.
	 */
	SharedriveCopy(String server, String username, String password, String path) {
		_server = server;
		_username = username;
		_password = password;
		_filePath = path;
	}

	@Override
	public byte[] copyFileByte(String fileName) throws IOException {
		InputStream in = null;
		byte[] bytes = null;
		try {
			in = copyInputStream(fileName);
			bytes = IOUtils.toByteArray(in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return bytes;
	}

	@Override
	public InputStream copyInputStream(String fileName) throws IOException {
		// The returned stream stays open, and closing it is the caller's job, as copyFileByte
		// does.
		return new SmbFile(generateFilePath(fileName), auth).getInputStream();
	}

	@Override
	public boolean login() throws SocketException, IOException {
		// No connection is made here, so the method returns true whatever the credentials are;
		// they are first used by the next SmbFile operation.
		replyCode = FTPReply.USER_LOGGED_IN;
		replyStatus = "230 User logged in";
		auth = new NtlmPasswordAuthentication("", _username, _password);
		return true;
	}

	@Override
	public void logout() throws IOException {
		// auth is left in place, so file calls still use the same credentials after logout.
		replyCode = FTPReply.CLOSING_DATA_CONNECTION;
		replyStatus = "226 Transfer complete";
	}

	@Override
	public int getReplyStatusCode() {
		return replyCode;
	}

	@Override
	public String getReplyStatusString() {
		return replyStatus;
	}

	@Override
	public boolean checkFileStatus(String filename)
			throws SmbException, MalformedURLException {
		if (new SmbFile(generateFilePath(filename), auth).exists()) {
			return true;
		}

		return false;
	}

	private String generateFilePath(String filename) {
		return "smb://" + _server + "/" + _filePath + "/" + filename;
	}

	@Override
	public String pasteFileByte(String filename, byte[] byteArray)
			throws Exception {
		// Overwrites any existing file rather than appending.
		return pasteFileByte(filename, byteArray, false);
	}

	@Override
	public String[] getFilesFromDirectory(String directoryPath)
			throws Exception {
		SmbFile folder = new SmbFile(generateFilePath(directoryPath), auth);
		// Returns the names of all entries, folders included, in the order the server lists them.
		return folder.list();
	}
	
	@Override
	public String[] getFilesFromDirectory(String directoryPath,
			final String filePattern) throws IOException {
		// Turns the glob into a regex: "." is matched literally, "?" becomes "." and "*" becomes
		// ".*?". Name and pattern are both lower-cased, so matching ignores case.
		SmbFileFilter filter = new SmbFileFilter() {
			public boolean accept(SmbFile smbFile) throws SmbException {
				return ((smbFile.isFile() && smbFile
						.getName()
						.toLowerCase()
						.matches(
								filePattern.toLowerCase().replace(".", "\\.").replace("?", ".")
										.replace("*", ".*?"))));
			}
		};

		SmbFile folder = new SmbFile(generateFilePath(directoryPath), auth);
		// Arrays.asList gives a fixed-size list, which Collections.sort can still reorder in
		// place.
		List<SmbFile> smbFiles = Arrays.asList(folder.listFiles(filter));
		// The comparator follows the lastModified order, and reversed() flips it, so the list ends
		// up newest first.
		Collections.sort(smbFiles, new Comparator<SmbFile>() {
			@Override
			public int compare(SmbFile file1, SmbFile file2) {
				// If reading the modification time fails, the pair is treated as "greater".
				int answer = 1;
				try {
					// Example: times 100 and 200 compare as -1, so after reversed() the file
					// modified at 200 comes first.
					if (file1.lastModified() == file2.lastModified())
						answer = 0;
					else if (file1.lastModified() > file2.lastModified())
						answer = 1;
					else
						answer = -1;
				} catch (SmbException e) {
					e.printStackTrace();
				}

				return answer;

			}
		}.reversed());

		List<String> data = smbFiles.stream().map(e -> e.getName())
				.collect(Collectors.toList());

		return data.toArray(new String[data.size()]);
	}

	@Override
	public boolean mkDir(String path) throws SmbException, MalformedURLException {

		// mkdirs also creates missing ancestors, and the method returns true whether or not
		// anything was created.
		SmbFile fileDirectoryPath = new SmbFile(generateFilePath(path), auth);
		if (!fileDirectoryPath.exists()) {
			fileDirectoryPath.mkdirs();
		}

		return true;

	}

	@Override
	public String pasteFileByte(String filename, byte[] byteArray,
			boolean append) throws Exception {
		// Missing parent directories are created. A name with no "/" leaves an empty parent, which
		// resolves to the base directory.
		String[] pathList = filename.split("/");
		// Drop the file name to get the parent directory path
		pathList = ArrayUtils.remove(pathList,
				pathList.length - 1);

		// For "a/b/c.txt", the folder a/b under the base path is checked and created before c.txt
		// is written.
		SmbFile fileDirectoryPath = new SmbFile(
				generateFilePath(String.join("/", pathList)), auth);
		if (!fileDirectoryPath.exists()) {
			fileDirectoryPath.mkdirs();
		}

		// By default the file is overwritten; with append set, the bytes go to the end of the
		// file.
		SmbFileOutputStream smbfos = new SmbFileOutputStream(new SmbFile(
				generateFilePath(filename),auth), append);
		try {
			smbfos.write(byteArray);
		} finally {
			smbfos.close();
		}
		return _server + "/" + _filePath + "/" + filename;
	}
	
	

	@Override
	public boolean isFile(String path) throws MalformedURLException,
			SmbException {
		SmbFile smbFile = new SmbFile(generateFilePath(path), auth);
		return smbFile.isFile();
	}

	@Override
	public boolean deleteFile(String fileName) throws Exception {

		// Splitting on "/" and joining again gives back the same name, except that trailing
		// slashes are dropped: "a/b/" becomes "a/b".
		String[] pathList = fileName.split("/");

		SmbFile fileDirectoryPath = new SmbFile(
				generateFilePath(String.join("/", pathList)), auth);
		// Returns false only when nothing exists at the path.
		if (fileDirectoryPath.exists()) {
			fileDirectoryPath.delete();
			return true;
		}

		return false;
	}

	@Override
	public List<FileDetails> getFileDetails(String filePath)
			throws MalformedURLException, SmbException {

		String arrivedPath = generateFilePath(filePath);
		// arrivedPath ends with whatever filePath ends with. A "/" is therefore added to filePath
		// unless it already ends with one or is empty, so the URL below always ends with "/".
		if (!arrivedPath.endsWith("/")) {

			filePath = filePath + "/";
		}

		SmbFile smbFile = new SmbFile(generateFilePath(filePath), auth);
		List<FileDetails> fileDetailsList = new ArrayList<>();
		// Only plain files directly inside the folder are listed. Subfolders are skipped, and a
		// path that is not a folder gives an empty list.
		if (smbFile.isDirectory()) {
			for (SmbFile fileIterator : smbFile.listFiles()) {
				if (fileIterator.isFile()) {
					FileDetails fileDetails = new FileDetails();
					fileDetails.setFileName(fileIterator.getName());
					fileDetails.setLastModifiedAt(new Date(fileIterator
							.lastModified()));
					fileDetailsList.add(fileDetails);
				}
			}

		}

		return fileDetailsList;
	}

	/**
	 * Returns the bytes from position to the end, or null when position is at or past the end. The
	 * cast to int limits the tail to under 2 GB. For a 100-byte file at position 40, the result is
	 * 60 bytes.
	 */
	@Override
	public byte[] incrementalByte(String fileName, int position)
			throws IOException {
		byte[] data = null;
		SmbRandomAccessFile random = null;
		SmbFile smbFile = null;
		try {
			smbFile = new SmbFile(generateFilePath(fileName), auth);
			random = new SmbRandomAccessFile(smbFile, "r");
			random.seek(position);
			int length = (int) (random.length() - position);
			if (length > 0) {
				data = new byte[length];
				random.readFully(data);
			}
		} finally {
			// The handle is closed even when seeking or reading fails.
			if (random != null)
				random.close();
		}
		return data;
	}
}
