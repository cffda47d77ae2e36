/*
 * Exercises the two SQLite DAOs directly under Robolectric, with no server involved. Before each
 * test, openStore fills pin_request with two rows: an event row with request time 1000, alarm 5000
 * and PIN 1111, and a travel row with request time 2000, alarm 7000 and no PIN. closeStore closes
 * the DAO afterwards. The pin tests look rows up by exact alarm time, by alarm range and by
 * request time, then update, deactivate and delete them. The user test opens its own
 * UserAuthenticationDAO and checks storing, password checks, PIN lookup and update.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.dao.UserAuthenticationDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;
import bd.com.cslsoft.projectsafety.sqlite.model.UserAuthentication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
	private PinRequestDAO pins;

	@Before
	public void openStore() {
		pins = new PinRequestDAO(RuntimeEnvironment.getApplication());
		pins.open();
		// These two rows are the fixed starting point that every lookup below is measured against.
		pins.createAnAlarm(request(1000, 5000, "event", "1111"));
		pins.createAnAlarm(request(2000, 7000, "travel", null));
	}

	@After
	public void closeStore() {
		pins.close();
	}

	private static PinRequest request(long reqTimestamp, long alarmTime, String type, String pin) {
		PinRequest request = new PinRequest();
		request.setReqTimestamp(reqTimestamp);
		request.setAlarmTime(alarmTime);
		// The real alarm time is the alarm time plus 300000 ms, so the event row stores 305000;
		// the update test relies on this value.
		request.setRealAlarmTime(alarmTime + 300000);
		request.setAfterMinutes(5);
		request.setReqType(type);
		request.setReqPin1(pin);
		request.setReqPin2(pin);
		request.setActive(true);
		return request;
	}

	@Test
	public void pinRequestsAreFoundByAlarmTimeRangeAndRequest() {
		// Only an exact alarm time counts as a duplicate; 5001 misses the 5000 row by one
		// millisecond.
		assertTrue(pins.isDuplicateAlarm(5000));
		assertFalse(pins.isDuplicateAlarm(5001));
		// Ranges include both ends: 4000..5000 finds alarm 5000 and 7000..9000 finds 7000, while
		// 5001..6999 lies strictly between the two rows.
		assertTrue(pins.hasDuplicateAlarmInRange(4000, 5000));
		assertTrue(pins.hasDuplicateAlarmInRange(7000, 9000));
		assertFalse(pins.hasDuplicateAlarmInRange(5001, 6999));
		// Both alarms fall in 4000..8000 and 5000 is expected. An empty range gives 0 rather than
		// null, as does an unknown request time below.
		assertEquals(5000, pins.getAnAlarmTime(4000, 8000));
		assertEquals(0, pins.getAnAlarmTime(5001, 6999));
		assertEquals(7000, pins.getAlarmTimeByReqTimestamp(2000));
		assertEquals(0, pins.getAlarmTimeByReqTimestamp(3000));
		assertTrue(pins.hasPinAlarm(1000));
		assertFalse(pins.hasPinAlarm(3000));
		// Looking up an alarm time that no row has gives null.
		assertNull(pins.getAnAlarmReqObject(6000));

		PinRequest changed = request(1000, 5000, "event", "2468");
		changed.setAfterMinutes(3);
		// The changed request keeps the first row's request time and alarm time; updateAnAlarm
		// returns the number of rows it changed, 1 here.
		assertEquals(1, pins.updateAnAlarm(changed));
		PinRequest found = pins.getAnAlarmReqObject(5000);
		assertEquals(1000, found.getReqTimestamp());
		// 305000 is still 5000 + 300000 from request(), so the stored real alarm time is what the
		// caller passed and is not recomputed from afterMinutes 3.
		assertEquals(305000, found.getRealAlarmTime());
		assertEquals(3, found.getAfterMinutes());
		assertEquals("event", found.getReqType());
		assertEquals("2468", found.getReqPin1());
		assertEquals("2468", found.getReqPin2());
		assertTrue(found.isActive());
	}

	@Test
	public void inactiveAndDeletedRequestsDropOut() {
		// Deactivates the row whose alarm is 5000 without deleting it, as the next line shows.
		pins.updateActiveStatusAccordingToAlamTime(5000);
		assertFalse(pins.getAnAlarmReqObject(5000).isActive());
		// Both lists leave out the inactive row: active alarm times give only 7000, and request
		// times give only 2000.
		assertEquals(List.of(7000L), pins.getAllActiveAlarm());
		assertEquals(List.of(2000L), pins.getAllPinTimeStamp());

		// deleteAnAlam removes by alarm time and deleteAnAlamByReqTimeStamp by request time; each
		// check looks the row up by the other key.
		pins.deleteAnAlam(7000);
		assertFalse(pins.hasPinAlarm(2000));
		pins.deleteAnAlamByReqTimeStamp(1000);
		assertFalse(pins.isDuplicateAlarm(5000));

		// A new row is added after both deletes emptied the table, so clearallData is seen
		// removing something.
		pins.createAnAlarm(request(3000, 9000, "event", null));
		pins.clearallData();
		assertFalse(pins.hasPinAlarm(3000));
	}

	@Test
	public void usersAreStoredCheckedAndUpdated() {
		// This DAO is opened and closed inside the test, separate from the pins field.
		UserAuthenticationDAO users = new UserAuthenticationDAO(RuntimeEnvironment.getApplication());
		users.open();
		UserAuthentication ann = new UserAuthentication();
		ann.setEmail("ann@example.com");
		ann.setPassword("secret");
		ann.setPincode("2468");
		users.createAnUser(ann);
		// The password read back is not the one given, yet isValidUser accepts "secret" and
		// refuses "wrong" below.
		assertNotEquals("secret", users.findUserAccordingToEmail("ann@example.com").getPassword());
		// An unknown email gives null both for the user and for its PIN.
		assertNull(users.findUserAccordingToEmail("lee@example.com"));
		assertNull(users.findUserPinNumberAccordingToEmail("lee@example.com"));
		assertTrue(users.isValidUser("ann@example.com", "secret"));
		assertFalse(users.isValidUser("ann@example.com", "wrong"));
		assertEquals("2468", users.findUserPinNumberAccordingToEmail("ann@example.com"));

		ann.setPassword("changed");
		ann.setPincode("1357");
		// The same object with a new password and PIN updates one row; afterwards only the new
		// password passes and the new PIN is returned.
		assertEquals(1, users.updateAnUser(ann));
		assertFalse(users.isValidUser("ann@example.com", "secret"));
		assertTrue(users.isValidUser("ann@example.com", "changed"));
		assertEquals("1357", users.findUserPinNumberAccordingToEmail("ann@example.com"));
		users.clearallData();
		assertNull(users.findUserAccordingToEmail("ann@example.com"));
		users.close();
	}
}
