package bd.com.cslsoft.projectsafety;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The login screen's settings: the server list of the settings XML resource.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

}
