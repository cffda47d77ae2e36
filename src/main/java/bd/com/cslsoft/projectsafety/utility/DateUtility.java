/*
 * Converts and checks dates and times held as Date, epoch milliseconds and text in the patterns
 * MM-dd-yyyy, yyyy-MM-dd, hh:mm a, HH:mm and HH:mm:ss, and fills a date EditText from a typed day
 * number. The class has no fields and each method builds its own formatters, so calls share no
 * state. Several methods convert in opposite directions: getDesireDate and getDesireDateForMobile,
 * hour_minute and getVisualTime, and getDesireTime produces the HH:mm:ss form that get12From24
 * reads. The static methods need no instance.
 */
package bd.com.cslsoft.projectsafety.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uses the device's default time zone and locale throughout, except that Date.toString() text is
 * read in English. Parse failures are printed, then reported as null, false or 0 rather than thrown.
 */
public class DateUtility 
{

	public static long getCurrentTimestamp()
	{
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis();
	}
	
	public static String getCurrentTimezoneOffset()
	{
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// This is the offset at the present instant, so it includes daylight saving time if that
		// is in force now.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		System.out.println(offsetInMillis);

	    // Hours and minutes come from the signed offset and the sign is added afterward. For
	    // example, 19800000 ms gives 5 and 330 % 60 = 30, so +05:30, while -9000000 gives |-2| and
	    // |-150 % 60| = 30, so -02:30.
	    String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
	    offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
		
		return offset;

	}
	
	/**
	 * Midnight at the start of the date's day in the default zone; getStartOfDayInTime returns the
	 * same instant in milliseconds.
	 */
	public Date getStartOfDayInDate(Date date)
	{
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		calendar.set(Calendar.HOUR_OF_DAY, 0);  
		calendar.set(Calendar.MINUTE, 0);  
		calendar.set(Calendar.SECOND, 0);  
		calendar.set(Calendar.MILLISECOND, 0);  
		
		return calendar.getTime();
	}
	
	public long getStartOfDayInTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		calendar.set(Calendar.HOUR_OF_DAY, 0);  
		calendar.set(Calendar.MINUTE, 0);  
		calendar.set(Calendar.SECOND, 0);  
		calendar.set(Calendar.MILLISECOND, 0);  
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * The last millisecond of the day, 23:59:59.999, so a range from the start of the day to this
	 * value takes in the whole day with inclusive bounds.
	 */
	public Date getEndOfDayInDate(Date date)
	{
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(date);   
		calendar.set(Calendar.HOUR_OF_DAY, 23);  
		calendar.set(Calendar.MINUTE, 59);  
		calendar.set(Calendar.SECOND, 59);  
		calendar.set(Calendar.MILLISECOND, 999);  
		
		return calendar.getTime();
	}
	
	public long getEndOfDayInTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		calendar.set(Calendar.HOUR_OF_DAY, 23);  
		calendar.set(Calendar.MINUTE, 59);  
		calendar.set(Calendar.SECOND, 59);  
		calendar.set(Calendar.MILLISECOND, 999);  
		
