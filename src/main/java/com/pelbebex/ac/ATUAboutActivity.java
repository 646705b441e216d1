/*
 * Shows one asset page in a WebView; onCreate loads whatever URL getPageUrl returns, so a subclass
 * swaps the page by overriding that method.
 */
package com.pelbebex.ac;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a page that ships in the app's assets. */
public class ATUAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((WebView) findViewById(R.id.webview)).loadUrl(getPageUrl());
	}

	String getPageUrl() {
		return "file:///android_asset/about.html";
	}
}
