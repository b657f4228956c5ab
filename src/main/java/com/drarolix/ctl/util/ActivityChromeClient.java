/*
 * Passes a web view's page-load progress to the window progress bar of its AWWebViewActivity, and
 * copies the page title once loading completes.
 */
package com.drarolix.ctl.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ActivityChromeClient extends WebChromeClient{

	AWWebViewActivity activity;
	public ActivityChromeClient(AWWebViewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
        // Page progress runs 0 to 100 while the window bar runs 0 to 10000, so 45 becomes 4500.
        activity.setProgress(newProgress * 100);  
        if (newProgress == 100){
        	activity.setTitle(view.getTitle());
        }
    }
}
