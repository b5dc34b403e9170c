package com.talbetra.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Creates the folder and its parents; returns it, or null when it can't be made. */
	public static File createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/** Creates the file if it is missing; returns it, or null when it can't be made. */
	public static File createNewFile(String path) {
		File file = new File(path);
		try {
			if (!file.exists() && !file.createNewFile()) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}
}
