package com.pelbebex.ac;

/** Shows the user manual that ships in the app's assets. */
public class ATUManualActivity extends ATUAboutActivity {

	@Override
	String getPageUrl() {
		// The layout and the loading come from ATUAboutActivity.onCreate.
		return "file:///android_asset/manual.html";
	}
}
