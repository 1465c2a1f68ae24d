/*
 * Shows network images in ImageViews using a process-wide memory cache and one background download
 * per cache miss. loadBitmap records which url each view last asked for, then shows a cached
 * bitmap or the default one. On a miss it starts a thread that calls getBitmap, and the result
 * comes back through a Handler on the calling thread. The bitmap is applied only if the view still
 * wants that url. getBitmap is also called directly by other helpers, so the cache and the view
 * map are static and shared by every instance.
 */
package com.dalrotia.jiaxt.app.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dalrotia.jiaxt.app.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步线程加载网络图片：内存缓存（软引用，所有实例共用）+ 下载，下载期间显示默认图片
 */
public class BitmapManager {

	/**
	 * Soft references let the VM drop bitmaps under memory pressure, and a cleared entry simply
	 * reads as a miss; every access locks on this map.
	 */
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/** 每个ImageView最后请求的地址；列表行复用时，旧地址的图片下载完也不会再显示到该行 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Shown while a download is pending, and left in place when the download fails, because a null
	 * result is never applied.
	 */
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片：缓存中有则直接显示，否则先显示默认图片，设置了加载图片时再开线程下载
	 * @param url 图片地址
	 * @param imageView
	 */
	public void loadBitmap(String url, ImageView imageView) {
		// Recorded before the cache check, so even a cache hit overrides any download still
		// running for an older url on the same view.
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultBmp);
			// With image loading turned off in AppConfig, the default bitmap stays and nothing is
			// fetched.
			if (AppConfig.isLoadImage(imageView.getContext()))
				queueJob(url, imageView);
		}
	}

	@SuppressLint("HandlerLeak")
	private void queueJob(final String url, final ImageView imageView) {
		// Created on the calling thread, so loadBitmap must run on the UI thread; the handler
		// keeps imageView reachable until its message arrives.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only the last url asked for this view may replace its image.
				if (msg.obj != null && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};
		// Each miss gets its own new thread with no merging, so two views asking for the same url
		// download it twice.
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = getBitmap(url);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 从缓存或网络取图片，取不到返回 null（可在非UI线程调用）
	 */
	static Bitmap getBitmap(String url) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = downloadBitmap(url);
			if (bitmap != null) {
				// The download runs outside the lock so other lookups are not held up; if two
				// threads fetch the same url, the later put replaces the earlier entry.
				synchronized (cache) {
					cache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	private static Bitmap getBitmapFromCache(String url) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits at most 10 s to connect and 20 s for data on a read, so a stalled server ends
			// in null rather than a hung thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			try {
				// decodeStream itself returns null for data that is not an image, and that null is
				// passed on uncached.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A malformed url is also an IOException and ends here, giving null.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