		return calendar.getTimeInMillis();
	}
	
	public String getSystemAMPM()
	{
		String am_pm=null;
		Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.AM_PM)==0)
			am_pm="AM";
		else if(calendar.get(Calendar.AM_PM)==1)
			am_pm="PM";
		return am_pm;
	}
	
    @SuppressLint("SimpleDateFormat")
	public boolean isValidDate(String date,String format)
    {
    	DateFormat f_day = new SimpleDateFormat(format);
    	// Strict parsing rejects out-of-range fields, so 02-30-2024 with MM-dd-yyyy fails instead
    	// of rolling into March; parse reads a matching prefix, so trailing text does not make it
    	// fail.
    	f_day.setLenient(false);
    	boolean result=false;
		try 
    	{
    		f_day.parse(date);
    		result=true;
		} catch (ParseException e) 
    	{
			e.printStackTrace();
			result=false;
		}
		return result;	
    }
    
    @SuppressLint("SimpleDateFormat")
	public boolean isValidForwardDate(String date,String format)
    {
    	boolean result=false;
    	DateFormat f_day = new SimpleDateFormat(format);
    	f_day.setLenient(false);
		try 
		{
			Date inputDate= f_day.parse(date);
			// Both sides are cut to midnight, so only the day counts and today itself passes.
			if(getStartOfDayInDate(inputDate).compareTo(getStartOfDayInDate(new Date()))>=0)
				result=true;
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return result;	
    }
    
    @SuppressLint("SimpleDateFormat")
	public boolean isValidForwardDateTime(String strInputDate,String strInputTime)
    {
    	// it return false if date and time will the past tense time
    	boolean result=true;
    	Calendar cal = Calendar.getInstance();    	
    	try 
    	{
    		Date nowDate;
    		// A non-null date string selects a date-only check and the time string is ignored;
    		// with a null date only the time of day is compared. Equal values count as not past.
    		if(strInputDate!=null)
    		{
    	      SimpleDateFormat  dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    		  Date inputdate = dateFormat.parse(strInputDate);
    		  // Formatting now and parsing it back drops the time of day, so both sides are
    		  // midnight and only the calendar day is compared.
    		  String strNowDate=dateFormat.format(cal.getTime()); 
    		  nowDate = dateFormat.parse(strNowDate);
    		  System.out.println("InputDate:"+inputdate+" now rDate:"+nowDate);
    		  System.out.println("Compire"+inputdate.compareTo(nowDate));
    		  if(inputdate.compareTo(nowDate)<0)
    			  result=false;

    		}
    		else
    		{  		  
      		  // Both values parse to that clock time on 1 January 1970, so only the time of day is
      		  // compared. For example, 09:00 AM counts as past when it is 10:15 AM now.
      		  SimpleDateFormat  timeFormat = new SimpleDateFormat("hh:mm a");
      		  Date inputdate = timeFormat.parse(strInputTime);
      		  String strNowDate=timeFormat.format(cal.getTime());
      		  nowDate = timeFormat.parse(strNowDate);
      		  System.out.println("InputDate:"+inputdate+" now rDate:"+nowDate);
      		  System.out.println("Compire"+inputdate.compareTo(nowDate));
      		  if(inputdate.compareTo(nowDate)<0)
      			  result=false;
    		}
		}
    	catch (ParseException e) 
		{
			e.printStackTrace();
			result=false;
		}
    	return result;
    }
    
    //Converit form MM-dd-yyyy to yyyy-MM-dd
    public String getDesireDate(String strDate)
    {
    	// For example, 03-05-2024 becomes 2024-03-05; the result is null when the text does not
    	// parse.
    	SimpleDateFormat  inputFormate = new SimpleDateFormat("MM-dd-yyyy");    	
        SimpleDateFormat requiredFormate = new SimpleDateFormat("yyyy-MM-dd");    	
    	String desireDate=null;
		try
		{
			 Date inputDate = inputFormate.parse(strDate);
			 desireDate=requiredFormate.format(inputDate);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
    	return desireDate;	
    }
    
    //Convert from yyyy-MM-dd to MM-dd-yyyy
    public String getDesireDateForMobile(String strDate)
    {
    	// For example, 2024-03-05 becomes 03-05-2024; the result is null on a parse failure.
    	SimpleDateFormat  inputFormate = new SimpleDateFormat("yyyy-MM-dd");    	
        SimpleDateFormat requiredFormate = new SimpleDateFormat("MM-dd-yyyy");    	
    	String desireDate=null;
		try
		{
			 Date inputDate = inputFormate.parse(strDate);
			 desireDate=requiredFormate.format(inputDate);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
    	return desireDate;	
    }
    
    public String getDesireTime(String strTime)//Converit 4:25 => 4:25:00  
    {
    	// Seconds are appended without checking the input, so the result is in HH:mm:ss form only
    	// when strTime holds an hour and a minute.
    	return strTime+":"+"00";
    }
    
    @SuppressLint("SimpleDateFormat")
	public void autoForwardDateCalculate(Context context,EditText etdateSet)
    {
    	Calendar calendar=Calendar.getInstance();
    	String etDate = etdateSet.getText().toString().trim();
    	// Text passes only if it has at most two characters and is not 0 or 00. Empty text passes
    	// this test, then containsOnlyDigits rejects it.
    	boolean result=    		
    	(etDate.length()<=2) &
    	!(etDate.equals("0")) &
    	!(etDate.equals("00"));
    	if(result)
    	{
			if(containsOnlyDigits(etDate))
			{
				Date currentdate = new Date();
				DateFormat f_day = new SimpleDateFormat("dd");  
		    	DateFormat f_month = new SimpleDateFormat("MM");  
		    	DateFormat f_year = new SimpleDateFormat("yyyy");  
		    	// Today's day, month and year are unpadded ints, so the field is written as
		    	// d/M/yyyy, for example 5/3/2024.
		    	int t_day=Integer.parseInt(f_day.format(currentdate));      
		    	int t_month=Integer.parseInt(f_month.format(currentdate));
		    	int t_year=Integer.parseInt(f_year.format(currentdate));
		    	int inputDay=Integer.parseInt(etDate);
		    	// A day equal to today, or later than today, stays in the current month; a later
		    	// day is checked against this month's length.
		    	if(inputDay==t_day)
		    	{
		    		etdateSet.setText(inputDay+"/"+t_month+"/"+t_year);
		    	}
		    	else if(inputDay>t_day)
		    	{
		    		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		    		if(inputDay>maxDay)
		    			Toast.makeText(context, "Please Input Correct Day!", Toast.LENGTH_LONG).show();
		    		else
		    		{
		    			etdateSet.setText(inputDay+"/"+t_month+"/"+t_year);
		    		}
		    	} 	
		    	else
		    	{
		    		// A day earlier than today means that day next month, checked against next
		    		// month's length. For example, on 30 January input 5 gives 5/2, and on 20
		    		// December input 3 gives 3/1 of the next year.
		    		calendar.add(Calendar.MONTH, 1);
		    		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		    		if(inputDay>maxDay)
		    			Toast.makeText(context, "Please Input Correct Day!", Toast.LENGTH_LONG).show();
		    		else
		    		{
		    			// take month and year from the shifted calendar so December rolls over
		    			t_month=calendar.get(Calendar.MONTH)+1;
		    			t_year=calendar.get(Calendar.YEAR);
		    			etdateSet.setText(inputDay+"/"+t_month+"/"+t_year);
		    		}		    		
		    	}
			}
			else
				Toast.makeText(context, "Please Input Correct Day!", Toast.LENGTH_LONG).show();	
    	}
    	else
    		Toast.makeText(context, "Please Input correct Day!", Toast.LENGTH_LONG).show();
    }
    
    
    /**
     * Works like autoForwardDateCalculate for past dates: a day up to today stays in this month
     * and a later day moves to the previous month.
     */
    public void autoBackwardDateCalculate(Context context,EditText etdateSet)
    {
    	Calendar calendar=Calendar.getInstance();
    	String etDate = etdateSet.getText().toString().trim();
    	boolean result=    		
    	(etDate.length()<=2) &
    	!(etDate.equals("0")) &
    	!(etDate.equals("00"));
    	if(result)
    	{
			if(containsOnlyDigits(etDate))
			{
				Date currentdate = new Date();
				DateFormat f_day = new SimpleDateFormat("dd");  
		    	DateFormat f_month = new SimpleDateFormat("MM");  
		    	DateFormat f_year = new SimpleDateFormat("yyyy");  
		    	int t_day=Integer.parseInt(f_day.format(currentdate));      
		    	int t_month=Integer.parseInt(f_month.format(currentdate));
		    	int t_year=Integer.parseInt(f_year.format(currentdate));
		    	int inputDay=Integer.parseInt(etDate);
		    	if(inputDay==t_day)
		    	{
		    		etdateSet.setText(inputDay+"/"+t_month+"/"+t_year);
		    	}
		    	else if(inputDay<t_day)
		    	{
		    		// A day before today needs no length check, since it is smaller than a day
		    		// that exists this month.
		    		etdateSet.setText(inputDay+"/"+t_month+"/"+t_year);
		    	} 	
		    	else
		    	{
		    		// For example, on 5 March input 20 gives 20/2 and input 30 is refused because
		    		// February is shorter; on 10 January input 15 gives 15/12 of the previous
		    		// year.
		    		calendar.add(Calendar.MONTH, -1);  		    		
		    		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		    		if(inputDay>maxDay)
		    			Toast.makeText(context, "Please Input Correct Day!", Toast.LENGTH_LONG).show();
		    		else
		    		{
		    			// take month and year from the shifted calendar so January rolls back
		    			t_month=calendar.get(Calendar.MONTH)+1;
		    			t_year=calendar.get(Calendar.YEAR);
		    			etdateSet.setText(inputDay+"/"+t_month+"/"+t_year);
		    		}		    		
		    	}
			}
			else
			{
				Toast.makeText(context, "Please Input Correct Day!", Toast.LENGTH_LONG).show();			
			}
    	}
    	else
    	{
    		Toast.makeText(context, "Please Input correct Day!", Toast.LENGTH_LONG).show();
    	}
    }
    
    // true only if every character of the text is a digit
    private boolean containsOnlyDigits(String text)
    {
    	boolean result=false;
    	char[] searchChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    	int correct=0;
    	if (text == null || text.length() == 0)
    	{
    		return result;
    	}
    	// Each character matches at most one of the ten ASCII digits, so the count equals the
    	// length exactly when every character is a digit; other Unicode digits do not count.
    	for (int i = 0; i < text.length(); i++) 
    	{
    	  char ch = text.charAt(i);
    	  for (int j = 0; j < searchChars.length; j++)
    	  {
    	    if (searchChars[j] == ch)
    	    {
    	    	correct++;
    	    }
    	  }
    	}
    	if(text.length()==correct)
    	{
    		result=true;
    	}
    	return result;
    }
    
	public boolean isTimeToDeleteTheRecord(Context context)
	{
		return false;
		
	}
	
	public int getCurrentHour()
	{
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH");  
		Calendar ca = Calendar.getInstance();
		String result = sdf2.format(ca.getTime());
		return Integer.valueOf(result);
	}
	
	public int getCurrentMinute()
	{
		SimpleDateFormat sdf2 = new SimpleDateFormat("mm");  
		Calendar ca = Calendar.getInstance();
		String result = sdf2.format(ca.getTime());
		return Integer.valueOf(result);
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public int getDayOfMonth(String st_date)//input in Date.toString() form
    {
    	int result=0;
    	// Parses Date.toString() text such as "Tue Mar 05 14:05:00 GMT 2024", giving 5. Day and
    	// month names are read in English, as Date.toString() writes them. Returns 0 on failure.
    	SimpleDateFormat format1 = new SimpleDateFormat("EE MMM dd HH:mm:ss zz yyyy", Locale.ENGLISH);
		// The day is formatted in the device's zone, so text written in another zone can give a
		// neighbouring day. For example, 00:30 GMT read on a device at UTC-5 gives the previous
		// day.
		DateFormat format2 = new SimpleDateFormat("dd");
		try 
		{
			Date date = format1.parse(st_date);
			result=Integer.parseInt(format2.format(date));
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return result;
    }
    
    @SuppressLint("SimpleDateFormat")
	public boolean isValidFromAndToDate(Date fromDate,Date toDate)
    {
    	boolean result=false;
    	// Equal dates count as valid, so a range may start and end at the same instant.
    	int value=toDate.compareTo(fromDate);
    	if(value>=0)
    		result=true;
    	else
    		result=false;
    	return result;
    }
    
    @SuppressLint("SimpleDateFormat")
	public String get2DigitDateFormat(Date originaldate,String strdate)//Convert MM-dd-yyyy To MM-dd-yy
    {
    	SimpleDateFormat formate1=new SimpleDateFormat("MM-dd-yy");
    	SimpleDateFormat formate2=new SimpleDateFormat("MM-dd-yyyy");
    	String date=null;
    	// A given Date wins and strdate is ignored. With no Date, strdate is parsed as MM-dd-yyyy,
    	// so 03-05-2024 becomes 03-05-24, and the result is null on failure.
    	if(originaldate!=null)
    		date=formate1.format(originaldate);
    	else
    	{
    		try 
    		{
				Date inputDate=formate2.parse(strdate);
				date=formate1.format(inputDate);
			}
    		catch (ParseException e) 
    		{
				e.printStackTrace();
			}
    	}    	
    	return date;    	
    }
    
	@SuppressLint("SimpleDateFormat")
	public Date getDate(String date,String format)
    {
    	DateFormat dateFormat= new SimpleDateFormat(format);
    	Date time=null;
    	try
    	{
    		// Only the year, month and day are taken from the parsed value; the hour, minute,
    		// second and millisecond stay at the current time. For example, 03-05-2024 at 14:05
    		// now gives 5 March 2024 14:05.
    		Date inputDate=dateFormat.parse(date);    
    		DateFormat i_day = new SimpleDateFormat("dd");  
        	DateFormat i_month = new SimpleDateFormat("MM");  
        	DateFormat i_year = new SimpleDateFormat("yyyy");  
        	int t_day=Integer.parseInt(i_day.format(inputDate));      
        	int t_month=Integer.parseInt(i_month.format(inputDate));
        	int t_year=Integer.parseInt(i_year.format(inputDate));
        	Calendar ca = Calendar.getInstance();
        	ca.set(Calendar.YEAR, t_year);
        	ca.set(Calendar.MONTH, t_month-1);
        	ca.set(Calendar.DAY_OF_MONTH, t_day);           	
        	System.out.println("send date:"+ca.getTime());
        	time=ca.getTime();
    	} 
    	catch(ParseException e)
    	{
    		e.printStackTrace();
    	}
    	return time;
    }
    
    @SuppressLint("SimpleDateFormat")
	public String getDateToString(String strDate)
    {
    	DateFormat dateFormat= new SimpleDateFormat("MM-dd-yyyy");
    	String strDateToString=null;
    	try
    	{
    		// The lenient parse normalizes the text, so 3-5-2024 becomes 03-05-2024 and 13-01-2024
    		// becomes 01-01-2025; the result is null on failure.
    		Date date=dateFormat.parse(strDate);    		
    		strDateToString= dateFormat.format(date);      
    	} 
    	catch(ParseException e)
    	{
    		e.printStackTrace();
    	}
    	return strDateToString;
    }
    
    @SuppressLint("SimpleDateFormat")
	public static Date getDateToDate(String strDate)
    {
    	DateFormat dateFormat= new SimpleDateFormat("MM-dd-yyyy");
    	Date date=null;
    	try
    	{
    		// Midnight of the parsed day in the default zone, or null on failure.
    		date=dateFormat.parse(strDate);    		    		    
    	} 
    	catch(ParseException e)
    	{
    		e.printStackTrace();
    	}
    	return date;
    }
    
    public static long getTime(Date date,String strHourAndMinute)
    {
    	// Expects 24-hour text such as 14:05. With 12-hour text such as 02:05 PM, Integer.valueOf
    	// throws on 05 PM, and text without a colon throws on the missing index; hour_minute turns
    	// the 12-hour form into this one.
    	String[] hourAndMinute=strHourAndMinute.split(":");
    	int hour=Integer.valueOf(hourAndMinute[0]);
    	int minute=Integer.valueOf(hourAndMinute[1]);
    	Calendar calendar=Calendar.getInstance();
    	calendar.setTime(date);
    	// Seconds and milliseconds are kept from date. For example, a midnight date from
    	// getDateToDate plus 14:05 gives 14:05:00.000 that day.
    	calendar.set(Calendar.HOUR_OF_DAY, hour);
    	calendar.set(Calendar.MINUTE, minute);
    	return calendar.getTimeInMillis();
    }
    
    /**
     * For example, 14 and 5 give 02:05 PM, and 0 and 0 give 12:00 AM; the AM/PM marker follows the
     * default locale.
     */
    public static String getVisualTime(int hour,int minute)
    {
    	SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");
    	Calendar calendar=Calendar.getInstance();
    	calendar.set(Calendar.HOUR_OF_DAY, hour);
    	calendar.set(Calendar.MINUTE, minute);
    	return parseFormat.format(calendar.getTime());
    }
    
    public static String hour_minute(String strHourAndMinute)
    {
        SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");
        DateFormat i_hour = new SimpleDateFormat("HH");  
    	DateFormat i_minute = new SimpleDateFormat("mm");  
    	// A parse failure leaves both at zero, so the result is 00:00, the same text as midnight.
    	int t_hour=0,t_minute=0;
		try
		{
			Date date = parseFormat.parse(strHourAndMinute);
			t_hour=Integer.parseInt(i_hour.format(date));      
			t_minute=Integer.parseInt(i_minute.format(date));
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
    	// Zero-padded 24-hour form, for example 02:05 PM gives 14:05, the form getTime reads.
    	String offset=String.format("%02d:%02d",t_hour,t_minute);
    	System.out.println(offset);
    	return offset;
    }
    
    public String get12From24(String str24H)
    {
    	// For example, 14:05:00 gives 02:05 PM; the result is null when the text does not parse.
    	SimpleDateFormat _24HFormat = new SimpleDateFormat("HH:mm:ss");
    	SimpleDateFormat _12HFormat = new SimpleDateFormat("hh:mm a");
    	String str12H=null;
    	try
    	{
    		Date _24HDateTime = _24HFormat.parse(str24H);
    		str12H=_12HFormat.format(_24HDateTime);
    	} 
    	catch (ParseException e)
    	{
			e.printStackTrace();
		}
    	return str12H;
    }
    
    @SuppressLint("SimpleDateFormat")
	public boolean isValidToday(String strDate)
    {
    	boolean result=false;    	
    	SimpleDateFormat format1 = new SimpleDateFormat("EE MMM dd HH:mm:ss zz yyyy", Locale.ENGLISH);
		DateFormat format2 = new SimpleDateFormat("yyyyMMdd");
		try 
		{
			Date prefDate = format1.parse(strDate);
			// Year, month and day are compared.
			int prefDay=Integer.parseInt(format2.format(prefDate));
			// Both days become numbers such as 20240305 in the device's zone, so equal numbers
			// mean the same calendar day.
			int toDay=Integer.parseInt(format2.format(new Date()));
			System.out.println("prefDay:"+prefDay+","+"toDay:"+toDay);
			if(prefDay==toDay)
				result=true;
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
    	return result;
    }
	
}
