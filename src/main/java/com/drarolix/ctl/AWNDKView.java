/*
 * Hosts the game in a GLSurfaceView whose AWRenderer draws on request. Key presses become game key
 * codes, and touches arrive from a TouchInputDevice; both reach the native library through
 * AWNDKLib on the GL thread by way of queueEvent. The touch listener adds touches to pendingEvents
 * and flushEvents drains that list, both while holding its lock. Consecutive moves of one pointer
 * are merged into a single entry. Size changes are passed on to the renderer only when they differ
 * from the size it last recorded.
 */
package com.drarolix.ctl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.drarolix.ctl.util.AWTools;
import com.touch.input.wrapper.TouchInputDevice;

import java.util.Vector;

import proguard.annotation.Keep;

public class AWNDKView extends GLSurfaceView
{
   /**
    * Static, so it holds the device of the most recently constructed view; supportsMultiTouch
    * needs a view to have been constructed first.
    */
   static private TouchInputDevice inputDevice;
   private AWRenderer renderer;
   private Vector<TouchEvent> pendingEvents = new Vector<TouchEvent>();

   @Keep
   static public boolean supportsMultiTouch()
   {
      return inputDevice.supportsMultiTouch();
   }

   public AWNDKView(Context _context)
   {
      super(_context);
      AWTools.trace(7, "AWNDKView.constructor enters");
      // Requests an RGB 565 colour buffer with no alpha, a 16-bit depth buffer and no stencil.
      setEGLConfigChooser(5, 6, 5, 0, 16, 0);
      renderer = new AWRenderer(this);
      setRenderer(renderer);
      // In RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which
      // AWRenderer.eglSwapBuffers calls. Before Eclair the default continuous mode stays in
      // effect.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
         setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      setFocusable(true);
      setFocusableInTouchMode(true);
      inputDevice = TouchInputDevice.create(_context, new TouchListener());
      setOnFocusChangeListener(new OnFocusChangeListener()
      {
         @Override
         public void onFocusChange(View _view, boolean _focusSetToTrue)
         {
            if (_focusSetToTrue)
               AWTools.trace(1, "game has focus");
            else
               AWTools.trace(1, "something stole focus");
         }
      });
      AWTools.trace(7, "AWNDKView.constructor exits");
   }

   @Override
   public boolean onTouchEvent(MotionEvent _event)
   {
      // Returning true for every touch keeps the rest of the gesture coming to this view.
      inputDevice.processEvent(_event);
      return true;
   }

   @Override
   public boolean onKeyPreIme(int _keyCode, KeyEvent _keyEvent)
   {
      return super.onKeyPreIme(_keyCode, _keyEvent);
   }

   @Override
   public boolean onKeyMultiple(int _keyCode, int _repeatCount, KeyEvent _keyEvent)
   {
      boolean handled = false;

      // An ACTION_MULTIPLE event can carry a whole string; each character is sent separately, in
      // order. handled becomes true only for a non-empty string, so a null or empty string goes to
      // the base class.
      if (_keyEvent != null && _keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE)
      {
         String characters = _keyEvent.getCharacters();
         if (characters != null)
            for (int i = 0; i < characters.length(); ++i)
            {
               handled = true;
               sendKeyEvent(characters.charAt(i));
            }
      }
      if (!handled)
         return super.onKeyMultiple(_keyCode, _repeatCount, _keyEvent);

      return handled;
   }

   @Override
   public boolean onKeyDown(int _keyCode, KeyEvent _keyEvent)
   {
      // Every key that is not passed on above counts as consumed. A key with no character, such as
      // shift, has getUnicodeChar 0 and so sends 0 to the game.
      boolean handled = true;

      // these keys are left to the default handling
      switch (_keyCode)
      {
         case KeyEvent.KEYCODE_VOLUME_UP:
         case KeyEvent.KEYCODE_VOLUME_DOWN:
         case KeyEvent.KEYCODE_CALL:
         case KeyEvent.KEYCODE_CAMERA:
         case KeyEvent.KEYCODE_ENDCALL:
            // let the base class handle these keys
            return super.onKeyDown(_keyCode, _keyEvent);
      }

      // Starts as the key's Unicode character, then the switch overrides special keys: back
      // becomes 27 (escape), delete 8 (backspace) and centre 13 (carriage return), while the
      // arrows and menu get the fixed values shown.
      char gameKey = (char) _keyEvent.getUnicodeChar();
      switch (_keyCode)
      {
         case KeyEvent.KEYCODE_BACK:
            gameKey = 27;
            break;
         case KeyEvent.KEYCODE_DEL:
            gameKey = 8;
            break;
         case KeyEvent.KEYCODE_DPAD_CENTER:
            gameKey = 13;
            break;
         case KeyEvent.KEYCODE_DPAD_LEFT:
            gameKey = 0xff44;
            break;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            gameKey = 0xff45;
            break;
         case KeyEvent.KEYCODE_DPAD_UP:
            gameKey = 0xff42;
            break;
         case KeyEvent.KEYCODE_DPAD_DOWN:
            gameKey = 0xff43;
            break;
         case KeyEvent.KEYCODE_MENU:
            gameKey = 0x105;
            break;
      }

      sendKeyEvent(gameKey);
      return handled;
   }

