/*
 * Wraps one JSch session and one SFTP channel that connect() creates and every other method
 * shares, so connect() must succeed first and disconnect() releases both. The token methods check
 * for or upload Token.lock in a remote directory, and the file methods list, download, upload and
 * delete plain files, with uploads first creating missing remote directories level by level. A "no
 * such file" error becomes false where a missing path is an expected answer and is rethrown
 * elsewhere.
 */
package jes.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * MTS文件交换服务器的SFTP客户端（MtsSetting.conntype为"1"时使用），用户名密码登录，不校验主机公钥。
 * 远程路径可为绝对路径，或相对于登录后的主目录。
 */
public class SftpMtsTools {
	private static Logger logger = Logger.getLogger(SftpMtsTools.class.getName());

	private static final String TOKEN_FILE_NAME = "Token.lock";

	private String host;
	private int port;
	private String username;
	private String password;

	private Session session = null;
	private ChannelSftp sftp = null;

	public SftpMtsTools(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	/**
	 * 建立会话并打开sftp通道；无法连接或认证失败时抛出异常。
	 */
	public boolean connect() throws Exception {
		session = new JSch().getSession(username, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
		logger.debug("SFTP已连接：" + host + ":" + port);
		// Any failure before this point throws rather than returning false.
		return sftp.isConnected();
	}

	public void disconnect() throws Exception {
		// The null checks let disconnect run after a connect that failed partway or never ran.
		if (sftp != null) {
			sftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}

	/**
	 * 远程目录下是否存在令牌文件Token.lock（目录不存在时为false，与FTP一侧一致）
	 */
	public boolean isHaveTokenlock(String directory) throws Exception {
		Vector<LsEntry> entries;
		try {
			entries = sftp.ls(directory);
		} catch (SftpException e) {
			// Only SSH_FX_NO_SUCH_FILE counts as "no token"; permission and other errors are
			// rethrown.
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				return false;
			}
			throw e;
		}
		for (LsEntry entry : entries) {
			if (TOKEN_FILE_NAME.equals(entry.getFilename())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 上传本地令牌文件到远程目录
	 */
	public void uploadTokenlock(String directory, String tokenpath) throws Exception {
		uploadSftpFile(Collections.singletonList(tokenpath), directory);
	}

	public void deleteSftpFile(List<String> listFile) throws Exception {
		for (String path : listFile) {
			sftp.rm(path);
		}
	}

	/**
	 * 下载远程目录下的文件到本地目录，返回本地文件路径；远程目录不存在时抛出异常。
	 */
	public List<String> downloadSftpFile(String directory, String localDir) throws Exception {
		List<String> localFiles = new ArrayList<String>();
		Vector<LsEntry> entries = sftp.ls(directory);
		for (LsEntry entry : entries) {
			// ls also lists "." and "..", which are directories and are skipped here along with
			// real subdirectories, so only one level is downloaded.
			if (entry.getAttrs().isDir()) {
				continue;
			}
			File local = new File(localDir, entry.getFilename());
			sftp.get(directory + "/" + entry.getFilename(), local.getPath());
			localFiles.add(local.getPath());
		}
		return localFiles;
	}

	/**
	 * 远程路径（目录或文件）是否存在
	 */
	public boolean hasFile(String directory) {
		try {
			sftp.stat(directory);
			return true;
		} catch (SftpException e) {
			// Missing paths return false quietly; other errors are logged and also return false.
			if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				logger.error("查询远程路径失败：" + directory, e);
			}
			return false;
		}
	}

	/**
	 * 上传本地文件到远程目录，远程目录不存在时逐级创建
	 */
	public void uploadSftpFile(List<String> listFile, String uploadDir) throws Exception {
		makeDirectories(uploadDir);
		for (String path : listFile) {
			File local = new File(path);
			sftp.put(local.getPath(), uploadDir + "/" + local.getName());
		}
	}

	private void makeDirectories(String directory) throws SftpException {
		// Walks the path one segment at a time, keeping a leading "/" for absolute paths: "a/b"
		// stats "a" and then "a/b", creating each missing level, and empty segments from "//" or a
		// trailing "/" are skipped.
		StringBuilder path = new StringBuilder(directory.startsWith("/") ? "/" : "");
		for (String part : directory.split("/")) {
			if (part.length() > 0) {
				path.append(part);
				try {
					sftp.stat(path.toString());
				} catch (SftpException e) {
					if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
						throw e;
					}
					sftp.mkdir(path.toString());
				}
				path.append("/");
			}
		}
	}
}
