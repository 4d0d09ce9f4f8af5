package zalveto.utility.filetransfer;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import jcifs.smb.SmbException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Local filesystem implementation. Paths are _path + File.separator + name, and the reply fields
 * only mimic FTP reply codes.
 */
public class LocalCopy implements RemoteFileTransfer {

	private String _path;
	/**
	 * Zero until login is called.
	 */
	private int replyCode;
	private String replyStatus;

	/**
	 * server is not used.
	 */
	LocalCopy(String server, String path) {
		this._path = path;
	}
	
	/**
	 * This method is used to connect with localhost
	 * @return login Status boolean
	 * @throws IOException
	 */
	public boolean login() throws IOException {
		// Always succeeds and records FTP reply 230, so reply checks behave as they would after an
		// FTP login.
		replyCode = FTPReply.USER_LOGGED_IN;
		replyStatus = "230 User logged in";
		return true;
	}

	/**
	 * This method is used to logout
	 * @throws IOException
	 */
	public void logout() throws IOException {
		replyCode = FTPReply.CLOSING_DATA_CONNECTION;
		replyStatus = "226 Transfer complete";
	}

	/**
	 * This method is used to get reply status
	 * @return reply status in int
	 */
	public int getReplyStatusCode() {
		return replyCode;
	}

	/**
	 * This method is used to get reply status
	 * @return reply status String
	 */
	public String getReplyStatusString() {
		return replyStatus;
	}

	/**
	 * This method is used to list files of particular directory
	 * @param directoryPath
	 * @return Files of particular directory
	 */
	public String[] getFilesFromDirectory(String directoryPath) throws Exception {
		// File.list returns null when the path is not a readable directory.
		return new File(constructLocalPath(directoryPath)).list();
	}
	
