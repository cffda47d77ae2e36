package bd.com.cslsoft.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge shown over the top right corner of a target view. show() puts the target in a
 * frame, in the target's place, and the badge on top of it.
 */
public class BadgeView extends TextView {

	// Side of the badge, in dp
	private static final int BADGE_SIZE_DP = 32;

	private View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setVisibility(View.GONE);
	}

	public void show() {
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);

			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, targetParams);
			container.addView(target);

			int size = Math.round(BADGE_SIZE_DP * getResources().getDisplayMetrics().density);
			container.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}
}
