package com.drarolix.ctl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.drarolix.ctl.util.AWTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class displays the default view while the game is loading. As part of installing the view onto the
 * activity it should ensure that the screen is in the correct orientation and should keep the message up to date
 * in the lower part of the screen during the loading process.
 */
public class AWNDKDefaultView extends android.view.View
{
   private String message;
   private String subMessage;
   private Paint backgroundPaint;
   private Drawable drawable;
   private Bitmap bitmap;
   private int bitmapX, bitmapY;
   private int viewWidth, viewHeight, textSize;
   private Paint textPaint;

   /**
    * This method updates the message and sub-message to be displayed on the default screen.
    *
    * @param _message    the primary message
    * @param _subMessage the secondary message
    */
   public void setMessage(final String _message, final String _subMessage)
   {
      message = _message;
      subMessage = _subMessage;
   }

   /**
    * This method updates the message and sub-message to be displayed on the default screen.
    *
    * @param _message    the primary message
    * @param _subMessage the secondary message
    */
   public static void sSetMessage(final String _message, final String _subMessage)
   {
      // Callable from any thread. It does nothing until the application has a default view.
      AWNDKDefaultView v = (AWNDKDefaultView) ((AWApplication) AWTools.getActivity()).getDefaultView();
      if (v != null)
      {
         v.setMessage(_message, _subMessage);
         // postInvalidate, not invalidate, because callers may not be on the UI thread.
         v.postInvalidate();
      }
   }

   /**
    * Create the object ensuring that we set the orientation correctly and then pre-calculate many values
    * to be used by the drawing routines.
    *
    * @param _context the context for the activity
    */
   public AWNDKDefaultView(Context _context)
   {
      super(_context);
      setTag("Default View");
      DisplayMetrics metrics = new DisplayMetrics();
      AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      viewWidth = metrics.widthPixels;
      viewHeight = metrics.heightPixels;

      // Ensure that we are in landscape or portrait mode
      if (viewWidth < viewHeight)
      {
         // Sensor-based orientations need API level 9, so older devices get the fixed orientation.
         // A square screen counts as landscape.
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
            AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
         else
            AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      else
      {
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
            AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
         else
            AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

      // set up the objects required for drawing:
      setMessage("Loading", "");
      textPaint = new Paint();
      textPaint.setColor(0xffffffff);
      textPaint.setShadowLayer(3, 1, 1, 0xffcccccc);
      textPaint.setTextAlign(Align.CENTER);
      textPaint.setAntiAlias(true);
      // Text is 1/40 of the screen height, at least 11 px. For example, 800 px high gives 20, and
      // 400 px high gives 10, which is raised to 11.
      textSize = viewHeight / 40;
      textSize = textSize > 10 ? textSize : 11;
      textPaint.setTextSize(textSize);
      backgroundPaint = new Paint();
      backgroundPaint.setColor(0xff000000);

      // look for our new resource drawable if it exists
      String packageName = AWTools.getActivity().getPackageName();
      String resources[] = {"defback", "drawable", packageName};
      // getIdentifier returns 0 when no "defback" drawable exists, and that selects the
      // asset-based image below.
      int ref = AWTools.getActivity().getResources().getIdentifier(resources[0], resources[1], resources[2]);
      AWTools.trace(1, resources[0] + ", " + resources[1] + ", " + resources[2] + " = ref = " + ref);

      if (ref != 0)
      {
         // new system, get our picture as a drawable
         AWTools.trace(1, "new default view system!!!!!!");
         drawable = AWTools.getActivity().getResources().getDrawable(ref);
         // The drawable is stretched to the full screen size measured at construction.
         drawable.setBounds(0, 0, viewWidth, viewHeight);
         AWTools.trace(1, "default bounds: " + drawable.getBounds());
      }
      else
      {
         // old system, get our picture from the assets directory
         AWTools.trace(1, "Select default png: width=" + viewWidth + " height=" + viewHeight);
         String name;
         // The asset is chosen by screen height only. Portrait and landscape use different
         // thresholds.
         if (viewWidth < viewHeight)
         {
            // portrait mode
            if (viewHeight > 1440)
            {
               name = "default1280x1920.png";
            }
            else if (viewHeight > 1280)
            {
               name = "default900x1440.png";
            }
            else if (viewHeight > 1024)
            {
               name = "default800x1280.png";
            }
            else if (viewHeight >= 970)
            {
               name = "default600x1024.png";
            }
            else if (viewHeight >= 800)
            {
               name = "default480x854.png";
            }
            else if (viewHeight >= 480)
            {
               name = "default320x480.png";
            }
            else
            {
               name = "default240x400.png";
            }
         }
         else
         {
            // landscape mode
            if (viewHeight >= 1100)
            {
               name = "default1920x1280.png";
            }
            else if (viewHeight >= 800)
            {
               name = "default1440x900.png";
            }
            else if (viewHeight >= 560)
            {
               name = "default1024x600.png";
            }
            else if (viewHeight >= 480)
            {
               name = "default854x480.png";
            }
            else if (viewHeight >= 320)
            {
               name = "default480x320.png";
            }
            else
            {
               name = "default400x240.png";
            }
         }

         AWTools.trace(1, "Selected default png " + name);

         // A divisor of 2 centres the image vertically. The fallback images use 3, which places
         // them higher. For example, a screen 800 px high with a 480 px image gives 160 with 2 and
         // 106 with 3.
         int heightDivisor = 2;
         InputStream file_in = AWTools.openAsset(name);
         if (file_in == null)
         {
            // load a fallback image chosen by the shorter side of the screen
            int size = viewWidth < viewHeight ? viewWidth : viewHeight;
            if (size < 480)
               name = "default_320.png";
            else if (size < 800)
               name = "default_480.png";
            else name = "default_800.png";
            file_in = AWTools.openAsset(name);
            // If neither asset opens, both drawable and bitmap stay null and onDraw shows only the
            // background and text.
            if (file_in == null)
               return;
            heightDivisor = 3;
         }

         bitmap = BitmapFactory.decodeStream(file_in);
         try
         {
            file_in.close();
         }
         catch (IOException e)
         {
         }
         // The offsets go negative when the image is larger than the screen, so it is cropped
         // equally on both sides.
         bitmapX = (viewWidth - bitmap.getWidth()) / 2;
         bitmapY = (viewHeight - bitmap.getHeight()) / heightDivisor;
      }
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      // get the latest view size
      DisplayMetrics metrics = new DisplayMetrics();
      // The size is re-read on every draw so the background and text follow the current display.
      // Image bounds and offsets still use the size from construction.
      AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      viewWidth = metrics.widthPixels;
      viewHeight = metrics.heightPixels;

      // black the entire background
      canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

      // render our startup splash screen
      if (drawable != null)
         drawable.draw(canvas);
      else if (bitmap != null)
         canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);
      // Text is drawn at 4/5 of the height, using integer maths: 854 / 5 * 4 = 680. The
      // sub-message sits two text sizes below it.
      if (message != null)
         canvas.drawText(message, viewWidth / 2, viewHeight / 5 * 4, textPaint);
      if (subMessage != null)
         canvas.drawText(subMessage, viewWidth / 2, viewHeight / 5 * 4 + textSize * 2, textPaint);
   }
}
