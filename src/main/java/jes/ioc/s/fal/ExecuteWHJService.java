/*
 * Spring service with a receipt-check entry point for a system id and its data packages, whose
 * body is empty, and a private helper that unpacks every zip entry into a folder named after the
 * archive under a target directory.
 */
package jes.ioc.s.fal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import jes.ioc.entity.fal.T3rDataPackage;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExecuteWHJService {
	private static final Logger logger = Logger.getLogger(ExecuteWHJService.class);
	
	@Autowired
	private ReportInstManageService instManageService;
	@Autowired
	private MtsSettingService mtsSettingService;
	
	/**
	 * 回执校验
	 * @param ssId
	 * @param tdps
	 */
	public void checkReport(String ssId,T3rDataPackage[] tdps){
		
	}
	
	/**
	 * 解压zip文件
	 * @param file
	 * @param destDir
	 * @throws IOException
	 */
	private void unZipFiles(File file, String destDir) throws IOException {
		File destDirFile = new File(destDir);
		if (!destDirFile.exists()) {destDirFile.mkdirs();}
		ZipFile zipFile = new ZipFile(file);
		InputStream inputStream;
		String filename = file.getName();
		// Keeps the archive name up to its first dot, so a.b.zip unpacks into destDir/a/. A name
		// with no dot makes substring throw StringIndexOutOfBoundsException.
		filename = filename.substring(0, filename.indexOf("."));
		destDir = destDir + "/" + filename + "/";
		filename = null;
		//遍历ZIP包中所有文件
		Enumeration enumeration = zipFile.getEntries();
		while (enumeration.hasMoreElements()) {
			ZipEntry entry = (ZipEntry)enumeration.nextElement();
			filename = entry.getName();
			inputStream = zipFile.getInputStream(entry);
			// Each entry name is appended to the per-archive folder, with every asterisk turned
			// into a slash.
			filename = (destDir + filename).replaceAll("\\*", "/");
			//跳过解压路径超出目标目录的条目
			if (!new File(filename).getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
				inputStream.close();
				continue;
			}
			// Creates the entry's parent folders, taken as everything before the last slash,
			// before the file is opened for writing.
			File currentFile = new File(filename.substring(0, filename.lastIndexOf('/')));
			if (!currentFile.exists()) {
				currentFile.mkdirs();
			}
			// No file is written for an entry whose path already exists as a directory.
			if(new File(filename).isDirectory()) {
				inputStream.close();
				continue;
			}
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(filename);
				byte[] buffer = new byte[1024];
				int readLength = 0;
				while((readLength = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, readLength);
				}
			} finally {
				// Both streams of the entry are closed whether or not the copy succeeds.
				inputStream.close();
				if (outputStream != null) outputStream.close();
			}
		}
		zipFile.close();
	}
}
