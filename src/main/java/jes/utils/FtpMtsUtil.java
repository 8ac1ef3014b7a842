/*
 * Wraps one FTPClient that connect() creates and every other method shares, so connect() must
 * return true before any transfer, and disconnect() logs out and closes it. Server refusals, which
 * FTPClient reports as false returns, become IOExceptions carrying the server's reply text. A
 * directory's existence is tested by changing into it and back, and the level-by-level creation
 * before uploads relies on that test.
 */
package jes.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * MTS文件交换服务器的FTP客户端（MtsSetting.conntype为"0"时使用）。
 * connmodule为传输模式："1" 主动模式(PORT)，其余（"0"、空）被动模式(PASV)。
 * 远程路径可为绝对路径，或相对于登录后的主目录；文件均以二进制方式传输。
 */
public class FtpMtsUtil {
	private static Logger logger = Logger.getLogger(FtpMtsUtil.class.getName());

	private static final String TOKEN_FILE_NAME = "Token.lock";
	private static final String ACTIVE_MODE = "1";

	private String host;
	private int port;
	private String username;
	private String password;
	private String connmodule;

	private FTPClient ftpClient = null;

	public FtpMtsUtil(String host, int port, String username, String password, String connmodule) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.connmodule = connmodule;
	}

	/**
	 * 连接并登录；服务器拒绝连接或登录时返回false，无法连到服务器时抛出异常。
	 */
	public boolean connect() throws Exception {
		ftpClient = new FTPClient();
		ftpClient.connect(host, port);
		// connect() only opens the control connection, and the greeting's reply code shows whether
		// the server accepted it; after a false return the client may still be connected, and
		// disconnect() then closes it.
		if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			logger.error("FTP服务器拒绝连接：" + ftpClient.getReplyString());
			return false;
		}
		if (!ftpClient.login(username, password)) {
			logger.error("FTP登录失败：" + ftpClient.getReplyString());
			return false;
		}
		// Binary type and the data-connection mode are set after login; any connmodule other than
		// "1", null included, gives passive mode.
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		if (ACTIVE_MODE.equals(connmodule)) {
			ftpClient.enterLocalActiveMode();
		} else {
			ftpClient.enterLocalPassiveMode();
		}
		return true;
	}

	/**
	 * 退出并断开；未连接或已断开时不做任何事。
	 */
	public void disconnect() throws Exception {
		if (ftpClient == null || !ftpClient.isConnected()) {
			return;
		}
		try {
			// finally closes the socket even when logout throws.
			ftpClient.logout();
		} finally {
			ftpClient.disconnect();
		}
	}

	/**
	 * 远程目录下是否存在令牌文件Token.lock（目录不存在时为false）
	 */
	public boolean isHaveTokenlock(String directory) throws Exception {
		for (FTPFile file : ftpClient.listFiles(directory)) {
			if (TOKEN_FILE_NAME.equals(file.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 上传本地令牌文件到远程目录
	 */
	public void uploadTokenlock(String directory, String tokenpath) throws Exception {
		uploadFtpFile(Collections.singletonList(tokenpath), directory);
	}

	public void deleteFtpFile(List<String> listFile) throws Exception {
		for (String path : listFile) {
			// Deletion stops at the first file that fails, and files deleted before it stay
			// deleted.
			if (!ftpClient.deleteFile(path)) {
				throw new IOException("删除远程文件失败：" + path + "，" + ftpClient.getReplyString());
			}
		}
	}

	/**
	 * 下载远程目录下的文件到本地目录，返回本地文件路径；远程目录不存在时抛出异常。
	 */
	public List<String> downloadFtpFile(String directory, String localDir) throws Exception {
		if (!isDirectory(directory)) {
			throw new FileNotFoundException("远程目录不存在：" + directory);
		}
		List<String> localFiles = new ArrayList<String>();
		for (FTPFile file : ftpClient.listFiles(directory)) {
			// isFile skips directories and links, so only one directory level is downloaded.
			if (!file.isFile()) {
				continue;
			}
			File local = new File(localDir, file.getName());
			// The local file is created or truncated before the transfer starts, and finally
			// closes it whether or not retrieveFile succeeds.
			OutputStream out = new FileOutputStream(local);
			try {
				if (!ftpClient.retrieveFile(directory + "/" + file.getName(), out)) {
					throw new IOException("下载文件失败：" + directory + "/" + file.getName() + "，" + ftpClient.getReplyString());
				}
			} finally {
				out.close();
			}
			localFiles.add(local.getPath());
		}
		return localFiles;
	}

	/**
	 * 下载整个远程目录；与SFTP一侧（MtsUtil对两种下载都调用downloadSftpFile）一致，即目录下的全部文件。
	 */
	public List<String> downloadFtpAllFile(String directory, String localDir) throws Exception {
		return downloadFtpFile(directory, localDir);
	}

	/**
	 * 远程路径（目录或文件）是否存在
	 */
	public boolean hasFile(String directory) {
		try {
			// A directory counts when it can be entered, a file when listFiles on its path returns
			// an entry; an IOException from either is logged and gives false.
			return isDirectory(directory) || ftpClient.listFiles(directory).length > 0;
		} catch (IOException e) {
			logger.error("查询远程路径失败：" + directory, e);
			return false;
		}
	}

	/**
	 * 上传本地文件到远程目录，远程目录不存在时逐级创建
	 */
	public void uploadFtpFile(List<String> listFile, String uploadDir) throws Exception {
		makeDirectories(uploadDir);
		for (String path : listFile) {
			File local = new File(path);
			InputStream in = new FileInputStream(local);
			try {
				// The remote name is the local base name inside uploadDir, e.g. "/tmp/a.txt"
				// uploaded to "in" becomes "in/a.txt".
				if (!ftpClient.storeFile(uploadDir + "/" + local.getName(), in)) {
					throw new IOException("上传文件失败：" + path + "，" + ftpClient.getReplyString());
				}
			} finally {
				in.close();
			}
		}
	}

	private void makeDirectories(String directory) throws IOException {
		// When the whole path already exists, no makeDirectory calls are made.
		if (isDirectory(directory)) {
			return;
		}
		StringBuilder path = new StringBuilder(directory.startsWith("/") ? "/" : "");
		for (String part : directory.split("/")) {
			if (part.length() > 0) {
				path.append(part);
				// 已存在的上级目录创建失败，忽略；最后统一检查
				ftpClient.makeDirectory(path.toString());
				path.append("/");
			}
		}
		if (!isDirectory(directory)) {
			throw new IOException("创建远程目录失败：" + directory + "，" + ftpClient.getReplyString());
		}
	}

	/**
	 * 切换到该目录判断其是否存在，随后回到原工作目录，使相对路径保持不变
	 */
	private boolean isDirectory(String directory) throws IOException {
		String workingDirectory = ftpClient.printWorkingDirectory();
		// A failed change leaves the server's working directory as it was, so there is nothing to
		// restore.
		if (!ftpClient.changeWorkingDirectory(directory)) {
			return false;
		}
		ftpClient.changeWorkingDirectory(workingDirectory);
		return true;
	}
}
