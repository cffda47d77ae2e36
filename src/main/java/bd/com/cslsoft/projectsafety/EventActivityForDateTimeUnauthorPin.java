/*
 * Collects a future date and time for an event, checks it against the current moment, works out an
 * alarm time, and then hands off to EventActivityForDetailsUnauthorPin. onCreate looks up the
 * views, wires one shared click listener and, when an Event extra is present, fills the fields
 * from it. The screen has two stages, switched by visibleLayout, and the back key returns from
 * stage 2 to stage 1. isNonEmptyField has to run before onClickNextButton reads CurrentTimestamp
 * and SelectedNotificationTime, because it is the method that sets them.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.CustomDialogDateFragment;
import bd.com.cslsoft.projectsafety.utility.CustomDialogTimeFragment;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;

public class EventActivityForDateTimeUnauthorPin extends Activity {

    private EditText edtDate, edtTime;
    private ImageView imgDate, imgTime;
    private Button btnNext;


    private LinearLayout llOneTouch, llOR, llDetailFollowUp, llDateTime;
    /**
     * True while stage 2 (the date/time panel) is shown. onBackPressed reads it to choose between
     * going back a stage and leaving the screen.
     */
    private boolean isVisibleSecondView = false;

    /**
     * Millisecond timestamps. isNonEmptyField writes CurrentTimestamp and
     * SelectedNotificationTime, and onClickNextButton compares them and derives AlarmTime from
     * them.
     */
    private long CurrentTimestamp, AlarmTime, SelectedNotificationTime;

    private Context context;
    private DateUtility dateUtility;

    /**
     * The event passed in through the intent, or null when none was given. It is passed on
     * unchanged to the details screen.
     */
    private Event eventOBJ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_for_datetime);
        getActionBar().hide();


        // This must come before setOnClickListener and setDefaultValue, because both of them use
        // the views it looks up.
        globalVariableInit();
        setOnClickListener();

        System.out.println(" This is EventActivityForDateTimeUnauthorPin ");

        if (getIntent().hasExtra(ExtraKey.EVENT_OBJ_KEY)) {

            System.out.println(" Has EVENT OBJECT Extra!");
            eventOBJ = (Event) getIntent().getSerializableExtra(ExtraKey.EVENT_OBJ_KEY);
            System.out.println("DateTime:" + eventOBJ.getDate() + " " + eventOBJ.getTime());

            // This runs only after eventOBJ is assigned, since setDefaultValue reads its date and
            // time.
            setDefaultValue();
        } else {
            System.out.println(" DOES NOT Has EVENT OBJECT Extra! Event Obj:" + eventOBJ);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the screen to stage 1, even if stage 2 was open before the pause.
        isVisibleSecondView = false;
        visibleLayout(1);
    }

    @Override
    public void onBackPressed() {
        if (isVisibleSecondView) {
            isVisibleSecondView = false;
            visibleLayout(1);
        } else
            super.onBackPressed();
    }


    /**
     * Checks both fields and gives each bad one the error background. Returns false if any check
     * fails, and as a side effect stores the current and selected timestamps.
     */
    private boolean isNonEmptyField() {
        boolean valid = true;
        int error = 0, invalidError = 0;

        String strDate = edtDate.getText().toString().trim();
        String strTime = edtTime.getText().toString().trim();

        if (strDate.equals("")) {
            error++;
            edtDate.setBackgroundResource(R.drawable.rectangle_shap_for_error);
        } else if (!dateUtility.isValidForwardDateTime(strDate, null)) {
            error++;
            invalidError++;
            edtDate.setBackgroundResource(R.drawable.rectangle_shap_for_error);
        } else {
            edtDate.setBackgroundResource(R.drawable.rectangle_2);
        }

        // An empty date also marks the time as an error, because the combined timestamp needs both
        // parts.
        if (strTime.equals("") || strDate.equals("")) {
            error++;
            edtTime.setBackgroundResource(R.drawable.rectangle_shap_for_error);
        } else {
            // The time text is normalised by hour_minute and then joined with the parsed date into
            // one timestamp, so it can be compared with the current time.
            strTime = DateUtility.hour_minute(strTime);
            CurrentTimestamp = DateUtility.getCurrentTimestamp();
            SelectedNotificationTime = DateUtility.getTime(DateUtility.getDateToDate(strDate), strTime);
            if (SelectedNotificationTime > CurrentTimestamp) {
                edtTime.setBackgroundResource(R.drawable.rectangle_2);
            } else {
                error++;
                invalidError++;
                edtTime.setBackgroundResource(R.drawable.rectangle_shap_for_error);

            }
        }

        // invalidError counts only past-value failures, so empty fields get the red background but
        // no toast. For example, a valid date with an empty time gives error 1 and invalidError 0,
        // so the method returns false without a message.
        if (error != 0) {
            if (invalidError != 0)
                Toast.makeText(context, "The Notification Time cannot be past than the Current Time.", Toast.LENGTH_LONG).show();
            valid = false;
        }


        return valid;
    }


    protected void onClickNextButton() {

        if (isNonEmptyField()) {

            if (SelectedNotificationTime > CurrentTimestamp) {


                // alarm five minutes (300000 ms) before the selected time when there is room for it
                if (SelectedNotificationTime > (CurrentTimestamp + 300000L)) {
                    // For example, a selected time of 10:00 with the current time at 9:50 gives an
                    // alarm at 9:55. With the current time at 9:57, there are not five minutes
                    // left, so the else branch sets the alarm to 10:00 itself.
                    AlarmTime = SelectedNotificationTime - 300000L;

                    Log.d("IN EVENT Time:", "" + AlarmTime + "," + AlarmTime);
                    goToTheDetailsActivity();

                } else {
                    /**
                     * Skip 5 min
                     */
                    AlarmTime = SelectedNotificationTime;
                    Log.d("IN EVENT Time:", "" + AlarmTime + "," + AlarmTime);
                    goToTheDetailsActivity();
                }


            } else {
                Toast.makeText(context, "The Notification Time cannot be earlier than the Current Time.", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Opens the details screen with FLAG_ACTIVITY_CLEAR_TOP, attaching the Event extra only when
     * one came in. It then finishes this screen, so Back does not return here.
     */
    private void goToTheDetailsActivity() {
        Intent goToEvent = new Intent(this, EventActivityForDetailsUnauthorPin.class);
        goToEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (eventOBJ != null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable(ExtraKey.EVENT_OBJ_KEY, eventOBJ);

            goToEvent.putExtras(mBundle);

        }
        startActivity(goToEvent);
        finish();
    }

    private void setOnClickListener() {

        edtDate.setOnClickListener(listener);
        edtTime.setOnClickListener(listener);
        imgDate.setOnClickListener(listener);
        imgTime.setOnClickListener(listener);
        btnNext.setOnClickListener(listener);

        // The follow-up button is not kept in a field; its click switches the screen to stage 2.
        Button btnDetailedFollowUp = (Button) findViewById(R.id.btn_detailed_follow_up);
        btnDetailedFollowUp.setOnClickListener(listener);

    }

    /**
     * 1 = first view visible, date/time view hidden
     * 2 = date/time view visible, first view hidden
     */

    private void visibleLayout(int viewStage) {
        // Any value other than 1 or 2 leaves every panel's visibility unchanged.
        if (viewStage == 1) {
            llOneTouch.setVisibility(View.VISIBLE);
            llOR.setVisibility(View.VISIBLE);
            llDetailFollowUp.setVisibility(View.VISIBLE);
            llDateTime.setVisibility(View.GONE);

        } else if (viewStage == 2) {
            llOneTouch.setVisibility(View.GONE);
            llOR.setVisibility(View.GONE);
            llDetailFollowUp.setVisibility(View.GONE);
            llDateTime.setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultValue() {

        edtDate.setText(eventOBJ.getDate());
        edtTime.setText(eventOBJ.getTime());

    }

    /**
     * One listener serves every clickable view and dispatches on the view id. The date field and
     * its icon open the same date picker, which writes into edtDate, and the time field and its
     * icon do the same for edtTime.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next_event_date_time:
                    onClickNextButton();
                    break;
                case R.id.ed_search_date_activity_setdatetime_event:
                    new CustomDialogDateFragment(edtDate).show(getFragmentManager(), "datePicker");
                    break;
                case R.id.igv_search_date_activity_setdatetime_event:
                    new CustomDialogDateFragment(edtDate).show(getFragmentManager(), "DatePicker");
                    break;
                case R.id.ed_search_time_activity_setdatetime_event:

                    new CustomDialogTimeFragment(edtTime).show(getFragmentManager(), "TimePicker");

                    break;
                case R.id.igv_search_time_activity_setdatetime_event:
                    new CustomDialogTimeFragment(edtTime).show(getFragmentManager(), "TimePicker");
                    break;
                case R.id.btn_detailed_follow_up:
                    //open other view
                    isVisibleSecondView = true;
                    visibleLayout(2);
                    break;

            }
        }
    };


    /**
     * This sets context and dateUtility, which isNonEmptyField uses, along with the view
     * references.
     */
    private void globalVariableInit() {
        context = this;
        dateUtility = new DateUtility();


        edtDate = (EditText) findViewById(R.id.ed_search_date_activity_setdatetime_event);
        edtTime = (EditText) findViewById(R.id.ed_search_time_activity_setdatetime_event);

        imgDate = (ImageView) findViewById(R.id.igv_search_date_activity_setdatetime_event);
        imgTime = (ImageView) findViewById(R.id.igv_search_time_activity_setdatetime_event);

        btnNext = (Button) findViewById(R.id.btn_next_event_date_time);


        llOneTouch = (LinearLayout) findViewById(R.id.ll_one_touch);
        llOR = (LinearLayout) findViewById(R.id.ll_or);
        llDetailFollowUp = (LinearLayout) findViewById(R.id.ll_detailed_followup);
        llDateTime = (LinearLayout) findViewById(R.id.ll_date_time);


    }
}
