/*
 * Launches the app as Android would and captures what it shows. main runs the launch test through
 * JUnit. launch builds the launcher activity, then keeps swapping in the activity that the current
 * one started, as long as the current one is finishing. Finally it draws the remaining activity's
 * decor view into a bitmap and writes it out.
 */
package bd.com.cslsoft.projectsafety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: under Robolectric, the app's host here, it launches the launcher activity as Android
 * does, follows the screen that it opens, prints which activity shows and saves a PNG of it under
 * target/. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	/**
	 * Runs the test in the same process and prints each failure's trace. It exits 1 if anything
	 * failed, so the command that started it sees the failure.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent is handed to the activity so it sees the same intent the home screen
		// would give it.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();

		// Follow each screen that the shown one opens, as Android would.
		Intent next;
		// The loop stops when the current screen stays open or started nothing, and that screen is
		// the one captured.
		while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
			Class<? extends Activity> shown = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(shown, next).setup().get();
			// One second of main-looper time lets delayed work posted by the new screen run before
			// it is checked for finishing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		System.out.println("Showing: " + activity.getClass().getSimpleName());

		View screen = activity.getWindow().getDecorView();
		// The Config qualifiers give a 360x640 dp screen at xhdpi's 2x density, so the bitmap is
		// 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The name comes from the shown activity, so later runs overwrite the same file. The
		// target folder must already exist, or FileOutputStream throws.
		File png = new File("target", activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getPath());
	}
}
