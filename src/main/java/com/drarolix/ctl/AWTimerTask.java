package com.drarolix.ctl;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.StatusCode;

import java.util.TimerTask;

/**
 * The Timer Task called periodically to dispatch the next event to the game engine.
 */

class AWTimerTask extends TimerTask
{
	/**
	 * Constructor.
	 * @param application An instance of AWApplication
	 * @param view An instance of AWNDKView
	 */
	public AWTimerTask( AWApplication application, AWNDKView view )
	{
		AWTools.trace( 1, "AWTimerTask.AWTimerTask" );
		this.application = application;
		this.view = view;
	}

	/**
	 * Called by timer thread when it's time for next event.
	 *
	 * The engine work is queued on the view's event queue.
	 */
	@Override public void run()
	{
		// The timer reuses one thread for every tick, so this only relabels the same thread each
		// time.
		Thread.currentThread().setName( "AWTimeTask Thread" );

		// Once exiting is set, no further startup or timer events are posted.
		if (application.exiting)
			return;

		// Until startup succeeds and sets gameInitialised, each tick only drives the startup sequence
		// below and never calls runTimer.
		if (!application.gameInitialised)
		{
			if (application.initQueued)
			{
				// Start the application after a short delay.
				if (view != null)
				{
					if (!application.recoveryMode)
					{
						AWTools.trace( 9, "AWTimerTask.run: posting delayed startup" );
						// Startup runs 100 ms after this tick, on the view's event queue rather
						// than on the timer thread.
						view.postDelayed(new Runnable() {
							public void run()
							{
								view.queueEvent(new Runnable() {
									public void run()
									{
										AWTools.trace( 9, "AWTimerTask.run: application startup" );
										int status = AWNDKLib.startApp();
										if (StatusCode.isError( status ))
										{
											// Status -15 shows the expiry alert instead of going
											// to the general error handler. Either failure leaves
											// gameInitialised false, and initQueued is already
											// cleared, so startup is not retried.
											if (status == -15)
											{
												AWTools.errorAlert( "This application is beta and has now expired" );
												AWTools.trace( 9, "AWTimerTask.run: application expired" );
											}
											else
											{
												AWApplication.onError( status );
												AWTools.trace( 9, "AWTimerTask.run: application startup failed: status " + status );
											}
										}
										else
										{
											AWTools.trace( 9, "AWTimerTask.run: application startup complete" );
											application.gameInitialised = true;
											application.onReady();
										}
									}
								});
							}
						}, 100 /*ms*/ );
						// Cleared straight after posting so later ticks do not post startup again,
						// even before it has run.
						application.initQueued = false;
					}
					else if (application.accelerometerWanted)
					{
						// Wait for a valid accelerometer
						AWTools.trace( 7, "wait for accelerometer" );

						if ((AWApplication.m_accelerometer == null) || (!AWApplication.m_accelerometer.hasValues()))
						{
							// we don't have an answer yet. Keep trying for a while and then
							// turn it off.

							long elapsed = AWTools.elapsedTicks() - application.accelerometerStartTime;
							// Gives the sensor 100 ticks from accelerometerStartTime to report
							// before giving up.
							if (elapsed < 100 /* ticks */)
								return;		// still time to wait

							AWTools.trace( 9, "gave up waiting for accelerometer" );
							application.accelerometerWanted = false;
							// Clearing recoveryMode lets the next tick take the normal startup
							// path.
							application.recoveryMode = false;
							if (AWApplication.m_accelerometer != null)
							{
								AWApplication.m_accelerometer.enable( false );
								AWApplication.m_accelerometer = null;
							}
							return;
						}

						// We have an answer. If the device is held upside down, ask the user.

						float[] values = new float[3];
						AWApplication.m_accelerometer.getValues( values );
						AWTools.trace( 1, "Accelerometer x=" + values[0] + " y=" + values[1] + " z=" + values[2] );
						// Only a y reading of -7.0 or lower counts as upside down. For example,
						// -6.9 does not.
						if (values[1] <= -7.0f)
						{
							// Yes. Ask the user.
							application.runOnUiThread( new Runnable() {
									public void run()
									{
										application.showDialog( 7 );
									}
								} );
						}
						else
							application.recoveryMode = false;

						// recoveryMode stays set when the dialog is shown, so later ticks do
						// nothing here until it is cleared.
						application.accelerometerWanted = false;
						if (AWApplication.m_accelerometer != null)
						{
							AWApplication.m_accelerometer.enable( false );
							AWApplication.m_accelerometer = null;
						}
					}

				}

			}

			return;
		}

		// Only queueing the event is guarded here. Exceptions thrown inside the queued work are
		// not caught by this block.
		try
		{
			if (view != null)
				view.queueEvent( new Runnable() {
					public void run()
					{
						synchronized (view)
						{
							// Checked again because exiting may be set between queueing and
							// running this event.
							if (application.exiting)
								return;

							/* Ensure there are no queued events */
							view.flushEvents();

							int status = AWNDKLib.runTimer();
							// Status -11 ends the application. exiting is set first so every later
							// tick returns early, then onStop is queued and the activity finished.
							if (status == -11)
							{
								if (!application.exiting)
								{
									application.exiting = true;
									view.queueEvent(new Runnable() {
										public void run()
										{
											AWTools.trace( 1, "AWTimerTask.run AWNDKLiv.onStop" );
											AWNDKLib.onStop();
										}
									});
									application.finish();
								}
							}
						}
					}
				});
		}
		catch (Exception ex)
		{
			/* An exception occurred. Log the error and stop. */

			AWTools.trace( 10, "AWTimerTask.run caught exception: " + ex.toString() );
			ex.printStackTrace();

			if (application != null)
				application.finish();
			// Stops this task from being scheduled again.
			cancel();
		}
	}

	AWApplication application;
	AWNDKView view;
}
