/*
 * Forwards analytics events to FlurryAgent only while a session started with the package's
 * meta-data key is active. startFlurry reads the key and opens the session; stopFlurry ends it and
 * resets the key to empty, after which every report call does nothing. Detail pairs gathered by
 * setEventDetail are shared static state that the next reportEventWithDetails call sends and then
 * discards.
 */
package com.drarolix.ctl.flurry;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drarolix.ctl.util.AWTools;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

import proguard.annotation.Keep;

@Keep
public class AWFlurry
{
	public final static void startFlurry()
	{
		final String appPkgName = AWTools.getActivity().getPackageName();
		ApplicationInfo appInfo;

		try
		{
			appInfo = AWTools.getActivity().getPackageManager().getApplicationInfo( appPkgName, PackageManager.GET_META_DATA );
		}
		catch( PackageManager.NameNotFoundException e )
		{
			AWTools.trace( 9, "Failed to find Application Info for package name" + appPkgName );
			return;
		}
		
		// No meta-data, or a missing or empty key, leaves apiKey empty, which turns every report
		// method into a no-op.
		apiKey = appInfo.metaData == null ? null : appInfo.metaData.getString( "com.drarolix.flurrykey" );
		if( apiKey == null || apiKey.equals( "" ))
		{
			AWTools.trace( 9, "Failed to find Flurry api key" );
		}
		else
		{
			FlurryAgent.setUseHttps( true );
			FlurryAgent.onStartSession( AWTools.getActivity(), apiKey );
			AWTools.trace( 7, "Called FlurryAgent.onStartSession" );
		}
	}
	
	public final static void stopFlurry()
	{
		if( apiKey == null || apiKey.equals( "" ))
			return;

		FlurryAgent.onEndSession( AWTools.getActivity() );
		// Clearing the key makes a second stopFlurry return early and turns later reports into
		// no-ops until startFlurry runs again.
		apiKey = "";
	}
	
	@Keep
	public final static void reportEvent(final String eventName)
	{
		if( apiKey != null && !apiKey.equals("") )
			FlurryAgent.logEvent(eventName);
	}
	
	@Keep
	public final static void reportEvent(final String eventName, final boolean timedEvent)
	{
		if( apiKey != null && !apiKey.equals("") )
			FlurryAgent.logEvent(eventName, timedEvent);
	}
	
	@Keep
	public final static void setEventDetail( String key, String value )
	{
		if( eventDetails == null )
			eventDetails = new Hashtable< String, String >();
		// A repeated key replaces its earlier value, and details pile up until a
		// reportEventWithDetails call clears them.
		eventDetails.put( key, value );
	}

	@Keep
	public final static void reportEventWithDetails( String eventName )
	{
		if( apiKey != null && !apiKey.equals( "" ) && eventDetails != null )
			FlurryAgent.logEvent( eventName, eventDetails );
		// Details are discarded even when nothing was logged, so they never carry over to a later
		// event.
		eventDetails = null;
	}

	@Keep
	public final static void reportEventWithDetails( String eventName, boolean timedEvent )
	{
		// Unlike the one-argument form, this logs even when no details were set, passing
		// eventDetails as it stands.
		if( apiKey != null && !apiKey.equals( "" ) )
			FlurryAgent.logEvent( eventName, eventDetails, timedEvent );
		eventDetails = null;
	}

	@Keep
	public final static void reportError( String errorId, String message )
	{
		if( apiKey != null && !apiKey.equals( "" ) )
			FlurryAgent.onError( errorId + ":" + message, message, "AWFlurry" );
	}
	
	static String apiKey = "";
	static Hashtable< String, String > eventDetails;
}
