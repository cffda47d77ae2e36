package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bd.com.cslsoft.projectsafety.utility.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilityTest {
	private final DateUtility dates = new DateUtility();
	private Locale locale;
	private TimeZone zone;

	@Before
	public void useUsLocale() {
		locale = Locale.getDefault();
		zone = TimeZone.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void restore() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	@Test
	public void datesAndTimesConvertBetweenServerAndScreen() {
		assertEquals("2024-03-05", dates.getDesireDate("03-05-2024"));
		assertEquals("03-05-2024", dates.getDesireDateForMobile("2024-03-05"));
		assertNull(dates.getDesireDateForMobile("tomorrow"));
		assertEquals("02:05 PM", dates.get12From24("14:05:00"));
		assertEquals("14:05", DateUtility.hour_minute(dates.get12From24("14:05:00")));
		assertEquals("00:30", DateUtility.hour_minute("12:30 AM"));
		assertNull(dates.get12From24("2pm"));
		assertEquals("14:05:00", dates.getDesireTime("14:05"));
		assertEquals(new GregorianCalendar(2024, 2, 5, 14, 5).getTimeInMillis(),
				DateUtility.getTime(DateUtility.getDateToDate("03-05-2024"), "14:05"));
		assertNull(DateUtility.getDateToDate("2024/03/05"));
	}

	@Test
	public void onlyTodayOrLaterIsForward() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
		long now = System.currentTimeMillis();
		assertFalse(dates.isValidForwardDateTime(format.format(new Date(now - 86400000L)), null));
		assertTrue(dates.isValidForwardDateTime(format.format(new Date(now)), null));
		assertFalse(dates.isValidForwardDateTime("someday", null));
	}

	@Test
	public void impossibleDatesAreNotValid() {
		assertTrue(dates.isValidDate("02-29-2024", "MM-dd-yyyy"));
		assertFalse(dates.isValidDate("13-05-2024", "MM-dd-yyyy"));
		assertFalse(dates.isValidDate("02-30-2024", "MM-dd-yyyy"));
	}

	@Test
	public void dateTextIsReadInAnyDeviceLanguage() {
		Date now = new Date();
		Locale.setDefault(Locale.GERMANY);
		assertEquals(Integer.parseInt(new SimpleDateFormat("dd").format(now)), dates.getDayOfMonth(now.toString()));
		assertTrue(dates.isValidToday(now.toString()));
	}

	@Test
	public void timezoneOffsetIsSignedHoursAndMinutes() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
		assertEquals("+05:45", DateUtility.getCurrentTimezoneOffset());
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
		assertEquals("-03:30", DateUtility.getCurrentTimezoneOffset());
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("+00:00", DateUtility.getCurrentTimezoneOffset());
	}
}
