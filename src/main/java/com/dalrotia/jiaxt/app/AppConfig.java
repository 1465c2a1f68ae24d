/*
 * Keeps the app's settings and login credentials in two separate stores. The static isLoadImage
 * reads a SharedPreferences file, while every instance method goes through a Properties file named
 * config inside a private app directory also named config. Each set or remove reads the whole file
 * with get(), changes it in memory and rewrites the whole file through setProps. Credentials are
 * also cached in accessInfo: setAccessInfo writes both cache and file, and getAccessInfo fills the
 * cache from the file on demand. An instance comes from getAppConfig, which must receive a Context
 * before any file access.
 */
package com.dalrotia.jiaxt.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dalrotia.jiaxt.app.bean.AccessInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 
 */
@SuppressLint("NewApi")
public class AppConfig {
	private final static String APP_CONFIG = "xgj_config";
	/**
	 * Used both as the directory name passed to getDir and as the file name inside it, so the
	 * settings live in a file called config within that private directory.
	 */
	private final static String APP_OLD_CONFIG = "config";

	public final static String CONF_COOKIE = "cookie";

	public final static String CONF_LOAD_IMAGE = "perf_loadimage";// 是否加载图片
	public final static String CONF_SCROLL = "perf_scroll";
	public final static String CONF_HTTPS_LOGIN = "perf_httpslogin";// 是否使用https登录
	public final static String CONF_VOICE = "perf_voice";// 是否启用声音
	public final static String CONF_CHECKUP = "perf_checkup";// 是否在开机的时候启动检查更新
	public final static String CONF_SCREEN = "perf_screen";
	
	
	public static final String CURREN_CLIENT_HOST = "current_client_host";		//客户端主机地址
	public static final String CURREN_CLIENT_HOST_URL = "current_client_host_url";		//客户端主机地址URL
	public static final String CURREN_CLIENT_HOST_CODE = "current_client_host_code";	//客户端主机地址代码

	
	public final static String CONF_ACCESSTOKEN = "accessToken";//AccessToken
	public final static String CONF_ACCESSSECRET = "accessSecret";//AccessSecret
	public final static String CONF_EXPIRESIN = "expiresIn";//AccessToken过期时间
	
	public final static String CONF_APP_UNIQUEID = "APP_UNIQUEID";// 手机的UNIQUEID
	public final static String DISPLAY_WIDTH = "0";	//设备屏幕宽度
	public final static String DISPLAY_HEIGHT = "0";	//设备屏幕高度
	public final static String DENSITY = "0";	//设备屏幕密度
	public final static String DENSITY_DPI = "0";	//设备屏幕dpi
	
	public final static String REFRESH_SPLASH = "false";		//强制刷新闪屏

	// 临时文件保存
	public static final String TEMP_COMMENT = "temp_comment";
	public static final String TEMP_PUBLIC = "temp_public";
	public static final String TEMP_MESSAGE = "temp_message";
	public static final String TEMP_TWEET = "temp_tweet";
	public static final String TEMP_TWEET_IMAGE = "temp_tweet_image";// 推文的图片
	public static final String TEMP_POST_CATALOG = "temp_post_catalog";
	public static final String TEMP_REPLY = "temp_reply";
	public static final String TEMP_POST_TITLE = "temp_post_title";
	public static final String TEMP_POST_CONTENT = "temp_post_content";
	public static final String CREATED_SHORTCUT = "created_shortcut";
	

	public static final String DEFAULT_SHARE_IMAG_PATH = "default_share_imag_path";

	public static final String SAVE_IMAGE_PATH = "save_image_path";
	@SuppressLint("NewApi")
	public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + "XIAOET" + File.separator;

	private Context mContext;
	private static AppConfig appConfig;
	
	public static final String downloadSize = "0";
	

	/**
	 * Lazily creates one shared instance; only the first caller's Context is stored, and later
	 * calls return that instance without looking at their argument.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	
	/**
	 * In-memory copy of the credentials; null until setAccessInfo runs or getAccessInfo finds a
	 * non-empty token and secret in the file.
	 */
	private AccessInfo accessInfo = null;
	
