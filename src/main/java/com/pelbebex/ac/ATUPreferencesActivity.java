package com.pelbebex.ac;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: the controller's IP address and port, kept in the default SharedPreferences under
 * R.string.prefkey_ip and R.string.prefkey_port.
 */
public class ATUPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML must key the port preference with R.string.prefkey_port, because that key finds
		// it.
		addPreferencesFromResource(R.xml.preferences);
	}
}
