/*
 * Shows a time picker that starts at the current time in 12-hour mode and writes the chosen time
 * into a target EditText as 12-hour text from DateUtility.getVisualTime. The view is kept in a
 * field and its id in the fragment arguments, so the result can still reach the view after Android
 * recreates the fragment.
 */
package bd.com.cslsoft.projectsafety.utility;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class CustomDialogTimeFragment extends DialogFragment implements OnTimeSetListener
{
	private View viewobj;

	public CustomDialogTimeFragment()
	{
	}

	public CustomDialogTimeFragment(View view)
	{
		this.viewobj=view;
		Bundle args=new Bundle();
		args.putInt("viewId", view.getId());
		setArguments(args);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    // Use the current time as the default values for the picker
	    final Calendar c = Calendar.getInstance();
	    int mHour = c.get(Calendar.HOUR_OF_DAY);
	    int mMinute = c.get(Calendar.MINUTE);
	    // Create a new instance of TimePickerDialog and return it
	    return new TimePickerDialog(getActivity(), this, mHour, mMinute,false);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	{
		// viewobj is null after recreation through the no-argument constructor, so the view is
		// found by its stored id and must still exist in the activity.
		if(viewobj==null)
			viewobj=getActivity().findViewById(getArguments().getInt("viewId"));
		populateSetTime(viewobj,hourOfDay,minute);
	}

	private void populateSetTime(View view,int hour, int minute)
	  {
		EditText et = (EditText) view;
		// For example, 14 and 5 become 02:05 PM.
		String fromatedTime = DateUtility.getVisualTime(hour, minute);
		et.setText(fromatedTime);
	 }
	  

}
