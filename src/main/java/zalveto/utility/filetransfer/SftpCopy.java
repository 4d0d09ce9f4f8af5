package zalveto.utility.filetransfer;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * SFTP over JSch. login must succeed before any other call, because every operation uses
 * channelSftp.
 */
public class SftpCopy implements RemoteFileTransfer {

	
	JSch jsch = new JSch();
	Session session = null;

	Channel channel = null;  
	ChannelSftp channelSftp = null;

	private int _port;
	private String _server;
	private String _username;
	private String _password;
	private boolean _mode;
	private String _filePath;
	private String _ppkFilePath;

	SftpCopy(String server, int port, String username, String password, boolean mode, String path,
			String ppkFilePath) {
		this._port = port;
		this._server = server;
		this._username = username;
		this._password = password;
		this._mode = mode;
		this._filePath = path;
		this._ppkFilePath = ppkFilePath;
	}
	
	public boolean login() throws SocketException, IOException, JSchException, SftpException {
		// The known_hosts file is loaded only when it exists.
		File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
		if (knownHosts.isFile()) {
			jsch.setKnownHosts(knownHosts.getPath());
		}
		// A blank key path means password authentication. Otherwise the key is added before the
		// session is created.
		if(StringUtils.isBlank(_ppkFilePath)) {
		session = jsch.getSession(_username, _server, _port);
		session.setPassword(_password);
		}
		else {
		jsch.addIdentity(_ppkFilePath);
		session = jsch.getSession(_username, _server, _port);
		}
		Properties config = new Properties();
		// Authentication methods are tried in this order.
		config.put("PreferredAuthentications",
				"publickey,keyboard-interactive,password");
		session.setConfig(config);
		session.connect();
        channel = session.openChannel("sftp");
        channel.connect();
        channelSftp  = (ChannelSftp)channel; 
        channelSftp.cd("/");
        return true;
	}

	public void logout() throws IOException {
		// The channel runs over the session, so the channel is closed first.
		if(channelSftp != null && channelSftp.isConnected())
			channelSftp.disconnect();
		if(session != null && session.isConnected())
			session.disconnect();
	}

	/**
	 * This method is not implemented here, So return 0
	 * @return 0
	 */
	public int getReplyStatusCode() {
		return 0;
	}

	/**
	 * This method is not implemented here, So return null
	 * @return null
	 */
	public String getReplyStatusString() {
		return null;
	}

	/**
	 * This method is used to list all the files of particular directory
	 * @param directoryPath
	 * @return Files of particular directory
	 */
	public String[] getFilesFromDirectory(String directoryPath) throws Exception {
		// ls returns "." and ".." entries, which are dropped here. Subdirectories stay in the
		// list.
		Vector<LsEntry> vector = channelSftp.ls(getSftpPath(directoryPath));
		List<String> data = vector.stream().filter(f -> (!"..".equals(f.getFilename()) && !".".equals(f.getFilename())))
				.map(m -> m.getFilename()).collect(Collectors.toList());
		return data.toArray(new String[data.size()]);
	}
	
	/**
	 * This method is used to list all the files of particular directory
	 * @param directoryPath
	 * @param filePattern
	 * @return Files of particular directory
	 * @throws IOException
	 */
	public String[] getFilesFromDirectory(String directoryPath,String filePattern) throws Exception {
		Vector<LsEntry> vector = channelSftp.ls(getSftpPath(directoryPath));
		List<LsEntry> listFileData= vector.stream()
				.filter(f -> (!"..".equals(f.getFilename()) && !".".equals(f.getFilename()) &&  f.getFilename().toLowerCase().matches(filePattern.toLowerCase().replace(".", "\\.").replace("?", ".").replace("*", ".*?")) ))
				.collect(Collectors.toList());
		// MTime is in whole seconds, so files changed within the same second compare equal.
		// Reversing the order puts the newest first.
		Collections.sort(listFileData, new Comparator<LsEntry>() {
			public int compare(LsEntry file1,LsEntry file2) {
				int answer=1;
				if (file1.getAttrs().getMTime() == file2.getAttrs().getMTime()) {
					answer = 0;
				} else if (file1.getAttrs().getMTime() > file2.getAttrs().getMTime()) {
					answer = 1;
				}else {
					answer = -1;
				}
				return answer;
			}
		}.reversed());
		List<String> data = listFileData.stream().map(e -> e.getFilename()).collect(Collectors.toList());
		return data.toArray(new String[data.size()]);
	}
	
