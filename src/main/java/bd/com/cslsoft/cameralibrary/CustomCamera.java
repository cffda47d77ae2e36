package bd.com.cslsoft.cameralibrary;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Opens the device camera with a preview and a shutter button over the calling activity. A press
 * takes the picture, closes the camera and hands the JPEG to the listener. When the preview goes
 * away without a picture, the camera is released with it and opened again when it comes back.
 */
public class CustomCamera implements SurfaceHolder.Callback, Camera.PictureCallback {

	private Activity activity;
	private OnPictureTaken onPictureTaken;
	private Camera camera;
	private FrameLayout cameraView;

	public CustomCamera(Activity activity) {
		this.activity = activity;
	}

	public void setPictureTakenListner(OnPictureTaken onPictureTaken) {
		this.onPictureTaken = onPictureTaken;
	}

	public void startCamera() {
		camera = Camera.open();

		SurfaceView preview = new SurfaceView(activity);
		preview.getHolder().addCallback(this);
		final Button shutter = new Button(activity);
		shutter.setText("Capture");
		shutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One picture a press; the view goes away with the camera.
				shutter.setEnabled(false);
				camera.takePicture(null, null, CustomCamera.this);
			}
		});

		cameraView = new FrameLayout(activity);
		cameraView.addView(preview, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cameraView.addView(shutter, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		activity.addContentView(cameraView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera == null) {
				camera = Camera.open();
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("CustomCamera", "Camera preview problem: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	// The camera was opened on the UI thread, so the picture comes back on it.
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		closeCamera();
		if (onPictureTaken != null) {
			onPictureTaken.pictureTaken(data);
		}
	}

	private void closeCamera() {
		releaseCamera();
		((ViewGroup) cameraView.getParent()).removeView(cameraView);
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
