/*
 * Wraps either an FTP or an SFTP client behind one set of file-transfer calls, chosen by the
 * connection type in an MtsSetting. A type of "0" selects FtpMtsUtil, "1" selects SftpMtsTools,
 * and any other value makes most methods throw. connect must run first, because it creates the
 * client that the later calls use, and disconnect releases that client. It can also write a local
 * token file stamped with the current time.
 */
package jes.fal.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import jes.ioc.entity.fal.MtsSetting;
import jes.tools.SftpMtsTools;
import jes.utils.FtpMtsUtil;

import org.apache.log4j.Logger;

public class MtsUtil {
	private static Logger logger = Logger.getLogger(MtsUtil.class.getName());

	
	private String type;
	private String host;
	private int port;
	private String username;
	private String password;
	private String connmodule;

	private FtpMtsUtil ftpMtsUtil = null;
	private SftpMtsTools sftpMtsTools = null;
	private String FTP_TYPE = "0";
	private String SFTP_TYPE = "1";
	public static final String tokenFileName = "Token.lock";
	
	public MtsUtil(MtsSetting mtsSetting)
	{
		this.type = mtsSetting.getConntype();
		this.host = mtsSetting.getIpaddress();
		// Integer.valueOf throws NumberFormatException for a non-numeric port string, so a bad
		// setting fails here at construction.
		this.port = Integer.valueOf(mtsSetting.getPort());
		this.username =mtsSetting.getConnusername();
		this.password =mtsSetting.getConnpass();
		this.connmodule = mtsSetting.getConnmodule();
	}
	/**
	 * Each call creates a fresh client and returns that client's own connect result.
	 */
	public boolean connect() throws Exception
	{
		if(type.equals(FTP_TYPE))
		{
			ftpMtsUtil = new FtpMtsUtil(host, port, username, password, connmodule);
			return ftpMtsUtil.connect();
		}
		else if(type.equals(SFTP_TYPE))
		{
			sftpMtsTools = new SftpMtsTools(host,port,username,password);
			return sftpMtsTools.connect();
		}
		else
		{
			throw new Exception("mts配置不正确");
		}
		
	}
	
	public void disconnect() throws Exception
	{
		if(type.equals(FTP_TYPE))
		{
			// The check skips the call when connect was never run, since no client exists yet.
			if(ftpMtsUtil !=null)		
				ftpMtsUtil.disconnect();
		}
		else if(type.equals(SFTP_TYPE))
		{
			if(sftpMtsTools !=null)
				sftpMtsTools.disconnect();
		}
		else
		{
			throw new Exception("mts配置不正确");
		}
	}
	
	public boolean isHaveTokenlock(String directory) throws Exception
	{
		if(type.equals(FTP_TYPE))
		{
			// This relies on the client made by connect; before connect the field is null and the
			// call fails with NullPointerException.
			return ftpMtsUtil.isHaveTokenlock(directory);
		}
		else if(type.equals(SFTP_TYPE))
		{
			return sftpMtsTools.isHaveTokenlock(directory);
		}
		else
		{
			throw new Exception("mts配置不正确");
		}
	}
	
	public void uploadTokenlock(String targetPath, String tokenpath) throws Exception
	{
		if(type.equals(FTP_TYPE))
		{
			ftpMtsUtil.uploadTokenlock(targetPath, tokenpath);
		}
		else if(type.equals(SFTP_TYPE))
		{
			sftpMtsTools.uploadTokenlock(targetPath, tokenpath);
		}
		else
		{
			throw new Exception("mts配置不正确");
		}		
	}
	public void deleteFile(List<String> listFile) throws Exception
	{
		if(type.equals(FTP_TYPE))
		{
			ftpMtsUtil.deleteFtpFile(listFile);
		}
		else if(type.equals(SFTP_TYPE))
		{
			sftpMtsTools.deleteSftpFile(listFile);
		}
		else
		{
			throw new Exception("mts配置不正确");
		}	
	}
	
	
	public List<String> downloadFile(String directory, String localDir) throws Exception
	{
		
		if(type.equals(FTP_TYPE))
		{
			return ftpMtsUtil.downloadFtpFile(directory, localDir);
		}
		else if(type.equals(SFTP_TYPE))
		{
			return sftpMtsTools.downloadSftpFile(directory,localDir);
		}
		else
		{
			 throw new Exception("mts配置不正确");
		}

	}
	
	public List<String> downloadAllFile(String directory, String localDir) throws Exception
	{
		
		if(type.equals(FTP_TYPE))
		{
			return ftpMtsUtil.downloadFtpAllFile(directory, localDir);
		}
		else if(type.equals(SFTP_TYPE))
		{
			// For SFTP, both download methods call the same downloadSftpFile, so downloadAllFile
			// behaves like downloadFile there.
			return sftpMtsTools.downloadSftpFile(directory,localDir);
		}
		else
		{
			 throw new Exception("mts配置不正确");
		}

	}
	
	/**
	 * Unlike the other methods, any type other than "1" falls through to the FTP client instead of
	 * throwing.
	 */
	public boolean hasFile(String directory)
	{
		if(type.equals(SFTP_TYPE))
			return sftpMtsTools.hasFile(directory);
		return ftpMtsUtil.hasFile(directory);
	}
	
	public void uploadFile(List<String> listFile, String uploadDir) throws Exception
	{
		if(type.equals(FTP_TYPE))
		{
			ftpMtsUtil.uploadFtpFile(listFile, uploadDir);
		}
		else if(type.equals(SFTP_TYPE))
		{
			 sftpMtsTools.uploadSftpFile(listFile, uploadDir);
		}
		else
		{			
			 throw new Exception("mts配置不正确");
		}
	}
	
	public boolean createTokenFile(File tokenFile)
	{
		boolean isSuccess = false;
		RandomAccessFile raf = null;
		try {
			// createNewFile returns false when the file already exists, yet the timestamp is still
			// written, so the result reports creation and not the write.
			isSuccess = tokenFile.createNewFile();
			raf = new RandomAccessFile(tokenFile, "rw");
			// This writes from offset 0; for example, a clock value of 1234 gives mtsvendor_1234.
			// An existing longer file keeps its bytes past that text, because "rw" mode does not
			// truncate.
			raf.writeBytes("mtsvendor_" + System.currentTimeMillis());
		} catch (IOException e) {
			logger.error("", e);
		}finally{
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				logger.error("", e);
			}
		}
		return isSuccess;
	}

	public static void main(String[] args) {
		
	}

}
