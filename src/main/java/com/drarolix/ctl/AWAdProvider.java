package com.drarolix.ctl;

//	Base class of an ad provider
//	Never instantiated but provides constants and base implementation of native calls
public abstract class AWAdProvider
{
	//	Advertisement states that the app can be in
	public static final int AWADSTATE_IDLE = 0;				//	All ready for next call to ad provider - nothing showing/playing etc
	public static final int AWADSTATE_REQUESTING = 1;			//	Advert provider is in process of requesting an ad for us to show
	public static final int AWADSTATE_SHOWING = 2;				//	Advert provider is currently showing some sort of ad
	public static final int AWADSTATE_FAILED = 3;				//	Advert request/display failed
	public static final int AWADSTATE_READY = 4;				//	An advert is ready to be displayed
	/**
	 * The states are 0 to 5 and are shared by every provider.
	 */
	public static final int AWADSTATE_READYISH = 5;

	/**
	 * State is kept per network name, for example "Heyzap" or "HeyzapRewarded".
	 */
	public static native int nativeGetState( String network );
	public static native void nativeSetState( String network, int newState );
}
