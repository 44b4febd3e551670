/*
 * Queries the assets bundled in the APK through the AssetManager of the running DYSupportActivity,
 * so these methods need that activity to exist first. A path counts as a file when it can be
 * opened as a stream, and as a folder otherwise. The listing methods split an asset directory on
 * that test, and the Path variants prefix each name with the directory. Failures are printed and
 * reported as null, zero or false instead of being thrown. Two further methods return the app's
 * private files directory and the installed APK path.
 */
package com.game.dy.support;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DYFileHandle {

	/**
	 * Returns only the names of entries under path that isFile can open, not their full paths. A
	 * folder holding a.png and sub yields {"a.png"}. The result stays null if listing the
	 * directory throws.
	 */
	public static String[] fetchFiles(String path) {
		
		String[] files = null;

		try {
			files = DYSupportActivity.getInstance().getAssets().list(path);
			
			ArrayList<String> listFiles = new ArrayList<String>();
			
			for (String file : files) {
				String completePath = path + "/" + file;
				if (isFile(completePath)) {
					listFiles.add(file);
				}
			}
			
			// Copies the kept names into an exact-size array, which replaces the raw listing
			// returned by list.
			files = new String[listFiles.size()];
			for (int i = 0; i < listFiles.size(); i++) {
				files[i] = listFiles.get(i);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return files;
	}
	
	public static String[] fetchFolders(String path) {
		
		String[] folders = null;

		try {
			folders = DYSupportActivity.getInstance().getAssets().list(path);
			
			ArrayList<String> listFolders = new ArrayList<String>();
			
			for (String folder : folders) {
				
				String completePath = path + "/" + folder;
				
				// Entries that cannot be opened as a stream are the ones kept here.
				if (!isFile(completePath)) {
					listFolders.add(folder);
				}
			}
			
			folders = new String[listFolders.size()];
			for (int i = 0; i < listFolders.size(); i++) {
				folders[i] = listFolders.get(i);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return folders;
	}
	
	/**
	 * Applies the same filter as fetchFiles, then rewrites each name in place to path + "/" +
	 * name, so "img" with "a.png" gives "img/a.png". A null listing passes through unchanged.
	 */
	public static String[] fetchFilesPath(String path) {
		
		String[] files = fetchFiles(path);
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i] = path + "/" + files[i];
			}
		}
		
		return files;
	}
	
	public static String[] fetchFoldersPath(String path) {
		
		String[] folders = fetchFolders(path);
		
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				folders[i] = path + "/" + folders[i];
			}
		}
		
		return folders;
	}
	
	/**
	 * Returns the asset's length from its file descriptor, or 0 when the path is not a file or
	 * openFd throws.
	 */
	public static long getFileSize(String path) {
		
		long size = 0;
		
		if (isFile(path)) {
			try {
				AssetFileDescriptor assetFileDescriptor = DYSupportActivity.getInstance().getAssets().openFd(path);
				size = assetFileDescriptor.getLength();
				assetFileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		return size;
	}

	/**
	 * Tests by opening the asset: success means a file, and any exception leaves the result false.
	 * The stream is closed in finally so the probe leaves nothing open.
	 */
	public static boolean isFile(String path) {
		boolean is = false;
		InputStream input = null;
		try {
			input = DYSupportActivity.getInstance().getAssets().open(path);
			is = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return is;
	}

	/**
	 * True only when list returns at least one entry, so an empty directory or a path with no
	 * children reports false.
	 */
	public static boolean isFolder(String path) {
		boolean is = false;

		try {
			String[] list = DYSupportActivity.getInstance().getAssets().list(path);
			if (list.length > 0) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}
	
	/**
	 * Reads at most size bytes from the start of the asset. The array length is the smaller of
	 * size and the asset length, so size 1024 on a 300-byte asset gives a 300-byte array. Returns
	 * null if opening or reading throws.
	 */
	public static byte[] readFileData(String path, int size) {

		byte[] fileData = null;

		try {
			AssetFileDescriptor assetFileDescriptor = DYSupportActivity.getInstance().getAssets().openFd(path);
			int length = (int) Math.min(size, assetFileDescriptor.getLength());
			fileData = new byte[length];
			InputStream inputStream = assetFileDescriptor.createInputStream();
			inputStream.read(fileData, 0, fileData.length);
			
			inputStream.close();
			assetFileDescriptor.close();
			
		} catch (IOException e) {

		}

		return fileData;
	}

	/**
	 * Absolute path of the app's private internal files directory.
	 */
	public static String getStoreAbsolutePath() {
		return DYSupportActivity.getInstance().getFilesDir().getAbsolutePath();
	}

	public static String getAPKAbsolutePath() {
		return DYSupportActivity.getInstance().getApplicationInfo().sourceDir;
	}
}
