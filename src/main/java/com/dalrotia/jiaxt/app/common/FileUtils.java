/*
 * Splits file paths or urls into a bare name and a lowercase extension. getFileFormat builds on
 * getFileName, and both return an empty string instead of null for empty input.
 */
package com.dalrotia.jiaxt.app.common;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 根据文件绝对路径（或网址）获取文件名，如 http://host/a/b.jpg 得到 b.jpg
	 * @param filePath
	 * @return 空路径返回 ""
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return "";
		// Both separators count, so Windows-style server paths give the bare name as well.
		int cut = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		// With no separator, cut is -1 and the whole string comes back; a path ending in a
		// separator gives "".
		return filePath.substring(cut + 1);
	}

	/**
	 * 获取文件扩展名（不含点，小写），如 b.JPG 得到 jpg
	 * @param fileName
	 * @return 没有扩展名返回 ""
	 */
	public static String getFileFormat(String fileName) {
		String name = getFileName(fileName);
		// A query string after the name is not part of the format.
		int query = name.indexOf('?');
		if (query >= 0)
			name = name.substring(0, query);
		// Only the last dot counts: a.tar.gz gives gz, and a name ending in a dot gives "".
		int point = name.lastIndexOf('.');
		if (point < 0)
			return "";
		return name.substring(point + 1).toLowerCase();
	}
}
