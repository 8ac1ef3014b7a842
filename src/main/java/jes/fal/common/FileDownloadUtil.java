/*
 * Streams a server-side file to an HTTP response as an attachment. The headers are set from the
 * file's size and the given name, the bytes are copied in 2048-byte chunks, and both streams are
 * closed in finally.
 */
package jes.fal.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 功能：下载文件工具类
 */
public class FileDownloadUtil {

	private static final Logger logger = Logger
			.getLogger(FileDownloadUtil.class);

	/**
	 * 功能：下载文件
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 * @param fileName 下载文件
	 * @param path 服务器路径
	 * @return 是否下载成功  true：成功；false：失败
	 * @throws Exception
	 */
	public boolean downloadFile(HttpServletRequest req,
			HttpServletResponse resp, String fileName, String path)
			throws Exception {
		boolean isSuccess = false;
		String filePath = path;
		File file = new File(filePath);
		// File.length gives 0 for a missing file, so the headers are already set when opening the
		// FileInputStream throws FileNotFoundException.
		long contentLength = file.length();
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			// 设置response头信息
			resp.setContentType("application/bin");
			resp.setHeader("Content-disposition", "attachment; filename="
					+ fileName);
			resp.setHeader("Content-Length", String.valueOf(contentLength));

			// 开始向网络传输文件流
			bis = new BufferedInputStream(new FileInputStream(filePath));
			bos = new BufferedOutputStream(resp.getOutputStream());
			byte[] buff = new byte[2048];
			int bytesRead;
			// read returns -1 at end of stream, and each pass writes only bytesRead bytes, so a
			// short last chunk is copied exactly.
			while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
				bos.write(buff, 0, bytesRead);
			}
			resp.flushBuffer();
			// This is reached only after copying and flushing finish; each caught exception is
			// logged and rethrown, so failures reach the caller as exceptions.
			isSuccess = true;
		} catch (UnsupportedEncodingException ee) {
			logger.error("", ee);
			throw ee;

		} catch (FileNotFoundException e) {
			logger.error("", e);
			throw e;

		} catch (IOException e) {
			logger.error("", e);
			throw e;

		} finally {
			try {
				if (null != bis)
					bis.close();
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				logger.error("", e);
				throw e;
			}
		}
		return isSuccess;
	}
}
