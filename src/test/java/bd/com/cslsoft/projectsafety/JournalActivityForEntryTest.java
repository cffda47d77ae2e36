/*
 * Tests JournalActivityForEntry. No sends the entry, unless its name is empty, and goes home. Yes
 * sends it and then takes photos, each posted on journal under the entry's journal_timestamp. The
 * lite account stops after three photos, while the full one still offers a fourth.
 * FirstPictureEmpty makes the first picture come back with no data, to check that taking another
 * photo keeps the timestamp of the entry already sent.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(shadows = StandInTest.JpegCamera.class)
public class JournalActivityForEntryTest extends StandInTest {

	/** A camera whose first picture comes back empty; the ones after it are JPEGs. */
	@Implements(Camera.class)
	public static class FirstPictureEmpty extends JpegCamera {
		/**
		 * Static, so it carries over between tests; the test using this shadow sets it to false
		 * first.
		 */
		static boolean failed;

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			if (failed) {
				super.takePicture(shutter, raw, jpeg);
			} else {
				failed = true;
				// The first call hands the JPEG callback null data instead of taking a picture;
				// later calls take real ones.
				jpeg.onPictureTaken(null, null);
			}
		}
	}

	private JournalActivityForEntry open(String name) {
		JournalActivityForEntry screen = Robolectric.buildActivity(JournalActivityForEntry.class).setup().get();
		((EditText) screen.findViewById(R.id.ed_entry_name_activity_journal)).setText(name);
		((EditText) screen.findViewById(R.id.ed_entry_details_name_activity_journal)).setText("Rainy");
		return screen;
	}

	/** Presses the shutter button that the camera put over the screen, then says Yes to another. */
	private void shoot(JournalActivityForEntry screen, boolean another) {
		shoot(screen);
		if (another) {
			anotherPhoto();
		}
	}

	/** The JPEGs posted on "journal", each under the entry's timestamp. */
	private int photos(String ts) {
		int n = 0;
		for (Map<String, String> request : server.received) {
			if (request.containsKey("userfile")) {
				assertEquals("journal", request.get("path"));
				assertEquals(ts, request.get("journal_timestamp"));
				// 0xD8 is the second byte of the JPEG start marker, so each upload is checked to
				// be a JPEG.
				assertEquals((byte) 0xD8, Base64.decode(request.get("userfile"), Base64.DEFAULT)[1]);
				n++;
			}
		}
		return n;
	}

	@Test
	public void noSendsEntryUnlessNameIsEmptyThenGoesHome() throws Exception {
		loggedIn(EMAIL);
		JournalActivityForEntry screen = open("");
		screen.findViewById(R.id.ed_no_activity_journal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty name sends nothing and keeps the screen open.
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.ed_entry_name_activity_journal)).setText("Walk");
		screen.findViewById(R.id.ed_no_activity_journal).performClick();
		waitFor("home", screen::isFinishing);
		assertEquals(1, count("journal"));
		Map<String, String> sent = last("journal");
		assertEquals("Walk", sent.get("entry_name"));
		assertEquals("Rainy", sent.get("entry_details"));
		assertEquals(ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xxx")), sent.get("journal_timezone"));
		// The entry's timestamp must equal the one stored as the journal sent code.
		assertEquals("" + prefs.getJournalSentCode(), sent.get("journal_timestamp"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void liteVersionTakesThreePhotosWithTheEntryThenGoesHome() throws Exception {
		loggedIn(LITE_EMAIL);
		JournalActivityForEntry screen = open("Walk");
		screen.findViewById(R.id.ed_yes_activity_journal).performClick();
		shoot(screen, true);
		shoot(screen, true);
		assertFalse(screen.isFinishing());
		shoot(screen, false);
		assertTrue(screen.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Four journal requests: the entry and three photos, with the entry received first.
		waitFor("three photos", () -> count("journal") == 4);
		assertEquals("Walk", server.received.get(0).get("entry_name"));
		assertEquals(3, photos(server.received.get(0).get("journal_timestamp")));
		started(screen, HomeActivity.class);
	}

	@Test
	@Config(shadows = FirstPictureEmpty.class)
	public void yesAgainAfterAnEmptyPhotoKeepsTheSentEntrysTimestamp() throws Exception {
		FirstPictureEmpty.failed = false;
		loggedIn(EMAIL);
		JournalActivityForEntry screen = open("Walk");
		screen.findViewById(R.id.ed_yes_activity_journal).performClick();
		// The entry's reply is dealt with before shooting, so the empty photo comes after the
		// entry has been sent.
		repliesTaken();
		shoot(screen);
		// Yes again after the empty photo; the next picture must go under the first entry's
		// timestamp, not a new one.
		screen.findViewById(R.id.ed_yes_activity_journal).performClick();
		shoot(screen);
		waitFor("the photo", () -> count("journal") == 2);
		// Two journal requests: the entry and one photo under its timestamp, since the empty
		// picture posted nothing.
		assertEquals(1, photos(server.received.get(0).get("journal_timestamp")));
	}

	@Test
	public void fullVersionOffersAFourthPhoto() throws Exception {
		loggedIn(EMAIL);
		JournalActivityForEntry screen = open("Walk");
		screen.findViewById(R.id.ed_yes_activity_journal).performClick();
		shoot(screen, true);
		shoot(screen, true);
		shoot(screen, true); // the lite version would have gone home here
		assertFalse(screen.isFinishing());
		waitFor("three photos", () -> count("journal") == 4);
		assertEquals(3, photos(server.received.get(0).get("journal_timestamp")));
	}
}
