/*
 * Small file helpers: read a whole reader into one string, delete files or folder trees, and
 * overwrite a text file as UTF-8. Each method handles its own IO errors, printing or ignoring them
 * instead of throwing.
 */
package moyu.device;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Line separators are dropped, so "a\nb" comes back as "ab". A read error keeps whatever was
	 * collected so far, and the reader is always closed.
	 */
	public static String readAll(BufferedReader br) {
		String sb="";
		try {
			String line;
			try {
				while ((line = br.readLine()) != null) {
					sb= sb + line;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				// do nothing
			}
		}
		return sb;
	}
	
	// 递归方式 删除文件或文件夹
	public static void deleteRecursively(File temp, Boolean deletaFolder) { 
		// Each file is renamed to its path plus the current millisecond time before deletion, so
		// the name it had becomes free at once. A directory is left alone when deletaFolder is
		// false.
		if (temp.isFile()) {
			File bak=new File(temp.getAbsolutePath() + System.currentTimeMillis());
			temp.renameTo(bak);
			bak.delete();
		} else if (temp.isDirectory() && deletaFolder) {
			// listFiles returns null on an IO error; that case and the empty case both fall
			// through to deleting the directory itself.
			File[] fileList = temp.listFiles(); 
			if (fileList != null && fileList.length != 0) { 
				for (File file : fileList) {
					// Children are deleted first, because the directory can only be deleted once
					// it is empty.
					deleteRecursively(file, deletaFolder);
				}
				File bak=new File(temp.getAbsolutePath() + System.currentTimeMillis());
				temp.renameTo(bak);
				bak.delete();
			} else {
				File bak=new File(temp.getAbsolutePath() + System.currentTimeMillis());
				temp.renameTo(bak);
				bak.delete();
			}
		}
	}

	/**
	 * Replaces any existing content with the UTF-8 bytes of value, creating parent folders and the
	 * file first when the file does not exist.
	 */
	public static void writeText(String value,String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
					out.write(value.getBytes("UTF-8"));
				}
			} else {
				try {
					// For a bare file name getParentFile returns null, and the resulting exception
					// is ignored so creation still proceeds.
					file.getParentFile().mkdirs();
				} catch (Exception e1) { }
				file.createNewFile();
				try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
					out.write(value.getBytes("UTF-8"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
