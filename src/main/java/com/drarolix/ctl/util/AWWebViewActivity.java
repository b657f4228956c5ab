/*
 * Hosts a full-window web view that opens a fixed home page. ActivityChromeClient feeds the window
 * progress bar, AppWebViewClient routes links and the back key, and pages get a JavaScript bridge
 * named Android on newer platforms.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

public class AWWebViewActivity extends Activity {

	static String homeUrl = "https://www.drarolix.com";    
	CustomWebView webView;    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		// The progress feature has to be requested before the content view is set, because the
		// platform rejects feature requests after that.
		requestWindowFeature(Window.FEATURE_PROGRESS);  
		webView = new CustomWebView(this); 
		webView.setWebViewClient(new AppWebViewClient(this));
		webView.setWebChromeClient(new ActivityChromeClient(this));
		setContentView(webView);

		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		webView.getSettings().setJavaScriptEnabled(true);
		// Below API 17 a page could reach any public method of the bridge (getClass among them),
		// so it is only given where just its @JavascriptInterface methods are seen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(new AWWebViewJavascriptInterface(), "Android");
		webView.loadUrl(homeUrl);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;		
		switch(id) {
		case 0:
			// Id 0 gives an indeterminate progress dialog with an empty title and message, and
			// ProgressDialog.show also displays it; every other id returns null, so no dialog is
			// created.
			dialog = ProgressDialog.show(this, "", "", true);
			break;
		case 1:
			break;
		default:
			break;
		}
		return dialog;
	}
}
