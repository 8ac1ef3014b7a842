/*
 * Copies in 8 KB chunks until read returns -1, keeping the count in a long so totals past 2 GB do
 * not overflow.
 */
package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class IOUtil {

	/** 把输入流全部复制到输出流（不关闭流），返回字节数 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long count = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			count += n;
		}
		return count;
	}
}
