/*
 * Saves, locates and downsizes images for upload and display. File decoding takes two passes.
 * loadImgThumbnail first reads only the bounds, and computeSampleSize picks a power-of-two sample
 * so the decode fits the requested box. createImageThumbnail then scales that result to an exact
 * long side and saves it through saveImageToSD. The MediaStore helpers turn a content Uri or a
 * display name into a file path or a stored thumbnail, and return null instead of throwing.
 */
package com.dalrotia.jiaxt.app.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/**
	 * 写图片文件到SD卡（或任意路径），上级目录不存在时先创建。
	 * 扩展名为png时存为PNG，否则存为JPEG。
	 * @throws IOException
	 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null)
			throw new IOException("bitmap is null: " + filePath);
		File file = new File(filePath);
		File dir = file.getParentFile();
		// Directories are created only when missing, and failing to create them stops before any
		// file is opened.
		if (dir != null && !dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// The extension picks the format, so a.PNG is written as PNG and every other name,
			// .webp included, as JPEG; the stream is closed even if compress throws.
			bitmap.compress(getFormat(filePath), quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 非标准Uri（file://）直接取其路径；content:// 等标准Uri返回 null，交由 getAbsoluteImagePath 查询媒体库
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri == null)
			return null;
		// Only the file scheme carries a usable path of its own; a null Uri also gives null.
		if (ContentResolver.SCHEME_FILE.equals(mUri.getScheme()))
			return mUri.getPath();
		return null;
	}

	/**
	 * 通过媒体库查询标准Uri对应的图片文件路径，查不到返回 null
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String imagePath = null;
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Reads the first row only; a failed query or missing column is logged and leaves
				// imagePath null.
				imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imagePath;
	}

	/**
	 * 按文件名从媒体库取缩略图（kind 为 MediaStore.Images.Thumbnails.MICRO_KIND 或 MINI_KIND），
	 * 媒体库中没有该图片时返回 null
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			String[] proj = { MediaStore.Images.Media._ID };
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
					MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Takes the first matching row; when several images share a display name, the
				// order is not specified because no sort order is given.
				long id = cursor.getLong(0);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bitmap;
	}

	/**
	 * 按不超过 w x h 的大小解码图片文件（按2的倍数缩小采样），文件不存在或无法解码时返回 null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only width and height and allocates no pixels; a missing or
		// unreadable file leaves them non-positive.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, w, h);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * 生成上传用的压缩图：长边大于 square_size 时按比例缩到 square_size，再以 quality 压缩保存到 thumbfilePath
	 * @throws IOException 原图无法解码或保存失败
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int square_size, int quality) throws IOException {
		// Decode no larger than twice the target first, so a camera-size photo does not fill memory.
		Bitmap cur = loadImgThumbnail(largeImagePath, square_size * 2, square_size * 2);
		if (cur == null)
			throw new IOException("cannot decode " + largeImagePath);
		// Example: with square_size 800, a 4000 x 3000 photo decodes with sample 4 to 1000 x 750;
		// the long side 1000 exceeds 800, scale is 0.8, and the saved image is 800 x 600. An image
		// already within square_size is saved as decoded.
		int longSide = Math.max(cur.getWidth(), cur.getHeight());
		Bitmap thumb = cur;
		if (longSide > square_size) {
			float scale = (float) square_size / longSide;
			// Math.max keeps very thin images at least one pixel wide; for example, 1000 x 1
			// scaled by 0.8 stays 800 x 1.
			int tw = Math.max(1, Math.round(cur.getWidth() * scale));
			int th = Math.max(1, Math.round(cur.getHeight() * scale));
			thumb = Bitmap.createScaledBitmap(cur, tw, th, true);
		}
		saveImageToSD(context, thumbfilePath, thumb, quality);
		// thumb is the same object as cur when no scaling happened, so it is recycled separately
		// only when it is distinct.
		if (thumb != cur)
			thumb.recycle();
		cur.recycle();
	}

	/**
	 * 计算采样率：取使宽、高都不超过目标的最小的2的幂（如 1000x1600 缩到 460x800 以内得 4）
	 */
	private static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return sample;
		// Integer division decides the fit, so a 1001-pixel side against a 500 limit stops at
		// sample 2, because 1001 / 2 = 500.
		while (width / sample > reqWidth || height / sample > reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap.CompressFormat getFormat(String filePath) {
		if ("png".equals(FileUtils.getFileFormat(filePath)))
			return Bitmap.CompressFormat.PNG;
		return Bitmap.CompressFormat.JPEG;
	}
}
