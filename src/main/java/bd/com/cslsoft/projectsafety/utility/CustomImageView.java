package bd.com.cslsoft.projectsafety.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that tells its listener of a double tap.
 */
public class CustomImageView extends ImageView {

	public interface OnDoubleTapListener {
		public void onDoubleTap();
	}

	private OnDoubleTapListener doubleTapListener;
	private GestureDetector gestureDetector;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Taking the down event lets the rest of the taps reach this view.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleTapListener != null) {
					doubleTapListener.onDoubleTap();
				}
				return true;
			}
		});
	}

	public void setDoubleClickListener(OnDoubleTapListener doubleTapListener) {
		this.doubleTapListener = doubleTapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
