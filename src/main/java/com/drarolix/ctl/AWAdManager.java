package com.drarolix.ctl;

import com.drarolix.ctl.util.AWTools;

//	Base class of the Ad manager system
public abstract class AWAdManager
{
	//	Initialises all advertising providers on the UI thread
	public static void asyncInitialiseProviders()	{
		// Returns at once. The native result is run later on the UI thread and its return value is
		// discarded.
		AWTools.getActivity().runOnUiThread( new Runnable()	{
			public void run()	{
				initialiseProviders();
			}
		} );
	}

	//	Method to call to initialise all advertising providers that are being built with
	public static native int initialiseProviders();
}
