package bd.com.cslsoft.projectsafety.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import bd.com.cslsoft.projectsafety.R;

import java.io.IOException;

/**
 * Shows the camera preview, takes one picture by itself once the preview runs, hands the JPEG to
 * the listener and finishes. The listener is static because the caller starts this activity with
 * an Intent.
 */
public class AutoSnap extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

	private static OnResponseAutoSnapData onResponseAutoSnapData;
	private Camera camera;

	public static void setOnResponceTakenListener(OnResponseAutoSnapData listener) {
		onResponseAutoSnapData = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_snap_camera);
		getActionBar().hide();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.takePicture(null, null, this);
		} catch (IOException e) {
			Log.e("AutoSnap", "Camera preview problem: " + e);
			releaseCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		releaseCamera();
		if (onResponseAutoSnapData != null) {
			onResponseAutoSnapData.takeAutoSnapData(data);
		}
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
