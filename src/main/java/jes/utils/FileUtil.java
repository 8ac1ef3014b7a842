/*
 * Creates a directory and its parents, or confirms that the directory already exists.
 */
package jes.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/** 创建目录（含上级目录），已存在同名文件或创建失败时抛IOException */
	public static void forceMkdir(File dir) throws IOException {
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				throw new IOException("已存在同名文件，不能创建目录：" + dir);
			}
		} else if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("创建目录失败：" + dir);
		}
	}
}
