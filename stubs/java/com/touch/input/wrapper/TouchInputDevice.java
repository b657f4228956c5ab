/*
 * Stand-in for the touch input wrapper library, outside code that is not served here: a small
 * working replacement that turns each MotionEvent into one call of its listener per pointer.
 */
package com.touch.input.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

public class TouchInputDevice
{
   public interface Listener
   {
      void onTouch(int action, int x, int y, int pointerId);
   }

   private final Context context;
   private final Listener listener;

   private TouchInputDevice(Context context, Listener listener)
   {
      this.context = context;
      this.listener = listener;
   }

   public static TouchInputDevice create(Context context, Listener listener)
   {
      return new TouchInputDevice(context, listener);
   }

   public boolean supportsMultiTouch()
   {
      return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
   }

   /**
    * A first or added pointer goes down, a lifted one goes up, and a move reports every pointer.
    */
   public void processEvent(MotionEvent event)
   {
      switch (event.getActionMasked())
      {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_POINTER_DOWN:
            report(event, MotionEvent.ACTION_DOWN, event.getActionIndex());
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_POINTER_UP:
            report(event, MotionEvent.ACTION_UP, event.getActionIndex());
            break;
         case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < event.getPointerCount(); i++)
               report(event, MotionEvent.ACTION_MOVE, i);
            break;
      }
   }

   private void report(MotionEvent event, int action, int index)
   {
      listener.onTouch(action, (int) event.getX(index), (int) event.getY(index), event.getPointerId(index));
   }
}
