/*
 * Routes links opened in the web view: the listed store and shop URLs go to an outside viewer
 * through a view intent, and every other URL loads in the same view; the back key is kept away
 * from the web view.
 */
package com.drarolix.ctl.util;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebViewClient extends WebViewClient{

	AWWebViewActivity activity;
	public AppWebViewClient(AWWebViewActivity activity){
		this.activity = activity;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Matching uses contains, so the pattern may appear anywhere in the URL; each intent is
		// started from the activity given by AWTools, not the one held here.
		if (url.contains("market://")){
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			AWTools.getActivity().startActivity(intent);
		} else if (url.contains("http://www.amazon.com")){
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			AWTools.getActivity().startActivity(intent);			
		} else if (url.contains("samsungapps://")){
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			AWTools.getActivity().startActivity(intent);		
		} else{
			view.loadUrl(url);			
		}
        // Every URL returns true, because the in-view case already called loadUrl itself.
        return true;
    }
	   
	@Override
	 public boolean shouldOverrideKeyEvent(WebView view,
			 KeyEvent event) {
	     if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	         	return true;
	     } else {
	         return super.shouldOverrideKeyEvent(view, event);
	     }
	}
}
