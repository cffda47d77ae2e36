/*
 * Takes an event name and description, sends them to a web service, and then either captures and
 * uploads photos, finishes, or cancels the event. When an Event extra is present, the request goes
 * to the EDITEVENT path instead of EVENT, the fields are prefilled, and finishing returns to
 * EditEventActivity instead of HomeActivity. Every request and cleanup step is keyed by the event
 * code held in shared preferences. actionName records which request was sent last, and
 * takeResponceMessage uses it to decide whether a reply matters. Yes sends the data at most once
 * and opens the camera; No sends and finishes on a successful reply; Cancel removes the alarm, the
 * local row and the server request.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import bd.com.cslsoft.cameralibrary.CustomCamera;
import bd.com.cslsoft.cameralibrary.OnPictureTaken;
import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.KeyboardHide;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivityForDetails extends Activity implements OnResponceTaken, OnPictureTaken {
    private Button btnYes, btnNo, btnCancelEvent;
    /**
     * Path added to the base URL from shared preferences. It is EVENT by default and becomes
     * EDITEVENT when an Event extra arrives; photo uploads use the same path.
     */
    private String URL;
    /**
     * Tells takeResponceMessage which request the next reply belongs to. It holds "Yes", "No",
     * "Photo", "Saved" or the empty string.
     */
    private String actionName;
    private EditText edtEventName, edtEventDetails;
    private Context context;
    private InternetConnectionManager internet;
    private SharedPrefsHandler sharedPref;
    private ProgressDialog progressDialog;
    private CustomCamera mCustomCamera;
    private LinearLayout ll;
    private Event eventOBJ;


    /**
     * Counts camera starts. It starts at 1 and goes up on every start, including each press of
     * Yes.
     */
    public int countPhoto = 1;
    /**
     * Set after a successful reply to Yes, so a later press of Yes reopens the camera without
     * sending the event again.
     */
    private boolean dataSentFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs finalization and asks for garbage collection before the layout is inflated.
        freeMemory();

        setContentView(R.layout.activity_event_for_details);
        getActionBar().hide();


        setGlobalVariableInit();
        setOnClickListener();

        if (getIntent().hasExtra(ExtraKey.EVENT_OBJ_KEY)) {

            System.out.println(" Has EVENT OBJECT Extra!");
            eventOBJ = (Event) getIntent().getSerializableExtra(ExtraKey.EVENT_OBJ_KEY);
            System.out.println("DateTime:" + eventOBJ.getDate() + " " + eventOBJ.getTime());
            // This must follow setGlobalVariableInit, which sets URL to the EVENT default that
            // this line overrides.
            URL = WebServiceStaticValue.EDITEVENT;
            setDefaultValue();
        } else {
            System.out.println(" DOES NOT Has EVENT OBJECT Extra! Event Obj:" + eventOBJ);

        }

    }

    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Only the name is required; the description may be empty. The text is not trimmed, so a name
     * made only of spaces passes.
     */
    private boolean isNonEmptyField() {

        int error = 0;

        if (edtEventName.getText().toString().equals("")) {
            error++;
            edtEventName.setBackgroundResource(R.drawable.rectangle_shap_for_error);

        } else {
            edtEventName.setBackgroundResource(R.drawable.rectangle_2);
        }
        return (error == 0);
    }

    /**
     * Unlike Yes, this does not check connectivity here. sendEventData handles the offline case by
     * closing the dialog and showing a toast. The screen closes only in takeResponceMessage, once
     * a successful reply arrives.
     */
    protected void onClickNoButton() {

        if (isNonEmptyField()) {
            progressDialog.show();

            actionName = "No";
            sendEventData();
        }
    }

    protected void onClickYesButton() {
        if (isNonEmptyField()) {
            if (internet.isConnectingToInternet()) {
                progressDialog.show();
                actionName = "Yes";

                // send the event data only once, then go on with the photos
                if (!dataSentFlag)
                    sendEventData();

                // The camera opens straight away, without waiting for the reply to the event data.
                onOpenCustomCameraSutter();

            } else {
                Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * All three cleanup steps use the same event code. None of them checks connectivity, and the
     * screen closes without waiting for the server.
     */
    protected void onClickCacelButton() {
        deletePinAlarm(sharedPref.getEventSentCode());
        deleteSavedDataToSQLiteDB(sharedPref.getEventSentCode());
        deleteRequestToWeb();
        finishActs();
    }

    /**
     * AlarmManager.cancel removes only an alarm whose PendingIntent matches this one. That means
     * the same PinAlartActivity intent and the same request code, which here is the timestamp cast
     * to int, keeping its low 32 bits.
     */
    private void deletePinAlarm(long reqTimeStamp) {
        Intent intent = new Intent(this, PinAlartActivity.class);
        PendingIntent sender = PendingIntent.getActivity(this, (int) reqTimeStamp,
                intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);

        am.cancel(sender);
        Log.d(" EVENT ", "Pin Alart Delete Successfully! ReqTimeStamp Time" + reqTimeStamp);
    }

    /**
     * The DAO is opened before the delete and closed after it; the row is found by the same
     * request timestamp used for the alarm.
     */
    private void deleteSavedDataToSQLiteDB(long reqTimeStamp) {
        PinRequestDAO pinReqDAO = new PinRequestDAO(this);
        pinReqDAO.open();
        pinReqDAO.deleteAnAlamByReqTimeStamp(reqTimeStamp);
        pinReqDAO.close();
    }


    private void deleteRequestToWeb() {
        try {

            WebServiceManager webServiceManager = new WebServiceManager();

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


            nameValuePairs.add(new BasicNameValuePair("key", WebServiceStaticValue.API_KEY));

            nameValuePairs.add(new BasicNameValuePair("token",
                    sharedPref.getToken()));

            // The request type "event" and the event code together identify the request that the
            // server should cancel.
            nameValuePairs.add(new BasicNameValuePair("req_type", "event"));

            nameValuePairs.add(new BasicNameValuePair("req_timestamp",
                    String.valueOf(sharedPref.getEventSentCode())));


            // The screen is gone when the reply comes, so no one takes it.
            webServiceManager.setOnResponceTakenListener(null);
            webServiceManager.setURL(sharedPref.getBasedURL() + WebServiceStaticValue.REQUESTCANCEL);
            webServiceManager.setParamList(nameValuePairs);
            webServiceManager.execute();
            Log.d(" EVENT ", "Pin Alart Delete ReqTimeStamp to web");
        } catch (Exception e) {
            Log.e("Web Service(TravelActivityForRoute):", e.getMessage());
        }
    }


    /**
     * Posts the API key, token, event code, name and description. It registers this activity so
     * the reply reaches takeResponceMessage. When offline, or when building the request throws,
     * the progress dialog is closed so the screen does not stay blocked.
     */
    private void sendEventData() {
        System.out.println("send data to webservice");
        if (internet.isConnectingToInternet()) {


            String strEventName = edtEventName.getText().toString();
            String strEventDetails = edtEventDetails.getText().toString();

            Log.e("EVENT:", "Token:" + sharedPref.getToken());

            try {

                WebServiceManager webServiceManager = new WebServiceManager();

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


                nameValuePairs.add(new BasicNameValuePair("key", WebServiceStaticValue.API_KEY));

                nameValuePairs.add(new BasicNameValuePair("token",
                        sharedPref.getToken()));

                // The event code links this upload to the same event that the photos and cancel
                // requests refer to.
                nameValuePairs.add(new BasicNameValuePair("event_timestamp",
                        String.valueOf(sharedPref.getEventSentCode())));


                nameValuePairs.add(new BasicNameValuePair("event_name",
                        strEventName));

                nameValuePairs.add(new BasicNameValuePair("event_description",
                        strEventDetails));


                webServiceManager.setOnResponceTakenListener(this);
                webServiceManager.setURL(sharedPref.getBasedURL() + URL);
                webServiceManager.setParamList(nameValuePairs);
                webServiceManager.execute();

            } catch (Exception e) {
                progressDialog.dismiss();
                Log.e("Web Service(TravelActivityForRoute):", e.getMessage());
            }


        } else {
            progressDialog.dismiss();
            Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the resized JPEG as Base64 text in the userfile field, together with the event code
     * that ties it to the event. Setting actionName to "Photo" makes takeResponceMessage skip the
     * reply. No connectivity check is made here, and failures are only logged.
     */
    private void sendPicData(byte[] picData) {

        actionName = "Photo";

        String image_str = Base64.encodeToString(picData, Base64.DEFAULT);
        try {

            WebServiceManager webServiceManager = new WebServiceManager();

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


            nameValuePairs.add(new BasicNameValuePair("key", WebServiceStaticValue.API_KEY));

            nameValuePairs.add(new BasicNameValuePair("token",
                    sharedPref.getToken()));

            nameValuePairs.add(new BasicNameValuePair("event_timestamp",
                    String.valueOf(sharedPref.getEventSentCode())));

            nameValuePairs.add(new BasicNameValuePair("userfile", image_str));

            webServiceManager.setOnResponceTakenListener(this);
            webServiceManager.setURL(sharedPref.getBasedURL() + URL);
            webServiceManager.setParamList(nameValuePairs);
            webServiceManager.execute();
            System.out.println("Sent Pic Data , Image Count: " + countPhoto);

        } catch (Exception e) {
            Log.e("Web Service(EventActivityForPhoto):", e.getMessage());
        }

    }

    /**
     * The dialog opened by Yes is closed before the camera appears. The counter goes up here, so
     * the check in pictureTaken sees the count for this start.
     */
    private void onOpenCustomCameraSutter() {
        progressDialog.dismiss();
        System.out.println("Open Sutter");
        countPhoto++;
        mCustomCamera.startCamera();
    }


    @Override
    public void pictureTaken(byte[] data) {

        System.out.println("Get Custom Camera Data!");
        // When null data comes back, nothing is uploaded and no dialog appears, so the screen just
        // stays as it is.
        if (data != null) {

            try {

                byte[] resizeImage = resizeImage(data);
                sendPicData(resizeImage);


                // Tracing from the initial 1 with one Yes press: the first photo sees 2 and the
                // second sees 3, and both offer another photo. The third sees 4 and finishes, so
                // one pass allows at most three photos.
                if (countPhoto <= 3)
                    addAnotherPhoto();

                else
                    finishActs();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Photo taken problem please Try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Decodes the camera bytes, scales both sides by the stored percentage, and re-encodes as JPEG
     * at quality 75. The returned bytes are what gets uploaded.
     */
    private byte[] resizeImage(byte[] data) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Lets the system reclaim the decoded pixel memory when memory runs short.
        options.inPurgeable = true;
        Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Both sides are scaled by the same percentage. For example, at scale 10 a 4000x3000
        // picture becomes 400x300.
        original = Bitmap.createScaledBitmap(original, getWH(original.getWidth()), getWH(original.getHeight()), true);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, 75, blob);
        return blob.toByteArray();
    }

    /**
     * The scale is a percentage read from shared preferences each time it is needed.
     */
    private int getImageScale() {
        return sharedPref.getImageScaleValue();
    }

    private int getWH(int wh) {
        // The product is divided in integer arithmetic before rounding, so Math.round changes
        // nothing. For example, scale 50 and width 1000 give 500.
        return Math.round(getImageScale() * wh / 100);
    }

    /**
     * The dialog cannot be dismissed, so the user has to choose. Yes reopens the camera, and No
     * closes the screen.
     */
    private void addAnotherPhoto() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Add another photo?");

        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        onOpenCustomCameraSutter();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        finishActs();
                    }
                });

        builder.show();
    }

    /**
     * The destination depends on whether an Event came in. CLEAR_TOP brings back an existing
     * instance of that screen and removes the screens above it, and finish closes this one.
     */
    private void finishActs() {

        Intent intent;
        if (eventOBJ == null) {
            intent = new Intent(this, HomeActivity.class);

        } else {
            intent = new Intent(this, EditEventActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    private void setOnClickListener() {
        btnYes.setOnClickListener(listener);
        btnNo.setOnClickListener(listener);
        btnCancelEvent.setOnClickListener(listener);
        // Touching the layout background hides the soft keyboard; returning true consumes the
        // touch.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardHide.hideSoftKeyboard(EventActivityForDetails.this);
                return true;
            }
        });

    }

    private void setDefaultValue() {

        edtEventName.setText(eventOBJ.getName());
        edtEventDetails.setText(eventOBJ.getDescription());
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no_activity_event_details:
                    onClickNoButton();
                    break;
                case R.id.btn_yes_activity_event_details:
                    onClickYesButton();
                    break;
                case R.id.btn_cancel_activity_event_details:
                    onClickCacelButton();
                    break;
            }
        }
    };


    private void setGlobalVariableInit() {

        context = this;
        URL = WebServiceStaticValue.EVENT;
        internet = new InternetConnectionManager(context);
        sharedPref = new SharedPrefsHandler(context);

        mCustomCamera = new CustomCamera(this);
        mCustomCamera.setPictureTakenListner(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait...");

        ll = (LinearLayout) findViewById(R.id.ll_eventdetails_activity);

        edtEventName = (EditText) findViewById(R.id.ed_event_name_activity_event_details);
        edtEventDetails = (EditText) findViewById(R.id.ed_event_details_activity_event_details);
        btnYes = (Button) findViewById(R.id.btn_yes_activity_event_details);
        btnNo = (Button) findViewById(R.id.btn_no_activity_event_details);
        btnCancelEvent = (Button) findViewById(R.id.btn_cancel_activity_event_details);
    }

    @Override
    public void takeResponceMessage(String message) {
        System.out.println("Responce:" + message);
        System.out.println("Action:" + actionName);

        // Replies to photos, or after Saved, are ignored. A reply without the status key only
        // closes the progress dialog.
        if (message != null && ("Yes".equals(actionName) || "No".equals(actionName))) {///Yes and No

            try {
                JSONObject jObj = new JSONObject(message);

                boolean status = jObj.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);

                // On a successful Yes, the dialog is not closed here because the camera has
                // already closed it. On failure, actionName stays the same, so a retry is still
                // handled.
                if (status) {
                    if (actionName.equals("Yes")) {
                        // event data saved, photos follow
                        actionName = "Saved";
                        dataSentFlag = true;
                    } else {
                        // Clearing actionName makes takeResponceMessage ignore any later reply
                        // before the screen closes.
                        actionName = "";

                        finishActs();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Saved data Faild!.Please try again", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                progressDialog.dismiss();
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    /**
     * The progress dialog is closed whenever the screen leaves the foreground, for example when
     * the camera or the next screen opens.
     */
    @Override
    public void onPause() {
        super.onPause();
        progressDialog.dismiss();
    }


}
