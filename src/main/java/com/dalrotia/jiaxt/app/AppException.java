/*
 * Wraps every failure from the network layer in one checked exception. It is tagged with a type
 * byte and, for HTTP errors, the status code. Instances are made only through the static
 * factories, which fix the type. makeToast then picks a string resource for that type and shows
 * it.
 */
package com.dalrotia.jiaxt.app;

import android.content.Context;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;

/**
 * 应用程序异常类：按类型给出提示信息
 */
public class AppException extends Exception {

	/**
	 * Type codes returned by getType and switched on in makeToast; TYPE_RUN has no case of its own
	 * there.
	 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_XML = 0x04;
	public final static byte TYPE_IO = 0x05;
	public final static byte TYPE_RUN = 0x06;

	private byte type;
	/**
	 * Only http() sets a real value here; every other factory passes 0.
	 */
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String msg;
		// Any type without its own case, including TYPE_RUN, gets the default message.
		switch (type) {
		case TYPE_HTTP_CODE:
			// The status code is formatted into the resource string, so a 404 answer shows 404 in
			// the message.
			msg = ctx.getString(R.string.http_status_code_error, code);
			break;
		case TYPE_SOCKET:
			msg = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			msg = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_XML:
			msg = ctx.getString(R.string.xml_parser_failed);
			break;
		case TYPE_IO:
			msg = ctx.getString(R.string.io_exception_error);
			break;
		default:
			msg = ctx.getString(R.string.app_run_code_error);
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		// No cause is attached, because a bad status has no underlying exception.
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException socket(Exception e) {
		return new AppException(TYPE_SOCKET, 0, e);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	/** An AppException passes through as it is; any other exception becomes a run error. */
	public static AppException run(Exception e) {
		if (e instanceof AppException)
			return (AppException) e;
		return new AppException(TYPE_RUN, 0, e);
	}
}
