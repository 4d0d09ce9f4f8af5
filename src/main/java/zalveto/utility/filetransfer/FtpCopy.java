package zalveto.utility.filetransfer;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP implementation. Every path argument is resolved as _filePath + "/" + name, and the listing
 * and directory methods return the working directory to "/" afterwards.
 */
public class FtpCopy implements RemoteFileTransfer {

	FTPClient ftp = new FTPClient();
	private int _port;
	private String _server;
	private String _username;
	private String _password;
	/**
	 * True selects active data connections and false selects passive; see setLocalMode.
	 */
	private boolean _mode;
	private String _filePath;

	FtpCopy(String server, int port, String username, String password, boolean mode, String path) {
		_port = port;
		_server = server;
		_username = username;
		_password = password;
		_mode = mode;
		_filePath = path;
	}

	/**
	 * This method is used to connect with FTP server
	 * @return login Success/Failed in boolean
	 * @throws SocketException
	 * @throws IOException
	 */
	public boolean login() throws SocketException, IOException {
		// connect throws when the server cannot be reached, but a rejected login returns false,
		// and getReplyStatusCode then holds the server's reply.
		ftp.connect(_server, _port);
		return ftp.login(_username, _password);
	}

	/**
	 *  This method is used to get reply status
	 * @return Returns true if valid positive completion reply.
	 */
	public boolean isPositiveCompletion() {
		return FTPReply.isPositiveCompletion(ftp.getReplyCode());
	}

	/**
	 *  This method is used to get reply status
	 * @return reply status in int
	 */
	public int getReplyStatusCode() {
		return ftp.getReplyCode();
	}

	/**
	 *  This method is used to get reply String
	 * @return reply status String
	 */
	public String getReplyStatusString() {
		return ftp.getReplyString();
	}

	/**
	 * This method is used to logout.
	 * @throws IOException
	 */
	public void logout() throws IOException {
		// QUIT needs an open control connection, so logout runs before disconnect, and both are
		// skipped once the client is disconnected.
		if (ftp.isConnected()) {
			ftp.logout();
			ftp.disconnect();
		}
	}

	/**
	 * This method is used to copy a file from remote to local and returns as a byte array
	 * @param filename
	 * @return Copied file as a byte array
	 * @throws IOException
	 */
	public byte[] copyFileByte(String filename) throws IOException {
		InputStream in = null;
		byte[] bytes = null;
		// Any failure is rethrown unchecked. The close in finally also completes the pending FTP
		// transfer.
		try {
			in = copyInputStream(filename);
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

	/**
	 * This method is used to copy a file from remote to local as InputStream
	 * @param filename
	 * @throws IOException
	 */
	public InputStream copyInputStream(String filename) throws IOException {
		setLocalMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		InputStream in = ftp.retrieveFileStream(getFtpPath(filename));
		// Null means the server did not start the transfer, so callers must check for it.
		if (in == null) {
			return null;
		}
		// Closing the stream finishes the transfer, so the session takes further commands
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				super.close();
				ftp.completePendingCommand();
			}
		};
	}

	/**
	 * Called before each data-connection command so that listings and transfers use the configured
	 * mode.
	 */
	private void setLocalMode() {
		if (_mode) {
			ftp.enterLocalActiveMode();
		} else {
			ftp.enterLocalPassiveMode();
		}
	}

	private String getFtpPath(String fileName) {
		// For example, base "/data" and "in/a.txt" give "/data/in/a.txt", and an empty name gives
		// "/data/".
		return _filePath + "/" + fileName;
	}

	/**
	 * This method is used to check file status
	 * @param filename
	 * @return Returns true, if file available
	 * @throws IOException
	 */
	public boolean checkFileStatus(String filename) throws IOException {
		setLocalMode();
		// Matches only names directly inside the base directory, ignoring case.
		return Arrays.asList(getFilesFromDirectory("")).stream().anyMatch(s -> s.equalsIgnoreCase(filename));
	}

	/**
	 * This method is used to paste file to remote from local
	 * @param filename
	 * @param byteArray
	 * @return File URL in String
	 * @throws Exception - Failed to Write File
	 */
	public String pasteFileByte(String filename, byte[] byteArray) throws Exception {
		return pasteFileByte(filename, byteArray, false);
	}

	/**
	 * This method is used to list files from particular directory
	 * @param directoryPath
	 * @return Files of particular directory
	 * @throws IOException
	 */
	public String[] getFilesFromDirectory(String directoryPath) throws IOException {
		setLocalMode();
		// The working directory is reset to "/" afterwards, the same directory mkDir and
		// pasteFileByte return to.
		ftp.changeWorkingDirectory(getFtpPath(directoryPath));
		String fileList[] = ftp.listNames();
		ftp.changeWorkingDirectory("/");
		return fileList;
	}

