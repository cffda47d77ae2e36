package bd.com.cslsoft.projectsafety.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHide {

	public static void hideSoftKeyboard(Activity activity) {
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}
}
