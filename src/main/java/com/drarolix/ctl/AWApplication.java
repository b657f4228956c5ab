/*
 * Hosts a native game inside an Android activity by building a root RelativeLayout with a
 * placeholder view and starting a delayed StartupTask, after which removeDefaultView swaps the
 * game view to the front. Lifecycle callbacks pass pause and resume on to the game view, audio
 * device, accelerometer, periodic timer and wake lock, and they queue power and stop events onto
 * the game view for AWNDKLib. A ".saveflag" file holding the version code is written on every
 * resume and deleted on every pause, so a later resume can tell that the previous run ended
 * without pausing under the same version. The static entry points staticSetTimer, onError and
 * removeDefaultView reach the live instance through AWTools.getActivity(), which initialize
 * registers, and onCreateDialog builds the numbered dialogs for exit, recovery, licensing and
 * advert consent.
 */
package com.drarolix.ctl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarolix.aurora.AuAndroidAudioDevice;
import com.drarolix.ctl.sensor.AWAccelerometer;
import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.StatusCode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Timer;

import proguard.annotation.Keep;

public class AWApplication extends AWBaseActivity
{
	public String getAppName()
	{
		return null;
	}
	
    /**
     * Static so that the static removeDefaultView can reach it from a Runnable. Each call to
     * initialize replaces it with a new layout.
     */
    static RelativeLayout mainViewGroup;
    /**
     * Placeholder shown first. removeDefaultView sets it to null after taking it out of the
     * layout, so later calls return early.
     */
    AWNDKDefaultView defaultView;
    /**
     * Not assigned in this class. removeDefaultView does nothing while it is null, and the pause,
     * resume and destroy paths skip their game-view steps.
     */
    protected AWNDKView gameView;
    /**
     * Audio is enabled only when windowFocused is true and paused is false, so it comes back on
     * whichever of onResume or onWindowFocusChanged(true) happens last.
     */
    public boolean windowFocused = false;
    /**
     * Starts true so that a focus gain arriving before the first onResume does not enable audio.
     */
    boolean paused = true; // true while paused
    public boolean resumed = false;
    protected Timer timer;
    /**
     * Starting at 5 matches the setTimer(5) in onResume, so the first resume after onCreate sees
     * no change and leaves the startup timer alone instead of cancelling it before StartupTask has
     * run.
     */
    protected int timerInterval = 5;
    /**
     * Set in onPause and cleared in onResume. While it is true, setTimer records a non-zero
     * interval but does not schedule anything.
     */
    protected boolean timerStopped;
    /**
     * Set by the exit and consent dialogs, which call AWNDKLib.onStop themselves. When it is set,
     * onDestroy does not queue a second stop and setTimer no longer starts timers.
     */
    public boolean exiting;
    public AuAndroidAudioDevice audioDevice;
    public long accelerometerStartTime;
    boolean renderPending = false;
    boolean initQueued = false;
    boolean gameInitialised = false;
    /**
     * Static and created only in initialize. onResume sets it to null if enabling fails, and after
     * that later activities do not create it unless accelerometerWanted is set true again.
     */
    public static AWAccelerometer m_accelerometer;
    private PowerManager.WakeLock wakeLock;
    public boolean recoveryMode = false;
    protected StartupHandler startupHandler;
    protected static int droidFixOrientation;
    /**
     * Cleared by onPause and by onConfigurationChanged when the fix is active.
     * initialKeepOrientation keeps the value it had when initialize ran.
     */
    private static boolean keepOrientation = false;
    private static boolean initialKeepOrientation = false;
    protected static boolean useDroidFix = false;
    public boolean accelerometerWanted = false;
    /**
     * Becomes true in onResume when .saveflag already holds the current version code. This class
     * only ever sets it to true.
     */
    public boolean saveFlagMatched = false;
    private BroadcastReceiver batteryReceiver;


    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // All setup is done in initialize, so it can also be run apart from onCreate.
        initialize(savedInstanceState, true);
    }

    /**
     * Initialize the starup handler and layout components
     */
    protected void initialize(Bundle savedInstanceState, boolean hasContext)
    {
        AWTools.trace(7, "AWApplication.onCreate enters");

        // Registers this instance as the current activity. The static methods here cast
        // AWTools.getActivity() back to AWApplication, so they rely on this having run.
        AWTools.setActivity(this);
        
        mainViewGroup = new RelativeLayout(this);
        mainViewGroup.setContentDescription("Main View Group");
        mainViewGroup.setTag("Main View Group");

        // The placeholder fills the root until removeDefaultView removes it once a game view
        // exists.
        defaultView = new AWNDKDefaultView(getApplication());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        defaultView.setLayoutParams(lp);
        defaultView.setContentDescription("Default View");
        mainViewGroup.addView(defaultView);

        setContentView(mainViewGroup);

        AWTools.trace(7, "Context Thread name " + Thread.currentThread().getName() + " id = " + Thread.currentThread().getId());

        // let the window background shine through :-)
        
        getWindow().setBackgroundDrawable(null);
        
        // The handler and the task both receive the same root group that was just set as the
        // content view.
        startupHandler = new StartupHandler(this, mainViewGroup);

        // This first timer only runs StartupTask once, 50 ms from now. setTimer later replaces it
        // with the repeating AWTimerTask timer.
        timer = new Timer();
        timer.schedule(new StartupTask(this, mainViewGroup), 50);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered right
        // after registration and then again on each change. A missing "level" extra is reported as
        // 0.
        batteryReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context ctxt, Intent intent)
            {
                AWTools.setBatteryInfo(intent.getIntExtra("level", 0));            
            }
        };
        // onDestroy unregisters this receiver. It is the only receiver registered here.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
        // The field starts false and this class never sets it true, so the accelerometer is only
        // created if the flag was set before initialize runs.
        if ( accelerometerWanted )
        {
            m_accelerometer = new AWAccelerometer();
            AWTools.trace(1, "created accelerometer object");
        }
        // Keeps the starting value, because onPause and onConfigurationChanged may clear
        // keepOrientation later.
        initialKeepOrientation = keepOrientation;
        AWTools.errorShown = false;
        
        AWTools.trace(7, "AWApplication.onCreate exits");
    }

    /**
     * Re-applies the fixed orientation when the Droid fix is in use.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // When the fix is active, a configuration change is answered by requesting
        // droidFixOrientation again. Values other than portrait or landscape leave the requested
        // orientation as it is.
        if (useDroidFix)
        {
            if (droidFixOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                AWTools.getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (droidFixOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                AWTools.getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Clearing this stops the next onPause from locking the orientation to whatever is
            // current, so the fixed orientation set just above is kept.
            setKeepOrientation(false);
            AWTools.trace(1, "Use Droid Fix (onConfigurationChanged): "
                    + droidFixOrientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        windowFocused = hasFocus;
        if (windowFocused)
        {
            // Focus alone does not restart audio while the activity is paused. onResume handles
            // the case where focus arrives first.
            if (!paused)
            {
                if (audioDevice != null)
                {
                    audioDevice.enable(true);
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public static void removeDefaultView()
    {
        // Views may only be changed on the UI thread, so the swap is posted there and callers can
        // use any thread.
        AWTools.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                AWApplication theActivity = ((AWApplication) (AWTools
                        .getActivity()));

                // Returns quietly until a game view exists. Once defaultView is null, every later
                // call also returns here, so the swap happens at most once.
                if (theActivity == null || mainViewGroup == null || theActivity.defaultView == null || theActivity.gameView == null)
                {
                    return;
                }
                AWTools.trace(1, "AWApplication.removeDefaultView() try it");
                
                try
                {
                    mainViewGroup.removeView(theActivity.defaultView);
                    theActivity.defaultView = null;

                    // The game view is given focus and brought to the front before the advert
                    // views, so any advert views found below are raised above it.
                    theActivity.gameView.requestFocus();
                    mainViewGroup.bringChildToFront(theActivity.gameView);
                }
                catch (Exception e)
                {
                    AWTools.trace(9, "AWApplication.removeDefaultView() FAIL");
                }
                
                try
                {
                    AWTools.trace(1, "main group view has children = " + mainViewGroup.getChildCount());

                    logViewTree(mainViewGroup, "removedefaultfiew ");
                    
                    // findViewWithTag searches the whole tree under the root. Any failure in this
                    // block is logged as having no adverts and does not undo the swap above.
                    View theAdvertViewContainer = mainViewGroup
                            .findViewWithTag("Advert Container Group");
                    AWTools.trace(1, "found advert container? " + theAdvertViewContainer);
                    mainViewGroup.bringChildToFront(theAdvertViewContainer);

                    View theAdvertView = mainViewGroup
                            .findViewWithTag("Advert View");
                    AWTools.trace(1, "found advert view? " + theAdvertView);
                    mainViewGroup.bringChildToFront(theAdvertView);
                }

                catch (Exception e)
                {
                    AWTools.trace(1, "AWApplication.removeDefaultView() bring adverts to front: no adverts");
                }
            }
        });
    }

    /**
     * Walks the tree depth first. Each child's line becomes the prefix passed down to its
     * children, so nested lines get longer: a root with two children, the first tagged "A" with id
     * 5, logs "removedefaultfiew  | [0/1] A 5" and any child of "A" starts with that whole text.
     */
    public static void logViewTree(ViewGroup root, String indent)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View v = root.getChildAt(i);
            String string = indent + " | [" + i + "/" + (root.getChildCount() - 1) + "] "
                    + v.getTag() + " " + v.getId();
            AWTools.trace(1, string);

            if (v instanceof ViewGroup)
            {
                logViewTree((ViewGroup) v, string);
            }
        }
    }

    /**
     * Delegates to AWTools.isFeatureDisabled() and returns its result as is.
     */
    protected boolean isDeviceReady()
    {
        return AWTools.isFeatureDisabled();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try {
        	// AWFlurry is loaded by name, and a new instance is made with its no-argument
        	// constructor on each call. If the class, the method or the call fails, the error is
        	// only traced and startup goes on.
        	Object flurry = Class.forName("com.drarolix.ctl.flurry.AWFlurry").newInstance();
        	Method startFlurry = flurry.getClass().getMethod("startFlurry");
        	startFlurry.invoke(flurry);
        } catch (Exception ex) {
            AWTools.trace(1, "No class found for AWFlurry");
        }
    }
    
    @Override
    protected void onStop()
    {
        try {
        	// Same reflective lookup as onStart, but invokes stopFlurry. This runs before
        	// super.onStop().
        	Object flurry = Class.forName("com.drarolix.ctl.flurry.AWFlurry").newInstance();
        	Method stopFlurry = flurry.getClass().getMethod("stopFlurry");
        	stopFlurry.invoke(flurry);
        } catch (Exception ex) {
            AWTools.trace(1, "No class found for AWFlurry");
        }
    	
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        AWTools.trace(7, "AWApplication.onPause enters");
        super.onPause();

        // These are cleared before anything else, so a focus change arriving during the rest of
        // the pause cannot re-enable audio.
        resumed = false;
        paused = true;
        
        // gameView may not be created yet
        if (gameView != null)
        {
            // The power-off event runs on the game view's own queue instead of the UI thread. It
            // is queued before gameView.onPause() is called.
            gameView.queueEvent(new Runnable()
            {
                public void run()
                {
                    AWTools.trace(7, "AWApplication.onPause: calling AWNDKLib.onPowerEvent");
                    AWNDKLib.onPowerEvent(false);
                    AWTools.trace(7, "AWApplication.onPause: finished AWNDKLib.onPowerEvent");
                }
            });
            AWTools.trace(7, "AWApplication.onPause: m_gameView.queueEvent called");
        }

        // This must be set before setTimer(0). While it is true, a later staticSetTimer call with
        // a non-zero interval only records the interval and does not start a timer while paused.
        timerStopped = true;
        setTimer(0);
        
        if (gameView != null)
        {
            gameView.onPause();
        }

        if (audioDevice != null)
        {
            audioDevice.enable(false);
        }

        // The wake lock is released on every pause. Nothing in this class takes it again on
        // resume.
        AWTools.releaseWakeLock();

        if (m_accelerometer != null)
        {
            m_accelerometer.enable(false);
            AWTools.trace(1, "accelerometer disabled");
        }

        // If keep-orientation was asked for, the request is turned into a one-time lock on the
        // orientation in use at pause, and the flag is cleared so that later pauses skip this
        // step.
        if (getKeepOrientation())
        {
            setKeepOrientation(false);

            // The sensor portrait and landscape constants are not used for FROYO and older, so
            // those versions get the plain fixed orientations. Newer versions use the sensor
            // variants, which still let the device turn 180 degrees.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
            {
                switch (AWTools.getActivity().getResources()
                        .getConfiguration().orientation)
                {
                case Configuration.ORIENTATION_PORTRAIT:
                    AWTools
                            .getActivity()
                            .setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AWTools.trace(1, "Keep orientation : portrait ");
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    AWTools.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    AWTools.trace(1, "Keep orientation : landscape ");
                    break;
                default:
                    break;
                }
            }
            else
            {
                switch (AWTools.getActivity().getResources()
                        .getConfiguration().orientation)
                {
                case Configuration.ORIENTATION_PORTRAIT:
                    AWTools
                            .getActivity()
                            .setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    AWTools.trace(1, "Keep orientation : portrait ");
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    AWTools
                            .getActivity()
                            .setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    AWTools.trace(1, "Keep orientation : landscape ");
                    break;
                default:
                    break;
                }
            }
        }

        // Deleting the flag on every pause means that if it still exists at the next resume, the
        // previous run ended without reaching onPause.
        String saveFilePath = AWTools.getActivity().getFilesDir().toString() + java.io.File.separator + ".saveflag";
        File saveFlag = new File(saveFilePath);
        saveFlag.delete();
        AWTools.trace(7, "AWApplication.onPause exits");
    }

    @Override
    protected void onResume()
    {
        AWTools.trace(7, "AWApplication.onResume enters");
        super.onResume();

        AWTools.isFeatureDisabled();

        // The game view is resumed before paused is cleared and audio is enabled. Audio only
        // starts if the window already has focus, otherwise onWindowFocusChanged starts it.
        resumed = true;

        if (gameView != null)
        {
            gameView.onResume();
        }

        paused = false;
        if (windowFocused)
        {
            if (audioDevice != null)
            {
                audioDevice.enable(true);
            }
        }

        timerStopped = false;
        // This always restarts at 5 (50 ms), whatever interval was recorded while paused.
        // timerStopped has to be cleared first or setTimer would not schedule.
        setTimer(5);

        if (m_accelerometer != null)
        {
            // A return value of 0 means the sensor was enabled. Any other value turns off
            // accelerometer use: it is disabled, the static instance is dropped, and both flags
            // are cleared so later resumes do not try again.
            if (m_accelerometer.enable(true) == 0)
            {
                // The moment the sensor started, in AWTools.elapsedTicks() units.
                accelerometerStartTime = AWTools.elapsedTicks();
                AWTools.trace(1, "accelerometer enabled");
            }
            else
            {
                AWTools.trace(9, "no Accelerometer detected");
                recoveryMode = false;
                accelerometerWanted = false;
                m_accelerometer.enable(false);
                m_accelerometer = null;
            }
        }

        String saveFilePath = AWTools.getActivity().getFilesDir().toString() + java.io.File.separator + ".saveflag";
        File saveFlag = new File(saveFilePath);
        PackageManager pm = AWTools.getActivity().getPackageManager();
        // If the package lookup fails this stays empty. An empty first line reads back as null, so
        // the flag can never match in that case.
        String currentVersionString = "";
        try
        {
            currentVersionString = Integer.toString(pm.getPackageInfo(
                    AWTools.getActivity().getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
        // For example, with versionCode 42 the previous resume wrote "42" with no newline.
        // readLine returns "42", which matches, so saveFlagMatched becomes true. A flag left by
        // versionCode 41 leaves saveFlagMatched unchanged.
        if (saveFlag.exists())
        {
            try
            {
                FileInputStream fstream = new FileInputStream(saveFlag);

                DataInputStream in = new DataInputStream(fstream);

                String strLine = in.readLine();
                if (strLine != null && strLine.equals(currentVersionString))
                {
                    saveFlagMatched = true;
                }
                in.close();   
                fstream.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();              
            }
         }

        // The flag is always rewritten with the current version code, whether or not the old file
        // existed or could be read. It is removed again in the next onPause.
        try
        {
            saveFlag.createNewFile();
            FileOutputStream fout = new FileOutputStream(saveFlag);
            DataOutputStream out = new DataOutputStream(fout);

            // writeBytes keeps only the low byte of each char. The decimal digits of the version
            // code fit in that.
            out.writeBytes(currentVersionString);
            out.close();
            fout.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        AWTools.trace(7, "AWApplication.onResume exits");
    }

    @Override
    protected void onDestroy()
    {
        AWTools.trace(7, "AWApplication.onDestroy enters");

        super.onDestroy();
        if (timer != null)
        {
            // Stops whichever timer is active, either the startup task or AWTimerTask. The field
            // is not set to null here.
            timer.cancel();
        }


        // When the activity is ending on its own, AWNDKLib.onStop is queued on the game view. The
        // exit and consent dialogs have already set exiting and called onStop directly, so this is
        // skipped for them. Without a game view, exiting is set so that setTimer will not start
        // new timers.
        if (!exiting && gameView != null)
        {
            gameView.queueEvent(new Runnable()
            {
                public void run()
                {
                    AWTools.trace(1, "AWApplication.onDestroy AWNDKLiv.onStop");
                    AWNDKLib.onStop();
                }
            });
        }
        else
        {
            exiting = true;
        }

        AWTools.releaseWakeLock();
        
        if (batteryReceiver != null)
        {
            unregisterReceiver(batteryReceiver);
        }
        AWTools.trace(7, "AWApplication.onDestroy exits");
    }

    // ///////////////////////////////////////////////////
    // Loading Screen Callback
    // ///////////////////////////////////////////////////
    public void onReady()
    {
    }

    // ///////////////////////////////////////////////////
    // Timer
    // ///////////////////////////////////////////////////
    @Keep
    public static void staticSetTimer(int interval)
    {
        ((AWApplication) AWTools.getActivity()).setTimer(interval);
    }

    /**
     * The interval is in units of 10 ms and used as both the first delay and the period. For
     * example, setTimer(2) runs AWTimerTask every 20 ms, and setTimer(0) cancels and clears the
     * timer.
     */
    public void setTimer(int interval)
    {
        if (interval == 0)
        {
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            timerInterval = 0;
            AWTools.trace(1, "AWApplication:setTimer() Timer cancelled");
        }
        else if ((interval != timerInterval) || (timer == null))
        {
            // While exiting or stopped, nothing is scheduled, but the interval is still recorded
            // below. After setTimer(0) the timer is null, so the next non-zero call schedules one.
            if ((!exiting) && (!timerStopped))
            {
                if (timer != null)
                {
                    timer.cancel();
                }
    
                timer = new Timer();
                // AWTimerTask gets the current gameView, which may still be null if the timer
                // starts before a game view is set.
                timer.scheduleAtFixedRate(new AWTimerTask(this, gameView), interval * 10, interval * 10);
                
                AWTools.trace(1, "AWApplication:setTimer() Timer @ " + interval);
            }
            
            // Saved even when no timer was started, so the interval that was asked for is known to
            // later calls.
            timerInterval = interval;
        }
    }

    // ///////////////////////////////////////////////////
    // Alert Dialogs
    // ///////////////////////////////////////////////////

    @Keep
    public static int onError(int errorCode)
    {
        // Every branch below adds to this text, which starts with the application's label from the
        // package manager.
        String applicationName = (String) AWTools.getActivity()
                .getPackageManager().getApplicationLabel(
                        AWTools.getActivity().getApplicationInfo());
        String errorMessage = "We're very sorry, but " + applicationName;
        // -17: the screen resolution of this device is not supported
        if (errorCode == -17)

        {
            int x = 0, y = 0;

            // Uses the game view's size when it can. If that throws, for example while there is no
            // game view yet, it falls back to the display metrics, giving a message like "screen
            // resolution of 480x800".
            try
            {
                x = ((AWApplication) AWTools.getActivity()).getGameView().getWidth();
                y = ((AWApplication) AWTools.getActivity()).getGameView().getHeight();
            }
            catch (Exception ex)
            {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                        displaymetrics);
                x = displaymetrics.widthPixels; 
                y = displaymetrics.heightPixels;
            }
            errorMessage = errorMessage + " is not designed to run on your device, which has a screen resolution of " + x + "x" + y + ". Please contact your vendor's support team to see if there is a compatible version available. Error code " + errorCode + ".";

            AWTools.errorAlert(errorMessage);
        }
        else if (StatusCode.isError(errorCode))
        {
            errorMessage = errorMessage + " suffered an internal error and must quit.\n\n"
                    + "We'd love to know about and fix this! "
                    + "It will really help us if you email an application log to us, which contains no personal data.\n\nThanks for your help!";
            errorMessage = errorMessage + "\n Error code " + errorCode + ".";
            
            AWTools.errorAlert(errorMessage);
        }
        else
        {
            errorMessage = errorMessage + " suffered an internal error.\n\n"
                    + "We'd love to know about and fix this! "
                    + "It will really help us if you contact our support team, "
                    + "reporting error code " + errorCode + ".\n\nThanks for your help!";      
                      
            AWTools.messageAlert(errorMessage);
        }

        // The code is also reported through AWFlurry.reportError, loaded by reflection. If that
        // class is not present, the exception is only printed.
        try 
    	{
        	Object flurry = Class.forName("com.drarolix.ctl.flurry.AWFlurry").newInstance();
        	Method reportError = flurry.getClass().getMethod("reportError", String.class, String.class);
        	reportError.invoke(flurry, "onError", "AWStatusType " + errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Returns 1 whichever branch was taken.
        return (1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // Each dialog below uses this label in its text.
        String applicationName = (String) AWTools.getActivity()
                .getPackageManager().getApplicationLabel(
                        AWTools.getActivity().getApplicationInfo());

        switch (id)
        {
        // Exiting sets exiting and calls AWNDKLib.onStop directly before finish(), so onDestroy
        // does not queue a second stop. Choosing No only closes the dialog.
        case 8: // exit confirmation
            dialog = new AlertDialog.Builder(this).setMessage(
                    "Are you sure you want to exit " + applicationName + "?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AWApplication theActivity = ((AWApplication) (AWTools
                                    .getActivity()));
                            theActivity.exiting = true;
    
                            AWTools.trace(1, "AW_DIALOG_EXIT AWNDKLib.onStop");
                            AWNDKLib.onStop();
                            theActivity.finish();
                        }
                    }).setCancelable(false).create();
            break;
        // recoveryMode is set when the dialog is built, not when it is shown. Either button clears
        // it again. The legacy showDialog mechanism builds each id only once per activity, so
        // showing the same dialog again does not set it a second time.
        case 6: // crash recovery
            recoveryMode = true;
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Oh no!")
                    .setMessage(
                            "It looks like " +
                            applicationName +
                            " stopped responding last time it was run. \nTap Continue to try and run the game with the current saved game data, or if this doesn't work tap Restore Defaults to clear all saved game data (including any games in progress, statistics and other information) then run the game.")
                    .setNegativeButton("Continue",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    recoveryMode = false;
                                }
                            }).setPositiveButton("Restore Defaults",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    // Restore Defaults deletes every file in the app's files
                                    // directory that SaveFileFilter accepts, then continues as
                                    // Continue does.
                                    java.io.File[] filesToDelete = AWTools.getActivity().getFilesDir().listFiles(new SaveFileFilter());
                                    AWTools.trace(9, "files to delete " + filesToDelete);
                                    for (java.io.File deleteFile : filesToDelete)
                                    {
                                        AWTools.trace(9, "file to delete" + deleteFile.toString());
                                        deleteFile.delete();
                                    }
                                    recoveryMode = false;
                                }
                            }).setCancelable(false).create();
            break;
        // Behaves like the crash-recovery dialog, with the same deletion and the same flag
        // handling. Only the title and message differ.
        case 7: // recovery started by holding the device upside down
            recoveryMode = true;
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Recovery mode!")
                    .setMessage(
                            "You have started " + applicationName + " whilst holding your device upside down. \nThat's our secret way of letting you reset the game if it fails each time you run it. Tap Continue to run the game with the current saved game data, or Restore Defaults to clear all saved game data (including any games in progress, statistics and other information) then run the game.")
                    .setNegativeButton("Continue",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    recoveryMode = false;
                                }
                            }).setPositiveButton("Restore Defaults",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    java.io.File[] filesToDelete = AWTools.getActivity().getFilesDir().listFiles(new SaveFileFilter());
                                    AWTools.trace(9, "files to delete " + filesToDelete);
                                    for (java.io.File deleteFile : filesToDelete)
                                    {
                                        AWTools.trace(9, "file to delete" + deleteFile.toString());
                                        deleteFile.delete();
                                    }
                                    recoveryMode = false;
                                }
                            }).setCancelable(false).create();
            break;
        // This is the only dialog here that stays cancelable, and its single button just closes
        // it.
        case 3: // licence server not reachable for some days
            dialog = new AlertDialog.Builder(
                    this)
                    .setMessage(
                            applicationName
                                    + " is trying to connect to the Android Market License Server to confirm it's a licensed copy of the game, but hasn't been able to to connect for 2 days. The game will check again next time you play and for a total of 7 days before it will stop working. Please check you have a network connection next time you launch this game.")
                    .setNeutralButton("Continue Playing",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {

                                }
                            }).create();
            break;
        // Both buttons end the activity. One opens the store page for this package first, and the
        // other calls finish() and then opens a support form through AWTools.
        case 5: // no licence found
            dialog = new AlertDialog.Builder(
                    this)
                    .setMessage(
                            "The game has connected to Android Market's License Server, but cannot find a license for the game. If you like this game, please buy it from Android Market.")
                    .setPositiveButton("Buy from Android Market",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri
                                                    .parse("http://market.android.com/details?id="
                                                            + getPackageName()));
                                    startActivity(intent);

                                    finish();
                                }
                            })
                    .setNegativeButton("Already bought it. Contact Support.",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    finish();
                                    AWTools
                                            .AWShowWebViewForm("http://www.contact.example/contact/?type=android&devicetype="
                                                    + AWTools.GetDeviceModel());
                                }
                            }).setCancelable(false).create();
            break;

        // Both buttons finish the activity. One opens the store page and the other opens the
        // wireless settings screen.
        case 4: // licence server not reachable for too long
            dialog = new AlertDialog.Builder(
                    this)
                    .setMessage(
                            applicationName
                                    + " is unable to connect to the Android Market License Server after 7 days of use. The game does this to verify it is a licensed copy bought from Android Market. Please check you have a working network connection, and relaunch the game to connect to the License Server.")
                    .setNegativeButton("Buy from Android Market",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri
                                                    .parse("http://market.android.com/details?id="
                                                            + getPackageName()));
                                    startActivity(intent);

                                    finish();
                                }
                            }).setPositiveButton("Check Network Connections",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    finish();
                                    AWTools.getActivity().startActivity(
                                            new Intent(
                                                    Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            }).setCancelable(false).create();
            break;
        // Declining ends the game the same way as the exit confirmation does. Agreeing only closes
        // the dialog.
        case 9: // consent to location based adverts
            dialog = new AlertDialog.Builder(this).setTitle("User Consent Request")
                    .setMessage(applicationName
                            + " application may show advertisements using user's location information. Do you agree to use "
                            + applicationName + " application?")
                    .setNegativeButton("No, I do not agree", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AWApplication theActivity = ((AWApplication) (AWTools
                                    .getActivity()));
                            theActivity.exiting = true;
                            AWTools.trace(1, "AW_DIALOG_CONFIRM_ADS AWNDKLib.onStop");
                            AWNDKLib.onStop();
                            theActivity.finish();
                        }
                    }).setPositiveButton("Yes, I agree", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).setCancelable(false).create();
            break;
            
            default:
                // Ids not handled here are passed on to the base class.
                dialog = super.onCreateDialog(id);
                break;
        }
        return (dialog);
    }

    public View getGameView()
    {
        return gameView;
    }

    public View getDefaultView()
    {
        return defaultView;
    }

    public void setWakeLock(PowerManager.WakeLock wl)
    {
        wakeLock = wl;
    }

    public PowerManager.WakeLock getWakeLock()
    {
        return wakeLock;
    }

    public static boolean getKeepOrientation()
    {
        return keepOrientation;
    }
    
    /**
     * Static, so setting it affects every instance. It is read in onPause and snapshotted in
     * initialize.
     */
    public static void setKeepOrientation(boolean keepOrientation)
    {
        AWApplication.keepOrientation = keepOrientation;
    }
    
    /**
     * Returns the value keepOrientation had when initialize last ran, even after onPause or
     * onConfigurationChanged has cleared it.
     */
    public static boolean getInitialKeepOrientation()
    {
        return initialKeepOrientation;
    }   
}
