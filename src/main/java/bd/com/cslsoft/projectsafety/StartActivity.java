/*
 * Launch entry point: every time it starts PowerButtonPressService, then either closes, on a boot
 * start, or sends the user to the home screen when a token is stored and to the login screen when
 * it is not.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;

public class StartActivity extends Activity {

	private static SharedPrefsHandler sharePrfHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startService(new Intent(StartActivity.this, PowerButtonPressService.class));
		
		// A boot start only needs the service running, so no screen is opened.
		if(getIntent().hasExtra("OnBootReceiver")){
			finish();
		}else{
			sharePrfHandler=new SharedPrefsHandler(this);
		String token=sharePrfHandler.getToken();
		
		System.out.println(" URL "+sharePrfHandler.getBasedURL());
		
		// A stored token counts as logged in.
		if (token != null) {
			Intent goToHome = new Intent(this, HomeActivity.class);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goToHome);
			finish();
		} else {
			Intent goTologin = new Intent(this, LoginActivity.class);
			goTologin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goTologin);
			finish();
		}
	 }
	}

}
