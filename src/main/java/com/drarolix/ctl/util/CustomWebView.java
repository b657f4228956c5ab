/*
 * A web view that shows a short Loading toast each time the back key is pressed and then passes
 * the key on to normal handling.
 */
package com.drarolix.ctl.util;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

public class CustomWebView extends WebView{

    Context context;

    public CustomWebView(Context context)
    {
        super(context);
        this.context = context;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	((AWWebViewActivity)context).runOnUiThread(new Runnable(){
    			public void run(){		
    				Toast.makeText(context,"Loading", Toast.LENGTH_SHORT).show();
    			}
    		});
        }
        return super.onKeyDown(keyCode, event);
    }
}
