package com.obbedor.app.core.common;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 文件工具类
 */
public class FileUtil {

	public static boolean exist(String path) {
		// This is true for folders as well as files.
		return new File(path).exists();
	}

	/** Writes data to path, replacing an older file and creating missing folders. */
	public static void cache(String path, byte[] data) throws IOException {
		FileUtils.writeByteArrayToFile(new File(path), data);
	}
}
