/*
 * Picks a RemoteFileTransfer implementation from a case-insensitive type name ("sftp",
 * "sharedrive", "ftp" or "local"), passing the shared connection settings to it.
 */
package zalveto.utility.filetransfer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTP;

public class RemoteFileTransferFactory {
	
	public static RemoteFileTransfer getRemoteFileTransfer(String remoteType,String remoteFilepathServer,
			int ftpPort, String ftpUsername, String ftpPassword, boolean ftpActiveMode,String ftpBasePath) {
		
		// A null key path makes SftpCopy log in with the password.
		return getRemoteFileTransfer(remoteType,remoteFilepathServer,
				ftpPort, ftpUsername, ftpPassword, ftpActiveMode,ftpBasePath,null);
	}
			
	public static RemoteFileTransfer getRemoteFileTransfer(String remoteType,String remoteFilepathServer,
			int ftpPort, String ftpUsername, String ftpPassword, boolean ftpActiveMode,String ftpBasePath,String ppkFilePath) {

		if ("sftp".equalsIgnoreCase(remoteType)) {
			// A blank key path is passed as null, so SftpCopy uses password login.
			if(StringUtils.isNotBlank(ppkFilePath))
				return new SftpCopy(remoteFilepathServer, ftpPort, ftpUsername,
					ftpPassword, ftpActiveMode, ftpBasePath,ppkFilePath);
			else
				return new SftpCopy(remoteFilepathServer, ftpPort, ftpUsername,
					ftpPassword, ftpActiveMode, ftpBasePath,null);
		} else if ("sharedrive".equalsIgnoreCase(remoteType) && StringUtils.isNotBlank(ftpUsername)) {
			return new SharedriveCopy(remoteFilepathServer, ftpUsername, ftpPassword, ftpBasePath);
		}else if ("sharedrive".equalsIgnoreCase(remoteType) && StringUtils.isBlank(ftpUsername)) {
			// With no username, a share drive is read as a local directory under ftpBasePath.
			return new LocalCopy(remoteFilepathServer, ftpBasePath);
		} else if ("ftp".equalsIgnoreCase(remoteType)) {
			// Port 0 means unset, so it becomes FTP.DEFAULT_PORT, 21.
			if(ftpPort == 0)
				ftpPort = FTP.DEFAULT_PORT;
			return new FtpCopy(remoteFilepathServer, ftpPort,
					ftpUsername, ftpPassword, ftpActiveMode, ftpBasePath);
		} else if ("local".equalsIgnoreCase(remoteType)) {
			return new LocalCopy(remoteFilepathServer, ftpBasePath);
		}
		// An unknown or null type returns null, so callers must check the result.
		return null;
	}

}
