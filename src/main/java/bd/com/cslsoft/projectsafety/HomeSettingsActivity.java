/*
 * Shows a settings screen whose entries are loaded from the settings_home XML preference resource.
 */
package bd.com.cslsoft.projectsafety;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class HomeSettingsActivity extends PreferenceActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before preferences are added, since PreferenceActivity sets up its preference
		// screen here.
		super.onCreate(savedInstanceState);
		//create the preference setting view
		addPreferencesFromResource(R.xml.settings_home);
	}
	
}
