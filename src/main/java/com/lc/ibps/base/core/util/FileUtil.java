/*
 * Reads a classpath resource through the thread's context class loader into one UTF-8 string.
 */
package com.lc.ibps.base.core.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具类。
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 以UTF-8读取类路径下的资源，不存在时抛出异常。
	 */
	public static String readByClassPath(String path) throws IOException {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
			// getResourceAsStream gives null for a missing resource; turning that into
			// FileNotFoundException keeps the IOException contract for callers.
			if (in == null) {
				throw new FileNotFoundException(path);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
