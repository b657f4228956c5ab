/*
 * Static helpers that let native game code and the activity layer reach Android services: device
 * and network queries, dialogs, share and email intents, keyboard and orientation control, wake
 * locks, and copying bundled assets to storage. Nearly every method reads the one static activity,
 * so setActivity must run first, and several methods cast it to AWApplication. Asset setup runs
 * from unpackAllAssets through unpackAsset and openAsset, using file modification times as version
 * stamps, and deleteDataFile removes partial copies when the app quits mid-copy. UI work is posted
 * to the UI thread with runOnUiThread, while the alert dialogs run on their own Looper threads.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarolix.ctl.AWApplication;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.AWNDKView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import proguard.annotation.Keep;

@Keep
public class AWTools {
    /**
     * Set by errorAlert once it has shown its dialog; nothing in this class clears it, so later
     * errorAlert calls show nothing and return -1.
     */
    public static boolean errorShown = false;
    static Random random = null;
    public static final boolean debug = true;
    /**
     * Fixed reference instant in epoch milliseconds that elapsedTicks counts from.
     */
    static long startTime = new Date (1199145600000L).getTime ();
    static Activity activity = null;
    private static BytePair batteryState = new BytePair ();

    /**
     * Hundredths of a second since startTime: 250 ms after it gives 25. The 0x7fffffff mask keeps
     * only the low 31 bits, so the result is never negative and wraps back toward zero instead of
     * overflowing the int cast.
     */
    public static int elapsedTicks () {
        return (int)(((System.currentTimeMillis() - startTime) / 10L) & 0x7fffffffL);
    }

    /**
     * Stores the activity in a static shared by every helper here, including UI-thread runnables
     * that re-read it when they run; call before any other method.
     */
    public static final void setActivity (Activity activity) {
        AWTools.activity = activity;
    }

    public static final Activity getActivity () {
		return activity ;
    }


    /**
     * Level 0 drops the message, 1 logs debug, 2 to 6 verbose, 7 info, 8 warning, 9 and 10 error,
     * and any other level goes to standard error. Every level except 7 first walks the stack to
     * prefix "Class:line(method):".
     */
    public static void trace (int level, String message) {
        if (debug) {
            if (level != 7) {
                // The frame after trace's own is the method that called trace: its index differs
                // between runtimes (ART lists VMStack's frame first, a JVM does not). Adding a
                // wrapper method between the caller and this lookup makes the prefix name the
                // wrong frame.
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                int frame = 0;
                while (!stack[frame].getClassName().equals(AWTools.class.getName()))
                    frame++;
                frame++;
                String className = stack[frame].getClassName();
                // Keeps the simple class name: "com.example.Foo" becomes "Foo"; with no dot,
                // lastIndexOf gives -1, so the full name is kept.
                className = className.substring(className.lastIndexOf(".") + 1);
                String methodName = stack[frame].getMethodName();
                message = className + ":" + stack[frame].getLineNumber() + "(" + methodName + "):" + message;
            }
            switch (level) {
                case 0:
                    break;
                case 1:
                    Log.d("AWTRACE:J", message);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    Log.v("AWTRACE:J", message);
                    break;
                case 7:
                    Log.i("AWTRACE:J", message);
                    break;
                case 8:
                    Log.w("AWTRACE:J", message);
                    break;
                case 9:
                    Log.e("AWTRACE:J", message);
                    break;
                case 10:
                    Log.e("AWTRACE:J", message);
                    break;
                default:
                    System.err.println(message);
            }
        }
    }

    @Keep
    public static final void setBatteryInfo (int percentRemaining) {
        // The cast keeps the low 8 bits, so values from 0 to 100 are stored unchanged but 200
        // would become -56. The cache is updated before the native side is notified.
        batteryState.minor = (byte)percentRemaining;
        AWTools.setNativeBatteryInfo(batteryState.minor);

    }

    @Keep
    public static final int getRemainingBatteryPercent () {
        return batteryState.minor;
    }

    @Keep
    public static final void getBatteryStatus (BytePair status) {
        status.major = 0;
        status.minor = batteryState.minor;
    }

    /**
     * JNI entry point; the native library must already be loaded when setBatteryInfo runs, or the
     * call throws UnsatisfiedLinkError.
     */
    public static native void setNativeBatteryInfo (byte b);

    /**
     * Asset names are relative to the assets root, so a leading slash is dropped first. The name
     * must be non-empty because charAt(0) is read. Returns null when the asset cannot be opened;
     * otherwise the caller must close the stream.
     */
    public static final InputStream openAsset (String name) {
        InputStream istr = null;
        if (name.charAt(0) ==  '/')
            name = name.substring(1);
        try {
            istr = activity.getAssets().open(name, AssetManager.ACCESS_RANDOM);
        }
        catch (IOException e) {
        }
        return istr;
    }

    @Keep
    public static final String GetDeviceModel () {
        String model = Build.MODEL;
        // The emulator reports the model "sdk", which is replaced with a readable label.
        if (model.equals("sdk"))
            model = "Android Simulator";
        return model;
    }

    @Keep
    public static final String getDeviceUniqueID () {
        String deviceId = Settings.Secure.getString (getActivity ().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so a fixed label is returned instead; the value is not unique
        // when that fallback is used.
        if (deviceId == null)
            deviceId = "Android Device";
        return deviceId;
    }


    @Keep
    public static final int getDisplayDensity () {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics (metrics);
        // Reported in dots per inch, for example 160 on a medium-density screen and 320 on an
        // extra-high one.
        return metrics.densityDpi;
    }


    @Keep
    public static final String getApplicationVersion () {
        String version = "";
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            version = packageManager.getPackageInfo(getActivity().getPackageName(), 0 ).versionName;
        }
        catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Keep
    public static final int getApplicationVersionNumber () {
        int version = 0;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            version = packageManager.getPackageInfo(getActivity().getPackageName(), 0 ).versionCode;
        }
        catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    @Keep
    public static final String getSystemLanguage () {
        // Locale.toString form, such as "en_US".
        return Locale.getDefault().toString();
    }

    @Keep
    public static boolean isNetworkAvailable() {
        boolean value = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo  nwInfo = connectivityManager.getActiveNetworkInfo();
            value = nwInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Keep
    public static final int getNetworkType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (nwInfo.isConnected()) {
                return 2;
            } else {
                NetworkInfo mInfo;
                mInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mInfo.isConnected()) {
                  return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Keep
    public static void showExitDialog () {
        getActivity().runOnUiThread (new Runnable() {
            public void run() {
                // showDialog only works if the activity builds a dialog for this id in its
                // onCreateDialog.
                getActivity().showDialog (8);
            }
        });
    }

    @Keep
    public static void messageAlert (final String message) {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare ();
                new AlertDialog.Builder (getActivity())
                    .setMessage (message)
                    .setCancelable (false)
                    .setNeutralButton (android.R.string.ok, new DialogInterface.OnClickListener() {
                          public void onClick (DialogInterface dialog, int id) {
                          }
                    })
              .show();
              Looper.loop ();
              Looper.getMainLooper ().quit ();
          }
        }).start ();
      }

    @Keep
    public static int errorAlert (final String message) {
        if (!AWTools.errorShown) {
            new Thread(new Runnable()
            {
                public void run()
                {
                    Looper.prepare();

                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Send Log", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    sendErrorsEmail();
                                }
                            })
                            .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    getActivity().finish();
                                }
                            }).show();

                    Looper.loop();
                    Looper.getMainLooper().quit();
                }
            }).start();
            // Set on the calling thread right after the helper thread starts, so a repeat call
            // returns -1 even before the first dialog is on screen.
            AWTools.errorShown = true;
        }
        else
            return -1;
        return 0;
    }

    /**
     * Copies one asset to storage. It uses the app's external files directory when tryExternal,
     * AWNDKLib.useExternalStorage and mounted media all hold, and internal filesDir otherwise. The
     * copy is skipped when the target is at least as new as version. After a full copy the
     * target's modification time is set to version. If writing fails, it retries once in internal
     * storage, or shows an out-of-space error if it was already there.
     */
    public static final void unpackAsset(final String fileName, final long version, boolean tryExternal) {
        // Nothing is done while the activity, which must be an AWApplication, is flagged as
        // exiting.
        if (!((AWApplication)(getActivity())).exiting)
        {
            boolean usedExternal = false;
            File externalDir = null;
            String extStorageState = Environment.getExternalStorageState();
            if (tryExternal && AWNDKLib.useExternalStorage && extStorageState.equals(Environment.MEDIA_MOUNTED)) {
                final File root = Environment.getExternalStorageDirectory();
                String packageName = getActivity().getPackageName();
                // Builds <external root>/Android/data/<package>/files. The result of mkdirs is not
                // checked; if the directory cannot be made, the write later throws IOException,
                // which leads to the internal-storage retry.
                externalDir = new File(root.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
                if (!externalDir.exists()) 
                    externalDir.mkdirs();
                usedExternal = true;
            }
            String assetPath = (externalDir == null ? getActivity().getFilesDir() : externalDir).toString() + File.separator + fileName;

            final File assetFile = new File(assetPath);
            // Example: with version 2000 and an existing file stamped 2000, nothing is copied;
            // after an update raises version to 3000, the file is copied again.
            if (assetFile.exists() && assetFile.lastModified() >= version)
                trace(1, "unpackAsset " + assetPath + ": already exists and up-to-date");
            else {
                trace(1, "unpackAsset " + assetPath);
                // A missing asset gives null: nothing is written, but the exiting check below
                // still runs.
                final InputStream is = openAsset(fileName);
                if (is != null) {
                    final DataInputStream dis = new DataInputStream(is);
                    DataOutputStream dos = null;
                    try {
                        assetFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(assetFile);
                        dos = new DataOutputStream(fos);
                        boolean done = false;
                        // Each pass reads at most 4096 bytes and writes what it read, until the end
                        // of the asset.
                        byte[] b = new byte[4096];
                        while (!done) {
                            int readBytes = dis.read(b);
                            if (readBytes > 0)
                                dos.write (b, 0, readBytes);
                            else
                                done = true;
                            // A quit request stops the copy partway, leaving a partial file that
                            // the exiting check below deletes.
                            if (((AWApplication)(getActivity())).exiting)
                                done = true;
                        }
                        // Pushes the written bytes to the device before the file is closed and
                        // stamped; a failed sync is ignored.
                        try { fos.getFD().sync(); } catch (IOException e) {};
                        dos.close();
                        // This stamp is what lets the check above skip the copy next time. It is
                        // also applied after an early stop on exit, which is why the exiting
                        // branch below deletes the file.
                        assetFile.setLastModified(version);
                    } catch (IOException e) {
                        try {
                            // Errors during cleanup are swallowed so the retry or error-report
                            // step below always runs.
                            dos.close();
                            dis.close();
                        } catch (Exception e2) { };
                        try {
                            assetFile.delete();
                        } catch (Exception e2) { };
                        // external storage failed, retry in internal storage
                        if (usedExternal) {
                            // The nested call passes false, so its own usedExternal stays false
                            // and the retry happens at most once.
                            unpackAsset(fileName, version, false);
                        } else {
                            trace (9, "failed to unpackAsset " + assetPath);
                            e.printStackTrace();
                            // The message is prefixed with the app's label from the package
                            // manager.
                            String message = (String)(getActivity().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo())) +
                                             " needs more space to install than you currently have available on your device or SD card. Please free up some space and try again.";
                            errorAlert (message);
                        }
                    }
                    // Closes the asset stream on both the success and failure paths.
                    try { dis.close (); } catch (IOException e) { e.printStackTrace(); }
                }
                // If quit arrived during the copy, the target is removed from both storage
                // locations so a partial copy is never taken as current next time.
                if (((AWApplication)(getActivity ())).exiting) {
                    trace(8, "we received quit while installing datafiles. unpackAsset " + fileName);
                    deleteDataFile (fileName);
                }
            }
        }
    }

    public static boolean isFeatureDisabled ()
    {
        return false;
    }

    /**
     * Uses the installed package file's modification time as the version, so reinstalling or
     * updating the app makes every asset newer than its stored copy. Only entries at the assets
     * root are listed. Files ending in ".json" always go to internal storage; all others may go to
     * external storage. An IOException from listing is ignored, and nothing is then unpacked.
     */
    public static void unpackAllAssets() {
        try {
            File packageFile = new File(getActivity().getPackageCodePath());
            long lastModified = packageFile.lastModified();
            String[] list = getActivity ().getAssets ().list ("");
            for (int i = 0; i < list.length; i++) {
                String name = list [i];
                if (name.endsWith(".json"))
                    unpackAsset(name, lastModified, false);
                else
                    unpackAsset(name, lastModified, true);
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Checks both the external app files directory and internal filesDir, because unpackAsset may
     * have written to either; each delete result is written to the trace.
     */
    public static void deleteDataFile (String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File root = Environment.getExternalStorageDirectory();
            String packageName = getActivity().getPackageName();
            File externalDir = new File(root.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
            trace(1, "check deleteDataFile " + externalDir);
            if (externalDir.exists()) {
                String pathName = externalDir.toString() + File.separator + fileName;
                File assetFile = new File(pathName);
                trace(1, "check deleteDataFile " + assetFile);
                if (assetFile.exists())
                    trace(1, "deleteDataFile " + pathName + ": " + assetFile.delete());
            }
        }
        String assetPath = getActivity().getFilesDir().toString() + File.separator + fileName;
        File assetFile = new File(assetPath);
        trace(1, "check deleteDataFile " + assetFile);
        if (assetFile.exists())
            trace(1, "deleteDataFile " + assetPath + ": " + assetFile.delete());
    }

    @Keep
    public static void launchBrowserURL (final String url) {
        getActivity ().runOnUiThread (new Runnable() {
            public void run() {
                try {
                    Uri uri = Uri.parse(url);
                    getActivity ().startActivity (new Intent (Intent.ACTION_VIEW, uri));
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText (getActivity (), "Failed to display page", Toast.LENGTH_SHORT).show ();
                }
            }
        });
    }

    @Keep
    public static void AWShowWebViewForm (final String url) {
        getActivity ().runOnUiThread (new Runnable() {
            public void run() {
                try {
                    Intent i = new Intent ();
                    i.setClass (getActivity (), AWWebViewActivity.class);
                    AWWebViewActivity.homeUrl = url;
                    getActivity ().startActivity (i);
                }
                catch (Exception e) {
                    AWTools.launchBrowserURL (url);
                }
            }
        });
    }

    @Keep
    public static void AWShowRateAppNook (final String ean) {
        getActivity().runOnUiThread (new Runnable() {
            public void run() {
                try {
                    trace(1, "AWShowRateAppNook EAN = " + ean);
                    Intent rateIntent = new Intent();
                    if (hasIntent("com.encore.intent.action.share.rate")) {
                        rateIntent.setAction("com.encore.intent.action.share.rate");
                    } else  if (hasIntent("com.encore.intent.action.share.review")) {
                        rateIntent.setAction("com.encore.intent.action.share.review");
                    }
                    rateIntent.putExtra("product_details_ean", ean);
                    getActivity().startActivity(rateIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                  Toast.makeText (getActivity (), "Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show ();
                }
            }
        });
    }

    @Keep
    public static void AWShowAndroidShare (final String text) {
        getActivity ().runOnUiThread (new Runnable() {
            public void run() {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                try {
                    getActivity ().startActivity(Intent.createChooser(sendIntent, "Share with"));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText (getActivity (), "There are no sharing clients found.", Toast.LENGTH_SHORT).show ();
                }

            }
        });
    }

    @Keep
    public static void sendSupportEmail() {
        getActivity ().runOnUiThread (new Runnable() {
            public void run() {
                Intent email = new Intent (Intent.ACTION_SEND);
                email.setType ("message/rfc822");
                email.putExtra (Intent.EXTRA_EMAIL, new String[] {"support@studio.example"});
                email.putExtra (Intent.EXTRA_SUBJECT, "Support");
                email.putExtra (Intent.EXTRA_TEXT, Html.fromHtml (""));
                try {
                    getActivity ().startActivity (Intent.createChooser (email, "Email Support"));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText (getActivity (), "There are no email clients found.", Toast.LENGTH_SHORT).show ();
                }
            }
        });
    }

    @Keep
    public static void sendErrorsEmail() {
        getActivity ().runOnUiThread (new Runnable() {
            public void run() {
                PackageManager packageManager = getActivity().getPackageManager();
                StringBuffer subject = new StringBuffer();
                StringBuffer body    = new StringBuffer();
                try {
                    subject.append("Error Log for ");
                    subject.append(packageManager.getApplicationLabel(getActivity().getApplicationInfo()));
                    subject.append(" v");
                    subject.append(packageManager.getPackageInfo(getActivity().getPackageName(), 0 ).versionName);
                    body.append(packageManager.getApplicationLabel(getActivity().getApplicationInfo()));
                    body.append(" v");
                    body.append(packageManager.getPackageInfo(getActivity().getPackageName(), 0 ).versionName);
                    body.append(" suffered an error and had to quit. I hope this helps you to fix the problem!");
                }
                catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                Intent email = new Intent (Intent.ACTION_SEND);
                email.setType ("message/rfc822");
                email.putExtra (Intent.EXTRA_EMAIL, new String[] {"support@studio.example"});
                email.putExtra (Intent.EXTRA_SUBJECT, subject.toString());
                email.putExtra (Intent.EXTRA_TEXT, body.toString());
                File file = new File (AWNDKLib.getPublicDownloadPath (), "logfile.txt");
                if (file.exists() && file.canRead()) {
                    email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    try {
                        getActivity().startActivity(Intent.createChooser(email, "Send Log"));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(getActivity(), "There are no email clients found.", Toast.LENGTH_SHORT).show();
                        trace(1, "ATTACHEMENT ERROR " + anfe);
                        anfe.printStackTrace();
                    }
                    // The activity finishes as soon as the chooser has been started, not after the
                    // email is sent.
                    getActivity().finish();
                } else {
                    Toast.makeText (getActivity (), "Attachment Error, check for external storeage", Toast.LENGTH_SHORT).show ();
                    trace(1, "ATTACHEMENT ERROR");
                    getActivity().finish();
                }
            }
        });
    }

    @Keep
    public static void AWShowMusicForm () {
        getActivity ().runOnUiThread (new Runnable() {
            public void run() {
                Intent musicIntent = new Intent ("android.intent.action.MUSIC_PLAYER");
                try {
                    getActivity ().startActivity (musicIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText (getActivity (), "There are no music player clients installed.", Toast.LENGTH_SHORT).show ();
                }
            }
        });
    }

    @Keep
    public static boolean AWHasMusicForm () {
        boolean hasMusicApp = true;
        PackageManager packageManager = getActivity().getPackageManager();
        final Intent intent = new Intent ("android.intent.action.MUSIC_PLAYER");
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            trace(1, "AWHasMusicForm true");
        } else {
            trace(8, "AWHasMusicForm false");
            hasMusicApp = false;
        }
        return hasMusicApp;
    }

    @Keep
    public static boolean hasIntent (String intentString) {
        boolean hasIntent = true;
        PackageManager packageManager = getActivity().getPackageManager();
        final Intent intent = new Intent ();
        intent.setAction (intentString);
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            trace(1, "hasIntent true");
        } else {
            trace(8, "hasIntent false");
            hasIntent = false;
        }
        return hasIntent;
    }

    @Keep
    public static boolean hasNookShopIntent () {
        return hasIntent("com.bn.sdk.shop.details");
    }


    @Keep
    public static boolean canOpenURL (final String url) {
        boolean result = false;
        PackageManager packageManager = getActivity().getPackageManager();
        final Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            result = true;
        }
        return result;
    }

    @Keep
    public static void show_keyboard () {
        trace (1, "show keyboard");
        setRotationIsAllowed (false);
        InputMethodManager manager = (InputMethodManager)getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput (((AWApplication)(getActivity())).getGameView(), 0);
    }

    @Keep
    public static void hide_keyboard () {
        trace (1, "hide keyboard");
        final InputMethodManager manager = (InputMethodManager)getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow (((AWApplication)(getActivity())).getGameView().getWindowToken(), 0);
        setRotationIsAllowed (true);
    }
    @Keep
    public static void setRotationIsAllowed (boolean rotate) {
        if (rotate) {
            // boolean used for multiple settings of setRotationIsAllowed.
            if (AWApplication.getInitialKeepOrientation ()) {
                AWApplication.setKeepOrientation(true);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            if (AWApplication.getKeepOrientation()) {
                AWApplication.setKeepOrientation(false);
                // Before API 9 only the fixed landscape and portrait requests exist. Later, the
                // sensor variants allow flipping within the locked axis.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    switch (getActivity ().getResources ().getConfiguration ().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            AWTools.getActivity ().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            trace(1, "Keep orientation : landscape ");
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            AWTools.getActivity ().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            trace(1, "Keep orientation : portrait ");
                            break;
                    }
                } else {
                    switch (getActivity ().getResources ().getConfiguration ().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            AWTools.getActivity ().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            trace(1, "Keep orientation : landscape ");
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            AWTools.getActivity ().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            trace(1, "Keep orientation : portrait ");
                            break;
                    }
                }
            }
        }
    }

    @Keep
    public static void acquireWakeLock () {
        WakeLock wakeLock = ((AWApplication)getActivity()).getWakeLock();
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager)getActivity ().getSystemService (Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock (PowerManager.SCREEN_DIM_WAKE_LOCK |
                                                     PowerManager.ON_AFTER_RELEASE, "AW_WAKELOCK");
                ((AWApplication)getActivity()).setWakeLock (wakeLock);
            }
        }
        if (wakeLock != null && !wakeLock.isHeld ()) {
            wakeLock.acquire ();
        }
    }

    @Keep
    public static void releaseWakeLock () {
        // Does nothing when no lock was created or it is not held.
        WakeLock wakeLock = ((AWApplication)getActivity()).getWakeLock();
        if (wakeLock != null && wakeLock.isHeld ()) {
            wakeLock.release ();
        }
    }

    @Keep
    public static void queueEventOnView (Runnable event) {
        AWNDKView v = (AWNDKView)((AWApplication)activity).getGameView ();
        v.queueEvent (event);
    }

}
