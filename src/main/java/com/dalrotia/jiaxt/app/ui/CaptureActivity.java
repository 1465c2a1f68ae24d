/*
 * Scans QR codes from the camera preview. Frames are requested one at a time with a one-shot
 * callback, and each is decoded by zxing on a new worker thread, whose result goes back to the
 * main-thread handler. A failure asks for the next frame; a success closes the camera and returns
 * the text. The decoding flag keeps at most one frame in flight, and the camera is opened only
 * once a surface exists and closed on pause or surface loss.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码扫描：摄像头预览帧交给工作线程用zxing解码，解出后把文字放在"content"里
 * setResult(RESULT_OK)并关闭；解不出就取下一帧。打不开摄像头时提示并关闭(RESULT_CANCELED)。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView surfaceView;
	private boolean hasSurface = false;
	private boolean decoding = false;// 正在解码的帧未完成前不再取帧
	private MultiFormatReader multiFormatReader;

	/**
	 * Runs on the main thread; the worker posts decode results here as messages whose what codes
	 * are resource ids.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				decoding = false;
				// If the camera was closed meanwhile, the request below does nothing, so no frame
				// is taken after pause.
				requestPreviewFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.buttonGoBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Limits decoding to QR codes and reads their bytes as UTF-8.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		// The surface exists only after surfaceCreated; until then the camera opens from that
		// callback instead.
		if (hasSurface) {
			// 界面只是暂停过，预览面还在
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause, so other apps can open it and onResume can open
		// it again.
		closeCamera();
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			// Camera.open returns null on devices without a back-facing camera.
			if (camera == null)
				throw new RuntimeException("no back-facing camera");
			camera.setPreviewDisplay(holder);
			// Turns only the on-screen preview by 90 degrees; the frame bytes passed to
			// onPreviewFrame keep the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// Reset so a flag left over from a frame decoded before a restart does not block the
			// first request.
			decoding = false;
			requestPreviewFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The pending callback is removed before release, so no frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 取下一帧预览图像
	private void requestPreviewFrame() {
		if (camera != null && !decoding) {
			// A one-shot callback delivers one frame; the next is requested only after a decode
			// failure.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame arriving while another is still decoding is dropped.
		if (data == null || cam == null || decoding)
			return;
		decoding = true;
		// The preview size is read for each frame, so the buffer is decoded with the camera's
		// current dimensions.
		Camera.Size size = cam.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/**
	 * 在工作线程里解码一帧(YUV数据的前width*height字节即亮度)
	 */
	private void decode(final byte[] data, final int width, final int height) {
		new Thread() {
			@Override
			public void run() {
				// The whole frame is used, uncropped and not mirrored, from the first width*height
				// luminance bytes.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
						0, 0, width, height, false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				Message msg;
				try {
					// decodeWithState reuses the hints set in onCreate instead of reading them
					// again for each frame.
					String text = multiFormatReader.decodeWithState(bitmap).getText();
					msg = handler.obtainMessage(R.id.decode_succeeded, text);
				} catch (ReaderException re) {
					// 这一帧里没有二维码
					msg = handler.obtainMessage(R.id.decode_failed);
				} finally {
					// The reader is reset after every attempt, so state from one frame does not
					// carry into the next.
					multiFormatReader.reset();
				}
				// Sent from the worker; the handler then handles it on the main thread.
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 解码成功：返回扫描结果
	 */
	private void handleDecode(String text) {
		// The camera is closed before finishing, so no more frames are decoded after a result.
		closeCamera();
		Intent data = new Intent();
		data.putExtra("content", text);
		setResult(RESULT_OK, data);
		finish();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first create, because onResume may already have added this
		// callback.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 预览面尺寸变化后重新开始预览
		if (camera != null) {
			// Restarting the preview drops the pending one-shot request, so decoding is reset and
			// a new frame is asked for.
			camera.stopPreview();
			camera.startPreview();
			decoding = false;
			requestPreviewFrame();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
		// dead surface.
		hasSurface = false;
		closeCamera();
	}
}