	/**
	 * Static and independent of the singleton; it reads the SharedPreferences store, not the
	 * Properties file used by get and set.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * 是否加载显示文章图片
	 * @param context
	 * @return
	 */
	public static boolean isLoadImage(Context context) {
		// Defaults to true when the preference has never been written.
		return getSharedPreferences(context).getBoolean(CONF_LOAD_IMAGE, true);
	}


	
	/**
	 * 获取Cookie
	 * 
	 * @return
	 */
	public String getCookie() {
		return get(CONF_COOKIE);
	}

	
	/**
	 * 设置AccessToken
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken){
		 set(CONF_ACCESSTOKEN, accessToken);
	}

	/**
	 * Get AccessToken
	 * @return
	 */
	public String getAccessToken(){
		return get(CONF_ACCESSTOKEN);
	}
	
	/**
	 * 设置AccessSecret
	 * @param accessSecret
	 */
	public void setAccessSecret(String accessSecret){
		 set(CONF_ACCESSSECRET, accessSecret);
	}

	/**
	 * Get AccessSecret
	 * @return
	 */
	public String getAccessSecret(){
		return get(CONF_ACCESSSECRET);
	}
	
	/**
	 * 设置AccessToken过期时间
	 * @param expiresIn
	 */
	public void setExpiresIn(long expiresIn){
		 set(CONF_EXPIRESIN, String.valueOf(expiresIn));
	}

	/**
	 * Get AccessToken过期时间
	 * @return
	 */
	public long getExpiresIn(){
		// Parses the decimal string written by setExpiresIn, so storing 3600 reads back as 3600.
		return StringUtils.toLong(get(CONF_EXPIRESIN));
	}
	

	/**
	 * 设置AccessToken, AccessSecret
	 * @param accessToken, accessSecret
	 */
	public void setAccessInfo(String accessToken, String accessSecret, long expiresIn){
		// The cache is updated before the file; each of the three setters then does its own full
		// read and rewrite of the Properties file.
		if(null == accessInfo){
			accessInfo = new AccessInfo();
		}
		accessInfo.setAccessToken(accessToken);
		accessInfo.setAccessSecret(accessSecret);
		accessInfo.setExpiresIn(expiresIn);

		setAccessToken(accessToken);
		setAccessSecret(accessSecret);
		setExpiresIn(expiresIn);
	}

	/**
	 * Get AccessToken, AccessSecret
	 * @return
	 */
	public AccessInfo getAccessInfo(){
		// The cache is built only when it is empty and both token and secret are non-empty;
		// otherwise the current value, possibly null, is returned. Calling setAccessToken or
		// setAccessSecret alone changes the file but not this cached object.
		if(null == accessInfo 
				&& !StringUtils.isEmpty(getAccessToken())
				&& !StringUtils.isEmpty(getAccessSecret())){
			accessInfo = new AccessInfo();
			accessInfo.setAccessToken(getAccessToken());
			accessInfo.setAccessSecret(getAccessSecret());
			accessInfo.setExpiresIn(getExpiresIn());
		}
		return accessInfo;
	}

	/**
	 * 获取配置项
	 * 
	 * @return
	 */
	public String get(String key) {
		// Reads the whole file for a single key; an absent key, or a file that could not be read,
		// yields null.
		Properties props = get();
		return (props != null) ? props.getProperty(key) : "";
	}

	/**
	 * Any failure while opening or loading, such as no file existing yet, is swallowed and an
	 * empty Properties is returned, so callers see missing values rather than an error.
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取app_config目录下的config
			File dirConf = mContext.getDir(APP_OLD_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_OLD_CONFIG);

			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	public boolean isExists() {
		boolean isexist = false;
		FileInputStream fis = null;
		try {
			// 读取app_config目录下的config
			File dirConf = mContext.getDir(APP_OLD_CONFIG, Context.MODE_PRIVATE);
			if(new File(dirConf, APP_OLD_CONFIG).exists()){
				isexist = true;
			}
		} catch (Exception e) {
			return isexist;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return isexist;
	}
	
	/**
	 * Replaces the entire file with the given Properties. Write errors are only printed, so
	 * callers get no sign that a change was not saved.
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// 把config建在(自定义)app_config的目录下
			File dirConf = mContext.getDir(APP_OLD_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_OLD_CONFIG);
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	public void set(Properties ps) {
		Properties props = get();
		// Merges: keys in ps replace existing values, and all other stored keys are kept.
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		// Properties rejects a null value with NullPointerException, which is not caught here, so
		// value must be non-null.
		props.setProperty(key, value);
		setProps(props);
	}

	public void remove(String... key) {
		Properties props = get();
		// Keys not present are ignored; with no arguments the file is rewritten unchanged.
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

}
