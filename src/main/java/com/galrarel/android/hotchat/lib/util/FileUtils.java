/*
 * File helpers: MD5 names for keys behind an LRU cache, recursive delete and size, file creation
 * that makes parent folders, and stream copying with byte progress. They also write and read
 * objects with Java serialization and sort files with folders first. A copy runs copyFile, then
 * copyToFile, then createFile, then copyStream, which closes both streams. Most failures surface
 * as false or null returns with debug toasts and logs rather than exceptions.
 */
package com.galrarel.android.hotchat.lib.util;

import android.text.TextUtils;
import android.util.LruCache;

import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class FileUtils {

	/**
	 * LruCache.get calls create on a miss and keeps at most 1000 entries; a null key throws.
	 */
	private static LruCache<String, String> hashCache = new LruCache<String, String>(1000) {
		@Override
		protected String create(String key) {
			return computeMd5(key);
		}
	};

	public static String getMd5(String fileName) {
		return hashCache.get(fileName);
	}

	public static String computeMd5(String key) {
		try {
			return Md5Util.hexDigest(key);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// If MD5 is unavailable, falls back to the key with filename-illegal characters replaced,
		// so the result still works as a filename.
		return sanitizeFileName(key);
	}

	public static boolean deleteFile(File path) {
		boolean b = false;
		if (path == null)
			return b;
		// A path that does not exist counts as deleted; folders have their children removed first
		// because only empty folders can be deleted.
		if (!path.exists())
			b = true;
		else {
			if (path.isFile()) {
				b = path.delete();
			} else if (path.isDirectory()) {
				File[] children = path.listFiles();
				if (children != null) {
					for (File f : children) {
						deleteFile(f);
					}
				}
				b = path.delete();
			}
		}
		return b;
	}

	public static boolean copyFile(String src, String dst) {
		boolean result = true;
		InputStream is = null;
		// On success copyStream closes the input; it is closed here only when an IOException
		// occurs.
		try {
			is = new FileInputStream(src);
			copyToFile(is, dst);
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		return result;
	}

	public static String sanitizeFileName(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			// Each run of \ / : " * ? < > | becomes one underscore, e.g. a:b//c becomes a_b_c.
			return fileName.replaceAll("[\\\\/:\"*?<>|]+", "_");
		}
		return fileName;
	}

	public static boolean fileExists(String url) {
		return !TextUtils.isEmpty(url) && new File(url)
				.exists();
	}

	public static boolean isFile(String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			File f = new File(url);
			if (f.exists() && f.isFile()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Recurses into subfolders; an unreadable folder (listFiles returns null) counts as 0, and a
	 * plain file returns its own length.
	 */
	public static synchronized long getFolderSize(File file) {
		long size = 0;
		if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			if (fileList == null)
				return 0;
			for (File f : fileList) {
				if (f.isDirectory())
					size += getFolderSize(f);
				else
					size += f.length();
			}
		} else {
			size = file.length();
		}
		return size;
	}

	public static synchronized long getPathSize(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		return getFolderSize(new File(path));
	}

	public static long getFileLength(String url) {
		long size = 0;
		if (isFile(url)) {
			File f = new File(url);
			size = f.length();
		}
		return size;
	}

	/**
	 * A file occupying the path is deleted and replaced by a folder.
	 */
	public static void createDir(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
		} else {
			dir.mkdirs();
		}
	}

	/**
	 * Returns null if a folder has the same name or parent folders cannot be made; an existing
	 * file is returned as is.
	 */
	public static File createFile(String url) throws IOException {
		File file = new File(url);
		if (file.exists()) {
			if (!file.isFile()) {
				ToastUtils.showDebugToastText("A same name dir exist");
				file = null;
			}
		} else {
			File parent = file.getParentFile();
			// getParentFile is null when the path has no parent part.
			if (parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
				ToastUtils.showDebugToastText("mk dirs fail !!!");
				file = null;
			} else
				file.createNewFile();
		}
		return file;
	}

	public static void copyToFile(InputStream in, File file, ProgressListener listener) throws IOException {
		OutputStream out = new FileOutputStream(file);
		copyStream(in, out, listener);
	}

	public static void copyToFile(InputStream in, String url) throws IOException {
		File file = createFile(url);
		if (file == null)
			throw new IOException("Cannot create file: " + url);
		// Passes no listener, so no progress is reported.
		copyToFile(in, file,null);
	}

	public static void copyToFile(InputStream in, String url,ProgressListener listener) throws IOException {
		File file = createFile(url);
		copyToFile(in, file,listener);
	}

	public static interface ProgressListener {
		void onProgress(int progress);
	}

	public static void copyStream(InputStream is, OutputStream os, ProgressListener listener) throws IOException {
		// Copies in 1000-byte chunks and reports cumulative bytes, not percent: a 2500-byte stream
		// reports 1000, 2000, 2500.
		byte data[] = new byte[1000];
		int total = 0;
		int count = -1;
		try {
			while ((count = is.read(data, 0, data.length)) > 0) {
				os.write(data, 0, count);
				total += count;
				if (listener != null) {
					listener.onProgress(total);
				}
			}
			os.flush();
		} finally {
			try {
				os.close();
			} finally {
				is.close();
			}
		}
	}

	public static void sortFiles(File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File file1, File file2) {
				// Folders sort before files; two of the same kind sort by name using
				// Chinese-locale collation.
				if (file1.isDirectory() && file2.isFile()) {
					return -1;
				} else if (file1.isFile() && file2.isDirectory()) {
					return 1;
				} else {
					Collator myCollator = Collator.getInstance(Locale.CHINESE);
					return myCollator.compare(file1.getName(), file2.getName());
				}
			}
		});
	}

	public static boolean deletePath(String path) {
		return StringUtils.isEmpty(path) ? false : deleteFile(new File(path));
	}

	public static boolean writeFileObject(String path,Object object) {
		return writeFileObject(path,object,null);
	}

	public static boolean writeFileObject(String path,Object object,StringBuilder stringBuilder) {
		boolean result = false;
		// Objects that are not Serializable are skipped and false is returned with nothing
		// written.
		if (object instanceof Serializable) {
			ObjectOutputStream oos = null;
			try {
				File file = createFile(path);
				if (file == null)
					throw new IOException("Cannot create file: " + path);
				oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(object);
				oos.flush();
				result = true;
			} catch (IOException e) {
				ToastUtils.showDebugToastText("FileUtils " + e);
				Logger.info("FileUtils", e.toString());
				if (stringBuilder != null) {
					// A caller-supplied builder collects the error text.
					stringBuilder.append(e + "\n");
				}
				e.printStackTrace();
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						Logger.info("Output Stream Exception", e.toString());
					}
				}
			}
		}
		return result;
	}

	public static Object readFileObject(String path) {
		return readFileObject(path, null);
	}
	public static Object readFileObject(String path,StringBuilder stringBuilder) {
		Object result = null;
		File file = new File(path);
		if (file.isFile()) {
			ObjectInputStream ois = null;
			try {
				FileInputStream fis = new FileInputStream(file);
				// If the stream header is bad, ois stays null and the finally would not close
				// anything, so fis is closed here.
				try {
					ois = new ObjectInputStream(fis);
				} catch (IOException e) {
					fis.close();
					throw e;
				}
				result = ois.readObject();
			} catch (Throwable e) {
				ToastUtils.showDebugToastText("FileUtils " + e);
				Logger.info("FileUtils", e.toString());
				if (stringBuilder != null) {
					stringBuilder.append(e + "\n");
				}
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						if (stringBuilder != null) {
							stringBuilder.append(e + "\n");
						}
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public static boolean renameFile(String oldFilePath,String newFilePath) {
		File oldFile = new File(oldFilePath);
		File newFile = new File(newFilePath);
		boolean result = false;
		if (oldFile.isFile()) {
			//确保文件的父目录存在
			File parent = newFile.getParentFile();
			// Parent folders are made first because renameTo does not create them; it returns
			// false on failure, e.g. across file systems.
			parent.mkdirs();
			result = oldFile.renameTo(newFile);
		}
		return result;
	}

}
