package bd.com.cslsoft.projectsafety.utility;

import android.content.Context;

/**
 * Pixel sizes of the lite home screen, which has no event and travel row.
 */
public class LayoutPicxelCalculateLite extends LayoutPicxelCalculate {

	public LayoutPicxelCalculateLite(int width, int height, Context context) {
		super(width, height, context, 1);
	}
}
