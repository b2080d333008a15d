/*
 * Reads and writes whole byte arrays on external storage. The three save methods differ only in
 * the target folder: a subfolder under the storage root, a shared public directory, or the app's
 * own external files directory. Each checks the mount state first, returns false when storage is
 * not mounted or the write throws, and closes its stream in finally. loadFileFromSDCard reads a
 * path fully into memory and returns null when the file is missing or cannot be read.
 */
package com.drarano.bb.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardHelper {

    /**
     * 判断SDCard是否存在
     * 
     * @return
     */
	public static boolean isSDCardMounted() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

    /**
     * 获取SD卡根目录路径
     * 
     * @return
     */
	public static String getSDcardPath() {
        String path = null;
		// Returns null when storage is not mounted; the save methods call it only after their own
		// mount check.
		if (isSDCardMounted()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	/**
     * 写文件到SD卡根目录下的指定目录
     * 
     * @param buffer
     * @param dir
     * @param filename
	 * @return
	 */
	public static boolean saveFileToSDCard(byte[] buffer, String dir,
			String filename) {
		boolean isSaved = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;
			// A dir of "app/cache" becomes "<root>/app/cache", and mkdirs creates every missing
			// level.
			File file = new File(getSDcardPath() + File.separator + dir);
			if (!file.exists()) {
				// The mkdirs result is not checked; if it fails, the FileOutputStream below
				// throws, which is caught and gives false.
				file.mkdirs();
			}
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(new File(file, filename)));
				// A null buffer throws NullPointerException, which the catch turns into a false
				// result.
				bos.write(buffer, 0, buffer.length);
				bos.flush();
				// Set only after both write and flush succeed, so any failure before it leaves
				// false.
				isSaved = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// bos stays null when opening the file threw, so there is nothing to close.
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSaved;
	}

    /**
     * 直接写文件到公有目录
     * 
     * @param buffer
     * @param dir
     * @param filename
	 * @return
	 */
	public static boolean saveFileToSDCardPublicDir(byte[] buffer, String dir,
			String filename) {
		boolean isSaved = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;
			// dir is passed as the public directory type, not appended to the storage root path.
			File file = Environment.getExternalStoragePublicDirectory(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, filename)));
				bos.write(buffer, 0, buffer.length);
				bos.flush();
				isSaved = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSaved;
	}

    /**
     * 直接写文件到私有目录
     * 
     * @param buffer
     * @param dir
     * @param filename
     * @param context
	 * @return
	 */
	public static boolean saveFileToSDCardPrivateDir(byte[] buffer,
			String dir, String filename, Context context) {
		boolean isSaved = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;
			// There is no mkdirs step here; getExternalFilesDir supplies the directory.
			File file = context.getExternalFilesDir(dir);
			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, filename)));
				bos.write(buffer, 0, buffer.length);
				bos.flush();
				isSaved = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSaved;
	}

    /**
     * 读取文件
     * 
     * @param file_path
     * @return
     */
	public static byte[] loadFileFromSDCard(String file_path) {
        // Stays null when the file does not exist or reading throws; an existing empty file yields
        // a zero-length array.
        byte[] buffer = null;
		BufferedInputStream bfis = null;
		ByteArrayOutputStream baos = null;
		File file = new File(file_path);
		if (file.exists()) {
			try {
				bfis = new BufferedInputStream(new FileInputStream(file));
				baos = new ByteArrayOutputStream();
				// Reads in chunks of up to 8192 bytes, so a 20000-byte file typically arrives as
				// 8192, 8192 and 3616.
				byte[] bufs = new byte[8192];// 8k
				int size = -1;
				while ((size = bfis.read(bufs)) != -1) {
					baos.write(bufs, 0, size);
					baos.flush();
				}
                // Reached only after read returns -1, so a read that fails midway never returns
                // partial data.
                buffer = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bfis != null) {
					try {
						bfis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
        return buffer;
	}
}