   /**
    * The native handler always runs on the GL thread, in the order keys are queued; this method
    * returns at once.
    */
   public void sendKeyEvent(final char _key)
   {
      // deliver the key on the renderer thread
      queueEvent(new Runnable()
      {
         @Override
         public void run()
         {
            AWNDKLib.onKeyEvent(_key);
         }
      });
   }

   @Override
   public boolean onKeyUp(int _keyCode, KeyEvent _keyEvent)
   {
      switch (_keyCode)
      {
         // The game already received back and menu from onKeyDown, so their key-ups are consumed
         // and the base class never acts on them.
         case KeyEvent.KEYCODE_BACK:
         case KeyEvent.KEYCODE_MENU:
            return true;
      }
      return super.onKeyUp(_keyCode, _keyEvent);
   }

   @Override
   protected void onSizeChanged(int _w, int _h, int _oldw, int _oldh)
   {
      // only tell the renderer when the size differs from the one it last used
      AWTools.trace(7, "AWNDKView.onSizeChanged: old (" + _oldw + "," + _oldh + ") new (" + _w + "," + _h + ")");
      // For example, after a change from 480x800 to 800x480 with the renderer last at 800x480,
      // nothing is passed on. onViewSizeChanged also returns at once until the renderer's surface
      // has been created.
      if (renderer.previousWidth != _w || renderer.previousHeight != _h)
      {
         AWTools.trace(7, "AWNDKView.onSizeChanged: resetting surface holder size");
         renderer.onViewSizeChanged(false);
      }
   }

   /**
    * One buffered touch; for a move entry, x and y may be overwritten by later moves until the
    * entry is flushed.
    */
   class TouchEvent
   {
      int action;
      int x;
      int y;
      int pointerId;
   }

   /**
    * Runs on the GL thread. The queue is drained under its lock, so the listener cannot add events
    * mid-flush.
    */
   public void flushEvents()
   {
      synchronized (pendingEvents)
      {
         // The count cannot change while the lock is held. Events are sent in arrival order, then
         // all of them are cleared.
         int count = pendingEvents.size();
         for (int i = 0; i < count; ++i)
         {
            TouchEvent event = pendingEvents.elementAt(i);
            AWNDKLib.onTouchEvent(event.action, event.x, event.y, event.pointerId);
         }
         pendingEvents.clear();
      }
   }

   public class TouchListener implements TouchInputDevice.Listener
   {
      @Override
      public void onTouch(final int action, int x, int y, int pointerId)
      {
         synchronized (pendingEvents)
         {
            if (!pendingEvents.isEmpty())
            {
               // add pending events to the queue for processing. The only optimisation that
               // is done is combining multiple moves into a single event.
               TouchEvent last = pendingEvents.lastElement();
               // Only the last entry is checked. For example, move(id 1, 10,10) followed by
               // move(id 1, 12,15) leaves one entry at (12,15), but a move of pointer 2 between
               // them keeps both.
               if (action == MotionEvent.ACTION_MOVE && last.action == MotionEvent.ACTION_MOVE && last.pointerId == pointerId)
               {
                  last.x = x;
                  last.y = y;
                  return;
               }
            }

            TouchEvent ev = new TouchEvent();
            ev.action = action;
            ev.x = x;
            ev.y = y;
            ev.pointerId = pointerId;

            pendingEvents.add(ev);

            // A flush is queued only on ACTION_UP, so down and move events wait in the list until
            // an up arrives or flushEvents is called some other way.
            if (action == MotionEvent.ACTION_UP)
            {
               // The Runnable is queued while the lock is held but runs later on the GL thread,
               // where flushEvents takes the lock again.
               queueEvent(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     flushEvents();
                  }
               });
            }
         }
      }
   }
}
