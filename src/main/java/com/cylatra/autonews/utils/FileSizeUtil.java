package com.cylatra.autonews.utils;

import java.io.File;

/**
 * Size of a file or of everything in a folder, in a chosen unit.
 */
public class FileSizeUtil {

	/**
	 * unit: 1 bytes, 2 KB, 3 MB, 4 GB. The size is rounded to two decimals; a missing path
	 * counts as 0.
	 */
	public static double getFileOrFilesSize(String path, int unit) {
		long bytes = FileUtil.getTotalSizeOfFilesInDir(new File(path));
		double size = bytes / Math.pow(1024, unit - 1);
		return Math.round(size * 100) / 100.0;
	}
}
