/*
 * Checks HomeActivity's layout on two screen sizes, its event sync and its image buttons.
 * assertFits adds up, from layout params, the heights of the logo, the padding views, one image
 * from each row and the emergency image. It requires each row's two widths to fit the screen
 * width, and the total to land above three quarters of the screen height without exceeding it. The
 * lite account's layout has no event or travel image. The sync test seeds one past and one coming
 * event on the server. It expects one pin row and one alarm five minutes before the coming event,
 * plus the GCM id posted.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.ViewGroup;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

public class HomeActivityTest extends StandInTest {

	private HomeActivity home(String email) throws Exception {
		loggedIn(email);
		// The extra named doSychEvents with the value getAlarm goes on every build here; the sync
		// test depends on it for its pin alarm.
		Intent sync = new Intent(app, HomeActivity.class).putExtra("doSychEvents", "getAlarm");
		return Robolectric.buildActivity(HomeActivity.class, sync).setup().get();
	}

	/** The images and paddings fit the screen and fill most of its height. */
	private void assertFits(HomeActivity home, int... rows) {
		Point screen = new Point();
		home.getWindowManager().getDefaultDisplay().getSize(screen);
		int height = size(home, R.id.img_logo).height;
		for (int id : new int[] {R.id.ll_toppadding, R.id.ll_padding_l_e, R.id.ll_padding_e_j,
				R.id.ll_padding_j_e, R.id.ll_bottompadding}) {
			height += size(home, id).height;
		}
		// rows holds pairs of image ids shown side by side; only the left one's height is added,
		// as both share one row.
		for (int i = 0; i < rows.length; i += 2) {
			ViewGroup.LayoutParams left = size(home, rows[i]), right = size(home, rows[i + 1]);
			height += left.height;
			assertTrue(left.width + right.width <= screen.x);
		}
		assertTrue(size(home, R.id.img_logo).width <= screen.x);
		assertTrue(size(home, R.id.img_emergencytap).width <= screen.x);
		height += size(home, R.id.img_emergencytap).height;
		assertTrue(height + " > " + screen.y, height <= screen.y);
		// Under w320dp-h480dp-mdpi one dp is one pixel and 480 * 3 / 4 is 360, so a total of 400
		// passes while 360 or less fails.
		assertTrue(height + " of " + screen.y, height > screen.y * 3 / 4);
	}

	private ViewGroup.LayoutParams size(HomeActivity home, int id) {
		return home.findViewById(id).getLayoutParams();
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-xhdpi")
	public void fullLayoutFitsBigScreen() throws Exception {
		assertFits(home(EMAIL), R.id.img_event, R.id.img_travel, R.id.img_journal, R.id.img_gpstag);
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void liteLayoutHasNoEventOrTravel() throws Exception {
		HomeActivity home = home(LITE_EMAIL);
		assertNull(home.findViewById(R.id.img_event));
		assertNull(home.findViewById(R.id.img_travel));
		assertFits(home, R.id.img_journal, R.id.img_gpstag);
	}

	@Test
	public void syncSetsPinAlarmForComingEventAndSendsGcmId() throws Exception {
		loggedIn(EMAIL);
		long ts = System.currentTimeMillis();
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.HOUR_OF_DAY, 1);
		// The coming event is held to a whole minute, because its time is sent as HH:mm:ss and the
		// expected alarm is computed from soon.
		soon.set(Calendar.SECOND, 0);
		soon.set(Calendar.MILLISECOND, 0);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR_OF_DAY, -1);
		// ts++ gives the past event the starting ts and the coming one ts + 1, so after the loop
		// the coming event's timestamp is ts - 1.
		for (Calendar at : new Calendar[] {past, soon}) {
			post("event", "event_timestamp", String.valueOf(ts++), "event_timezone", "+00:00",
					"event_date", new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()),
					"event_time", new SimpleDateFormat("HH:mm:ss").format(at.getTime()));
		}
		home(EMAIL);
		PinRequestDAO dao = new PinRequestDAO(app);
		waitFor("the pin alarm", () -> {
			dao.open();
			List<Long> rows = dao.getAllPinTimeStamp();
			dao.close();
			return !rows.isEmpty();
		});
		dao.open();
		// Only the coming event gets a pin row; the past one is skipped.
		assertEquals(List.of(ts - 1), dao.getAllPinTimeStamp());
		long alarmTime = soon.getTimeInMillis() - 5 * 60 * 1000;
		assertEquals(alarmTime, dao.getAlarmTimeByReqTimestamp(ts - 1));
		dao.close();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(alarmTime, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

		// Polled until the GCM id is both stored and posted, then the two are checked to match.
		waitFor("the GCM id", () -> prefs.getGCMRegID() != null && last("gcm") != null);
		assertEquals(prefs.getGCMRegID(), last("gcm").get("gcm_reg_id"));
	}

	@Test
	public void imagesOpenTheirScreens() throws Exception {
		HomeActivity home = home(EMAIL);
		int[] images = {R.id.img_event, R.id.img_travel, R.id.img_journal, R.id.img_gpstag};
		// Parallel to images: clicking each image must start the screen at the same index.
		Class<?>[] screens = {EventActivityForDateTime.class, TravelActivityForDateTime.class,
				JournalActivityForEntry.class, GPSTagActivity.class};
		for (int i = 0; i < images.length; i++) {
			home.findViewById(images[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
