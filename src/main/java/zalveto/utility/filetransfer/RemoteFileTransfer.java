/*
 * Gives FTP, SFTP and local-disk transfer one contract, where every file name is joined onto a
 * base path fixed at construction. FtpCopy and SftpCopy must have login() called before any file
 * operation, and logout() afterwards; LocalCopy only records reply values in them.
 */
package zalveto.utility.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface RemoteFileTransfer {

	public boolean login() throws Exception;

	public void logout() throws Exception;

	public int getReplyStatusCode();

	public String getReplyStatusString();

	public String[] getFilesFromDirectory(String directoryPath) throws Exception;
	
	/**
	 * Matches names case-insensitively with * and ? wildcards, and returns them newest first.
	 */
	public String[] getFilesFromDirectory(String directoryPath, String filePattern) throws Exception;

	public byte[] copyFileByte(String fileName) throws Exception;

	public InputStream copyInputStream(String fileName) throws Exception;

	public boolean checkFileStatus(String filename) throws Exception;

	public String pasteFileByte(String filename, byte[] byteArray) throws Exception;

	public String pasteFileByte(String filename, byte[] byteArray, boolean append) throws Exception;

	public boolean mkDir(String path) throws Exception;

	public boolean isFile(String path) throws Exception;
	
	public boolean deleteFile(String filename) throws Exception;

	public List<?> getFileDetails(String filepath) throws Exception;
	
	/**
	 * Returns bytes from position to the end of the file, or null when there are none.
	 */
	public byte[] incrementalByte(String filename,int position) throws IOException;

}
