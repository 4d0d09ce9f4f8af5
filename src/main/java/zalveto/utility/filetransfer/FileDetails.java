package zalveto.utility.filetransfer;

import java.util.Date;

/**
 * Name and last modification time of one file, as listed by getFileDetails.
 */
public class FileDetails {

	private String fileName;
	/**
	 * Stays null until set.
	 */
	private Date lastModifiedAt;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Date lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

}
