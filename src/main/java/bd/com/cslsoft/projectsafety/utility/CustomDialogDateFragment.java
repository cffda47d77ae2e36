package bd.com.cslsoft.projectsafety.utility;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * The target view comes in through the constructor, which this lint check flags. Its id also goes
 * into the arguments, so a fragment that Android recreates finds the view in its activity.
 */
@SuppressLint("ValidFragment")
public class CustomDialogDateFragment extends DialogFragment implements OnDateSetListener
{
	
	private View viewobj;

	public CustomDialogDateFragment()
	{
	}

	public CustomDialogDateFragment(View view)
	{
		this.viewobj=view;
		Bundle args=new Bundle();
		args.putInt("viewId", view.getId());
		setArguments(args);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{		
		Calendar calendar=Calendar.getInstance();
		int yy=calendar.get(Calendar.YEAR);
		int mm=calendar.get(Calendar.MONTH);
		int dd=calendar.get(Calendar.DAY_OF_MONTH);     
	    return new DatePickerDialog(getActivity(), this, yy, mm, dd);
	}

	@Override
	public void onDateSet(DatePicker view, int yy, int mm, int dd)
	{
		// DatePicker months are zero-based, so add 1. Picking 5 March 2024 gives "03-05-2024", the
		// MM-dd-yyyy form that getDateToDate parses.
		if(viewobj==null)
			viewobj=getActivity().findViewById(getArguments().getInt("viewId"));
		populateSetDate(viewobj,yy, mm+1, dd);

	}
		
	   private void populateSetDate(View view,int year, int month, int day)
	   {
	       // The view must be an EditText, or this cast throws ClassCastException.
	       EditText et = (EditText) view;
	       String offset=String.format("%02d-%02d",month,day);
	       et.setText(offset+"-"+year);
	   }

}
