/*
 * Scans QR codes from the camera preview, one frame at a time. The camera is opened from onResume
 * or after the permission is granted, and the surface arrives through surfaceCreated. Whichever of
 * the two comes second starts the preview, so camera and hasSurface together gate startPreview.
 * Each armed one-shot callback yields one frame, which goes to the decode thread. The decode
 * result then comes back to handleUiMessage, which either finishes the screen or re-arms the
 * callback for the next frame. At most one frame is therefore being decoded at any time.
 */
package com.ralnelin.jimihua.widget.zxing.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.BaseActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.LogUtils;

import java.io.IOException;

/**
 * 二维码扫描
 * 
 * Shows the camera preview and reads its frames as QR codes, one frame at a time on a decode
 * thread. The first code read ends the screen with RESULT_OK and its text in the extra
 * "codedContent"; back ends it with RESULT_CANCELED. Without the camera permission it is asked
 * for first. If the camera cannot be used, a toast says so and the screen ends.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	public static final String DECODED_CONTENT_KEY = "codedContent";
	/**
	 * Matched in onRequestPermissionsResult; it only needs to differ from other request codes this
	 * activity uses.
	 */
	private static final int REQUEST_CAMERA = 1;
	/** 解码线程和界面线程的消息 */
	private static final int DECODE = 1;
	/**
	 * What values posted on mUiHandler from the decode thread. DECODE goes only to decodeHandler.
	 */
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	@ViewInject(id = R.id.preview_view)
	private SurfaceView previewSv;
	@ViewInject(id = R.id.viewfinder_view)
	private View viewfinderView;
	@ViewInject(id = R.id.capture_imageview_back, click = "onClick")
	private ImageView backIv;

	private Camera camera;
	/**
	 * True from surfaceCreated until surfaceDestroyed. openCamera reads it to decide whether to
	 * start the preview now or leave that to surfaceCreated.
	 */
	private boolean hasSurface = false;
	/**
	 * Started in onCreate and quit in onDestroy. The frame bytes and the QR reader are only
	 * touched on this thread.
	 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;// 解码线程的Handler
	/**
	 * Reused for every frame and reset after each decode attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);
		// 扫描框
		GradientDrawable frame = new GradientDrawable();
		frame.setStroke(getResources().getDimensionPixelSize(R.dimen.dp_2),
				getResources().getColor(R.color.viewfinder_laser));
		viewfinderView.setBackgroundDrawable(frame);
		// Registered before the surface exists, so surfaceCreated is sure to reach this activity.
		previewSv.getHolder().addCallback(this);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		} else {
			// Below API 23 the permission is granted at install time, so the camera opens
			// directly.
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA) {
			// An empty grantResults, as with a cancelled request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				showToast(R.string.msg_camera_framework_bug);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared and camera set to null, so a DECODE_FAILED that arrives
			// later will not re-arm a released camera. The next onResume opens it afresh.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		decodeThread.quit();
	}

	private void openCamera() {
		// Both onResume and a granted permission reach here, so a second call must not reopen the
		// camera.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() returns null when there is no back-facing camera and throws if the
			// camera is in use. Both cases end in the toast below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			LogUtils.info("camera open-->" + e.getMessage());
		}
		if (camera == null) {// 没有可用的后置摄像头
			showToast(R.string.msg_camera_framework_bug);
			finish();
			return;
		}
		// Without a surface the preview waits for surfaceCreated, which finds camera set.
		if (hasSurface) {
			startPreview(previewSv.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			showToast(R.string.msg_camera_framework_bug);
			finish();
			return;
		}
		// The screen is portrait and the camera sensor landscape.
		camera.setDisplayOrientation(90);
		camera.startPreview();
		// A one-shot callback delivers only the next frame. Frames arriving while that one is
		// decoded are dropped until DECODE_FAILED re-arms it.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A repeated create callback must not start the preview twice.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview keeps the camera's own size, so a new surface size needs nothing.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is stopped and released in onPause, not here.
		hasSurface = false;
	}

	/**
	 * A preview frame (NV21) goes to the decode thread.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read per frame. In NV21 the first width*height bytes are luminance; for
		// 640x480 that is 307200 bytes, followed by chroma.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
	}

	/**
	 * Runs on the decode thread. The luminance plane of the frame is read as a QR code.
	 */
	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame, with no mirroring. The rotation set for display does not
		// rotate these bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		try {
			// ReaderException covers not-found, checksum and format failures, so any unreadable
			// frame takes the DECODE_FAILED path.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			mUiHandler.obtainMessage(DECODE_SUCCEEDED, result.getText()).sendToTarget();
		} catch (ReaderException e) {
			mUiHandler.sendEmptyMessage(DECODE_FAILED);
		} finally {
			// Runs after success and failure alike, so no state carries over to the next frame.
			reader.reset();
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case DECODE_SUCCEEDED:
			LogUtils.info("decoded-->" + msg.obj);
			setResult(RESULT_OK, new Intent().putExtra(DECODED_CONTENT_KEY, (String) msg.obj));
			finish();
			break;
		case DECODE_FAILED:
			// 继续扫描下一帧
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_imageview_back:
			finish();
			break;
		}
	}
}
