/*
 * Maps a file extension to one of four category words by exact match against fixed lists of photo,
 * audio and video extensions, checked in that order.
 */
package com.dalrotia.jiaxt.app.common;

/**
 * 媒体类型工具包：按文件扩展名归类
 */
public class MediaUtils {

	private final static String[] PHOTO = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private final static String[] AUDIO = { "mp3", "amr", "wav", "aac", "ogg", "m4a" };
	private final static String[] VIDEO = { "mp4", "3gp", "avi", "flv", "mov", "wmv", "rmvb" };

	/**
	 * 根据文件扩展名（见FileUtils.getFileFormat）返回媒体类型
	 * @param format 扩展名，大小写均可
	 * @return "photo"、"audio"、"video"，其它返回 "other"
	 */
	public static String getContentType(String format) {
		if (StringUtils.isEmpty(format))
			return "other";
		// Lowercasing makes JPG and jpg match, while a value with its dot, such as ".mp3", finds
		// no match and gives "other".
		String f = format.toLowerCase();
		if (contains(PHOTO, f))
			return "photo";
		if (contains(AUDIO, f))
			return "audio";
		if (contains(VIDEO, f))
			return "video";
		return "other";
	}

	private static boolean contains(String[] formats, String format) {
		for (String s : formats) {
			if (s.equals(format))
				return true;
		}
		return false;
	}
}
