/*
 * Compresses data with zip4j, using Deflate at normal level and optionally 256-bit AES. The static
 * fileToZip turns one byte array into a single-entry archive held in memory. The instance method
 * folderToZip writes the top-level contents of a directory to targetPath/fileName.zip on disk and
 * then deletes that source directory. Both log failures and rethrow them as RuntimeException.
 */
package zalveto.utility.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {
	private static final Logger logger = LoggerFactory.getLogger(ZipUtil.class);

	public static byte[] fileToZip(byte[] byteFile,boolean encrypt,String encryptPassword,String fileName,String zipFileName) {
		ByteArrayInputStream inputByteStream = null;
		ByteArrayOutputStream outputByteStream = null;
		ZipOutputStream outputZipStream = null;
		try{
			outputByteStream = new ByteArrayOutputStream();                
			outputZipStream = new ZipOutputStream(outputByteStream);
			inputByteStream = new ByteArrayInputStream(byteFile); 
			//set compression parameters
			ZipParameters zipParams = new ZipParameters();
			zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			// Encryption is applied only when it is requested and the password is non-null and
			// non-empty; otherwise the entry is written unencrypted, with no error.
			if(encrypt && encryptPassword!=null && !"".equals(encryptPassword)){
				zipParams.setEncryptFiles(true);
	    		zipParams.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
	    		zipParams.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
				zipParams.setPassword(encryptPassword);
			}
			// The entry data comes from the copied stream rather than from a file on disk, and
			// fileName becomes its name inside the archive.
			zipParams.setSourceExternalStream(true);
			zipParams.setFileNameInZip(fileName);	             
			//add file to create a new zip
			outputZipStream.putNextEntry(new File(zipFileName), zipParams);
	       
			//write input to output 
			IOUtils.copy(inputByteStream, outputZipStream);
			// Closing the entry and finishing the stream must both happen before toByteArray, so
			// that the returned bytes form a complete archive.
			outputZipStream.closeEntry();
			outputZipStream.finish();
			return outputByteStream.toByteArray();
		}catch (Exception e) {
			logger.error("Error in fileToZip()- ",e);
			throw new RuntimeException(e.getMessage());
		}finally{
			// close and release resources
			IOUtils.closeQuietly(inputByteStream);
			IOUtils.closeQuietly(outputByteStream);
			IOUtils.closeQuietly(outputZipStream);
		}
	}
	
	/**
	 * Being an instance method, this needs a ZipUtil object, unlike the static fileToZip.
	 */
	public String folderToZip(String sourcePath,String targetPath, String fileName,boolean encrypt,String encryptPassword) throws Exception {
		String filePath=null;
		try{
			// listFiles returns only the direct children, and null when sourcePath is missing or
			// not a directory. That case falls into the warning branch and writes no archive.
			File[] files = new File(sourcePath).listFiles();  
			if (files != null && files.length > 0) {
				ArrayList<File> filesToAdd = new ArrayList<>();
				for (File file : files) {
					filesToAdd.add(file);
				}
				// For example, targetPath "/tmp/out" and fileName "draft" give
				// "/tmp/out/draft.zip".
				filePath = targetPath + File.separator +fileName+".zip";
				//create the folders
				if(!new File(targetPath).exists()){
					// A failed mkdirs is only logged, and the method goes on to create the archive
					// anyway.
					if(new File(targetPath).mkdirs()){
						logger.info("Folder Created Successfully" + filePath + "zip");
					}else{
						logger.warn("Folder Created failed" + filePath + "zip");
					}
				}
				ZipFile zipFile = new ZipFile(filePath);  
				ZipParameters parameters = new ZipParameters();  
				parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);  
				parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
				// Unlike fileToZip, encryption here depends only on the flag, not on the password
				// being non-empty.
				if(encrypt){
					parameters.setEncryptFiles(true);
		    		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
		    		parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
		    		parameters.setPassword(encryptPassword);  
				}
				zipFile.addFiles(filesToAdd, parameters); 
				// The source directory and everything under it is deleted once addFiles has
				// returned.
				if(new File(sourcePath).exists()){
					deleteDirOrFile(new File(sourcePath));
				}
			}
			else{
				logger.warn("No Files found for compressing!!");
			}
		}
		catch (Exception e) {
			logger.error("Error in folderToZip()- ",e);
			throw new RuntimeException("Unable to compress the file for the attachment for the draft code due to "+e.getMessage());
		}
		// The directory is returned here, not the archive path held in filePath; it is also
		// returned when no files were found.
		return targetPath;
	}
	
	/**
	 * Deletes depth first: children go before their parent because File.delete fails on a
	 * non-empty directory, and listFiles returns null for a plain file, which ends the recursion.
	 * Only the result of deleting dir itself is returned; failures below it are ignored.
	 */
	private boolean deleteDirOrFile(File dir){
        File [] allContents = dir.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteDirOrFile(file);
            }
        }
        return dir.delete();
    }
}