	/**
	 * This method is used to copy a remote file as a array of bytes
	 * @param sftpFileToCopy
	 * @return copied remote file as a byte array
	 * @throws IOException
	 * @throws SftpException
	 */
	public byte[] copyFileByte(String sftpFileToCopy) throws IOException, SftpException {
		InputStream in = null;
		byte[] bytes = null;
		try {
			in = copyInputStream(sftpFileToCopy);
			bytes = IOUtils.toByteArray(in);
		} catch (Exception e) {
			// Any failure is rethrown unchecked, and close still runs in finally.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return bytes;
	}

	/**
	 * This method is used to copy a remote file as InputStream
	 * @param sftpFileToCopy
	 * @return copied file as InputStream
	 * @throws IOException
	 * @throws SftpException
	 */
	public InputStream copyInputStream(String sftpFileToCopy) throws IOException, SftpException {
		// The caller owns the returned stream and must close it.
		return channelSftp.get(getSftpPath(sftpFileToCopy));
	}


	/**
	 * This method is used to check the status of the File
	 * @param filename
	 * @return Returns true, if file is available
	 * @throws Exception
	 */
	public boolean checkFileStatus(String filename) throws Exception {
		try {
			SftpATTRS attrs =  channelSftp.stat(getSftpPath(filename));
			// Entries that are neither directories nor regular files count as absent.
			return attrs.isDir() || attrs.isReg();
		} catch (SftpException e) {
			// Only a missing path maps to false, and other errors propagate.
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				return false;
			}
			throw e;
		}
	}

	/**
	 * This method is used to paste file to remote from local
	 * @param filename
	 * @param byteArray
	 * @return null
	 */
	public String pasteFileByte(String filename, byte[] byteArray) throws Exception {
		return pasteFileByte(filename, byteArray, false);
	}

	/**
	 * This method is used to paste file to remote from local
	 * @param filename
	 * @param byteArray
	 * @param append
	 * @return null
	 */
	public String pasteFileByte(String filename, byte[] byteArray, boolean append) throws Exception {
		InputStream inputStream = new ByteArrayInputStream(byteArray);
		if (append) {
			// APPEND adds to an existing file, while the plain put overwrites it.
			channelSftp.put(inputStream, getSftpPath(filename), ChannelSftp.APPEND);
		} else {
			channelSftp.put(inputStream,getSftpPath(filename));
		}
		inputStream.close();
		// Unlike the other transfers, no path is returned.
		return null;
	}

	public boolean mkDir(String path) throws Exception {
		// Creates one level. Any failure surfaces as SftpException, so true means the directory
		// was created.
		channelSftp.mkdir(getSftpPath(path));
		return true;
	}

	private String getSftpPath(String fileName) {
		return _filePath + "/" + fileName;
	}

	public boolean isFile(String path) throws Exception {
		// A missing path throws SftpException instead of returning false.
		SftpATTRS sftpAttribute =  channelSftp.stat(getSftpPath(path));
		return sftpAttribute.isReg();
	}
	
	/**
	 * This method is used to delete a file from remote
	 * @param fileName
	 * @return Returns true, if the file was deleted
	 */
	public boolean deleteFile(String fileName) throws Exception {
		try {
			channelSftp.rm(getSftpPath(fileName));
			return true;
		} catch (SftpException e) {
			// Deleting a missing file returns false instead of throwing.
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				return false;
			}
			throw e;
		}
	}

	/**
	 * This method is used to get file details like file name and last modified date & time
	 * @param filePath
	 * @return Returns list of FileDetails class object
	 * @throws IOException 
	 */
	public List<FileDetails> getFileDetails(String filePath) throws IOException, SftpException {
		Vector<LsEntry> listOfFiles = channelSftp.ls(getSftpPath(filePath));
		List<FileDetails> fileDetailsList = new ArrayList<FileDetails>();
		if(listOfFiles.size() >0) {
		for (LsEntry entry : listOfFiles) {
			// Directories, including "." and "..", are skipped.
			if (!entry.getAttrs().isDir()) {
				FileDetails fileDetails = new FileDetails();
				fileDetails.setFileName(entry.getFilename());
				// MTime is in seconds since the epoch
				fileDetails.setLastModifiedAt(new Date(entry.getAttrs().getMTime() * 1000L));
				fileDetailsList.add(fileDetails);
			}
		}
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
	public byte[] incrementalByte(String filename, int position) throws IOException {
		// Reading starts at the offset. The try-with-resources closes the stream, and
		// SftpException is wrapped to fit the interface's IOException.
		try (InputStream in = channelSftp.get(getSftpPath(filename), null, (long) position)) {
			byte[] data = IOUtils.toByteArray(in);
			// If nothing lies past the offset, null is returned rather than an empty array.
			return data.length > 0 ? data : null;
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}
}