	/**
	 * This method is used to list files of particular directory
	 * @param directoryPath
	 * @param filePattern
	 * @return Files of particular directory
	 */
	public String[] getFilesFromDirectory(String directoryPath, String filePattern) throws Exception {
		FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
				return (file.isFile() && file.getName().toLowerCase()
						.matches(filePattern.toLowerCase().replace(".", "\\.").replace("?", ".").replace("*", ".*?")));
			}
		};
		File[] files = new File(constructLocalPath(directoryPath)).listFiles(filter);
		// listFiles gives null for a missing directory, and an empty list keeps the sort and the
		// return working.
		List<File> listFile = files == null ? new ArrayList<File>() : Arrays.asList(files);
		// Equal times compare as 0. Reversing the ascending lastModified order lists the newest
		// file first.
		Collections.sort(listFile, new Comparator<File>() {
			public int compare(File file1,File file2) {
				int answer=1;
				if (file1.lastModified() == file2.lastModified()) {
					answer = 0;
				} else if (file1.lastModified() > file2.lastModified()) {
					answer = 1;
				}else {
					answer = -1;
				}
				return answer;
			}
		}.reversed());
		List<String> data = listFile.stream().map(e -> e.getName()).collect(Collectors.toList());
		return data.toArray(new String[data.size()]);
	}

	/**
	 * This method is used to open a local file as InputStream
	 * @param fileName
	 * @return copied file as InputStream
	 * @throws IOException
	 */
	public InputStream copyInputStream(String fileName) throws IOException {
		File initialFile = new File(constructLocalPath(fileName));
		return new FileInputStream(initialFile);
	}

	/**
	 * This method is used to copy files from remote to local as byte array
	 * @param fileName
	 * @return copied file as a byte array
	 * @throws IOException
	 */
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

	/**
	 * This method is used to check the status of file
	 * @param filename
	 * @return Returns true, if file is available
	 */
	public boolean checkFileStatus(String filename) throws Exception {
		// True for directories as well as files.
		return new File(constructLocalPath(filename)).exists();
	}	

	/**
	 * This method is used to paste file to local from remote
	 * @param filename
	 * @param byteArray
	 * @return Returns the local path of copied file
	 * @throws Exception
	 */
	public String pasteFileByte(String filename, byte[] byteArray) throws Exception {
		return pasteFileByte(filename, byteArray, false);
	}

	/**
	 * This method is used to prepare local path for file copy
	 * @param fileName
	 * @return construct file path
	 */
	private String constructLocalPath(String fileName) {
		// For example, base "/srv" and "in/a.txt" give "/srv/in/a.txt" on Unix.
		return _path + File.separator + fileName;
	}

	/**
	 * This method is used to create a directory if it is not available
	 * @param path
	 * @return Return Status of mkDir
	 * @throws SmbException
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public boolean mkDir(String path) throws SmbException, MalformedURLException, IOException {
		File fileDirectoryPath = new File(constructLocalPath(path));
		if (!fileDirectoryPath.exists()) {
			// mkdirs creates every missing level of the path.
			fileDirectoryPath.mkdirs();
		}
		return true;
	}

	/**
	 * This method is used to paste file from remote to local
	 * @param filename
	 * @param byteArray
	 * @param append
	 * @return Returns the pasted file path in String
	 * @throws Exception
	 */
	public String pasteFileByte(String filename, byte[] byteArray, boolean append) throws Exception {
		// The parent comes from filename alone, so "in/a.txt" gives "in". With no "/", the parent
		// is the base directory itself.
		String[] pathList = filename.split("/");
		//Already a new array is constructing inside remove Element method
		pathList = ArrayUtils.removeElement(pathList, pathList[pathList.length - 1]);
		File fileDirectoryPath = new File(constructLocalPath(String.join("/", pathList)));
		if (!fileDirectoryPath.exists()) {
			// mkdir creates only the last level, but writeByteArrayToFile creates any missing
			// parent directories itself.
			fileDirectoryPath.mkdir();
			}

		FileUtils.writeByteArrayToFile(new File(constructLocalPath(filename)), byteArray, append);
		return constructLocalPath(filename);
	}

	/**
	 * This method is used to verify the input path given is a file or not
	 * @param path
	 * @return status of isFile
	 */
	public boolean isFile(String path) {
		return new File(constructLocalPath(path)).isFile();
	}

	/**
	 * This method is used to delete file from local
	 * @param fileName
	 * @return Returns the delete Status of file
	 * @throws Exception
	 */
	public boolean deleteFile(String fileName) throws Exception {
		// Splitting on "/" and rejoining drops trailing separators, so "in/old/" resolves to
		// "in/old".
		String[] pathList = fileName.split("/");
		File fileDirectoryPath = new File(constructLocalPath(String.join("/", pathList)));
		if (fileDirectoryPath.exists()) {
			// delete removes a file or an empty directory. A missing path returns false.
			return fileDirectoryPath.delete();
		}
		return false;
	}

	/**
	 * This method is used to get each file details like file name and last modified date & time
	 * @param filePath
	 * @return Returns list of FileDetails class objects
	 */
	public List<FileDetails> getFileDetails(String filePath) {
		File file = new File(constructLocalPath(filePath));
		List<FileDetails> fileDetailsList = new ArrayList<FileDetails>();
		// A path that is not a directory gives an empty list, and subdirectories are skipped.
		if(file.isDirectory()) {
			for (File fileIterator : file.listFiles()) {
				if (fileIterator.isFile()) {
					FileDetails fileDetails = new FileDetails();
					fileDetails.setFileName(fileIterator.getName());
					fileDetails.setLastModifiedAt(new Date(fileIterator.lastModified()));
					fileDetailsList.add(fileDetails);
				}
			}	
		}
		return fileDetailsList;
	}

	/**
	 * This method is used to copy remote file from particular position  to local
	 * @param filename
	 * @param position - starts particular position
	 * @return copied file as a byte array
	 * @throws IOException
	 */
	public byte[] incrementalByte(String filename, int position) throws IOException {
		byte[] data = null;
		RandomAccessFile random=null;
		File file=null;
		try {
		 file = new File(constructLocalPath(filename));
		 // A missing file throws FileNotFoundException here.
		 random = new RandomAccessFile(file,"r");
		 random.seek(position);
		// Example: reading a 100-byte file from position 40 yields 60 bytes. A position at or past
		// the end leaves data null.
		int length = (int) (random.length() - position);
		if(length > 0) {
		data = new byte[length];
		random.readFully(data);
		}
		}
		 finally {
				if (random != null) {
					random.close();
				}
		 }
		return data;
	}
}