	/**
	 * This method is used to list files from particular directory
	 * @param directoryPath
	 * @param filePattern
	 * @return Files of particular directory
	 * @throws IOException
	 */
	public String[] getFilesFromDirectory(String directoryPath, String filePattern) throws IOException {
		FTPFileFilter filter = new FTPFileFilter() {
			public boolean accept(FTPFile ftpFile) {
				// Glob to regex: "." is escaped first so that the dots produced from "?" and "*"
				// stay wildcards. For example, "*.csv" becomes ".*?\.csv". matches requires the
				// whole name to fit, and other regex characters keep their regex meaning.
				return (ftpFile.isFile() && ftpFile.getName().toLowerCase()
						.matches(filePattern.toLowerCase().replace(".", "\\.").replace("?", ".").replace("*", ".*?")));
			}
		};
		List<FTPFile> listFTP = Arrays.asList(ftp.listFiles(getFtpPath(directoryPath), filter));
		// Reversing the ascending timestamp order lists the newest file first.
		Collections.sort(listFTP, new Comparator<FTPFile>() {

			@Override
			public int compare(FTPFile file1, FTPFile file2) {
				return file1.getTimestamp().compareTo(file2.getTimestamp());
			}
		}.reversed());
		List<String> data = listFTP.stream().map(e -> e.getName()).collect(Collectors.toList());
		return data.toArray(new String[data.size()]);
	}

	/**
	 *  This method is used to create directory if not already present
	 * @param path
	 * @return Returns the status of mkDir
	 * @throws Exception - Failed to create directory
	 */
	public boolean mkDir(String path) throws Exception {
		String fullPath = getFtpPath(path);
		setLocalMode();
		// A failed cd leaves the working directory elsewhere, so a pwd that differs from fullPath
		// means the directory does not exist.
		ftp.changeWorkingDirectory(fullPath);
		if (!ftp.printWorkingDirectory().equals(fullPath)) {
			if (!ftp.makeDirectory(fullPath)) {
				throw new RuntimeException("Failed to create directory");
			}
		}
		ftp.changeWorkingDirectory("/");
		return true;
	}

	/**
	 *  This method is used to paste file to remote from local
	 * @param filename
	 * @param byteArray
	 * @param append
	 * @return File URL in String
	 * @throws Exception - Failed to Write File
	 */
	public String pasteFileByte(String filename, byte[] byteArray, boolean append) throws Exception {
		String fname = getFtpPath(filename);
		// Example: "/data/in/a.txt" splits into "", "data", "in" and "a.txt". Dropping the name
		// and joining the rest gives "/data/in", the parent directory to create.
		String[] pathList = fname.split("/");
		//Already a new array is constructing inside remove Element method
		pathList = (String[]) ArrayUtils.removeElement(pathList, pathList[pathList.length - 1]);
		setLocalMode();
		ftp.changeWorkingDirectory(String.join("/", pathList));
		if (!ftp.printWorkingDirectory().equals(String.join("/", pathList))) {
			if (!ftp.makeDirectory(String.join("/", pathList))) {
				throw new RuntimeException("Failed to create directory");
			}
		}
		ftp.changeWorkingDirectory("/");
		InputStream in = new ByteArrayInputStream(byteArray);
		if (!(append ? ftp.appendFile(fname, in) : ftp.storeFile(fname, in))) {
			throw new RuntimeException("Failed to Write File");
		}
		// Returns server:port followed by "/" and the full remote path.
		return _server + ":" + _port + "/" + getFtpPath(filename);
	}

	/**
	 * This method is used to check the path given is file or not
	 * @param path
	 * @return verifies the ftp path given is proper or not
	 * @throws IOException
	 */
	public boolean isFile(String path) throws IOException {
		// MLST gives null when the server reports no such entry, and that counts as not a file.
		FTPFile ftpFile = ftp.mlistFile(getFtpPath(path));
		return ftpFile != null && ftpFile.isFile();
	}

	/**
	 * This method is used to delete a file from remote
	 * @param filename
	 * @return Returns true, if the file was deleted
	 * @throws Exception
	 */
	public boolean deleteFile(String filename) throws Exception {
		return ftp.deleteFile(getFtpPath(filename));
	}

	public List<FileDetails> getFileDetails(String filepath) throws IOException {
		// Directories are included here, unlike in the pattern listing.
		FTPFile[] ftpFiles = ftp.listFiles(getFtpPath(filepath));
		List<FileDetails> fileDetailsList = new ArrayList<FileDetails>();
		for (FTPFile ftpFile : ftpFiles) {
			FileDetails fileDetails = new FileDetails();
			fileDetails.setFileName(ftpFile.getName());
			fileDetails.setLastModifiedAt(ftpFile.getTimestamp().getTime());
			fileDetailsList.add(fileDetails);
		}
		return fileDetailsList;
	}
	
	/**
	 * This method is used to copy remote file from particular position
	 * @param filename
	 * @param position - starts particular position
	 * @return copied bytes, or null when there are none
	 * @throws IOException
	 */
	public byte[] incrementalByte(String filename,int position) throws IOException {
		// The restart offset applies to the next retrieval, so it is set just before copyFileByte.
		// Empty data is returned as null.
		ftp.setRestartOffset(position);
		byte[] data = copyFileByte(filename);
		return data.length > 0 ? data : null;
	}

}
