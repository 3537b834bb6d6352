/*
 * Android activity that hosts the MIDP game: midletCreate clears the Display statics, registers
 * itself as MIDlet.androidActivity, resets all game statics and builds one Tinlet, and the Android
 * lifecycle callbacks then drive that Tinlet's manager start, pause and destroy methods. Each
 * lifecycle call is guarded by thisMIDlet being non-null and MIDlet.myMIDletClosed being false.
 * Key and touch events go to Display.myDisplayable, with key codes first translated by keyMapping.
 * Volume keys are left to the platform's music stream. midletGetAppProperty answers descriptor
 * lookups from a fixed table.
 */
package com.sellaza.RedBullMotoCross;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import core.Tinlet;

import javax.microedition.lcdui.AndroidOpenGLCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.xyzApplicationImpl;

public class xyzApplication extends xyzApplicationImpl {
  /**
   * Null until midletCreate runs and again after a destroy that completes normally; while null,
   * the start, pause and destroy paths do nothing and midletCreate will build a fresh Tinlet.
   */
  public Tinlet thisMIDlet;
  
  public xyzApplication() {
    super();
  }
  
  final public boolean attempts2DOver3D() {
    return false;
  }
  
  final public int getScreenHeight() {
    return getWindowManager().getDefaultDisplay().getHeight();
  }
  
  final public int getScreenWidth() {
    return getWindowManager().getDefaultDisplay().getWidth();
  }
  
  /**
   * Maps an Android key code to the key code expected by the MIDP layer.
   */
  public int keyMapping(final int keyCode) {
    // The range tests rely on Android's ascending key codes, so each exact match must come before
    // the range that would swallow it: the soft, home, back, call and end-call keys (1-6) precede
    // the digit range, star and pound (17-18) the d-pad range, and volume, power and camera
    // (24-27) precede the letter range.
    if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
      // Soft-left, home and call all give -6, so the game cannot tell these three keys apart.
      return -6;
    } else if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
      return -7;
    } else if (keyCode == KeyEvent.KEYCODE_HOME) {
      return -6;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      return -74;
    } else if (keyCode == KeyEvent.KEYCODE_CALL) {
      return -6;
    } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
      return -11;
    } else if (keyCode <= KeyEvent.KEYCODE_9) {
      // Android numbers KEYCODE_0 to KEYCODE_9 as 7 to 16, so KEYCODE_5 (12) gives '9' - 4, which
      // is '5' (53).
      return '9' - (KeyEvent.KEYCODE_9 - keyCode);
    } else if (keyCode == KeyEvent.KEYCODE_STAR) {
      return '*';
    } else if (keyCode == KeyEvent.KEYCODE_POUND) {
      return '#';
    } else if (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
      // D-pad up, down, left, right and center (19 to 23) give -1, -2, -3, -4 and -5; for example,
      // left (21) gives 23 - 21 - 5 = -3.
      return KeyEvent.KEYCODE_DPAD_CENTER - keyCode - 5;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      return -70;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      return -71;
    } else if (keyCode == KeyEvent.KEYCODE_POWER) {
      return -72;
    } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
      return -73;
    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
      return -67;
    } else if (keyCode <= KeyEvent.KEYCODE_Z) {
      // KEYCODE_A (29) gives 'z' - 25, which is 'a' (97), so letters always come out lowercase.
      return 'z' - (KeyEvent.KEYCODE_Z - keyCode);
    } else if (keyCode == KeyEvent.KEYCODE_COMMA) {
      return ',';  
    } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
      return '.';  
    } else if (keyCode <= KeyEvent.KEYCODE_ALT_RIGHT) {
      // Codes 57 and 58 (alt) give -69, 59 and 60 (shift) give -68, and 61 and 62 (tab and space)
      // both give 32.
      return -69;
    } else if (keyCode <= KeyEvent.KEYCODE_SHIFT_RIGHT) {
      return -68;  
    } else if (keyCode <= KeyEvent.KEYCODE_SPACE) {
      return 32;  
    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
      return 10;  
    } else if (keyCode == KeyEvent.KEYCODE_AT) {
      return 64;  
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      return -75;  
    } else {
      // Any code not matched above reaches the game unchanged.
      return keyCode;
    }
  }
  
  /**
   * The null check makes repeated calls harmless; Display is cleared and androidActivity and
   * drawDirectToCanvas are set before the Tinlet constructor runs, so they are already in place
   * when it executes.
   */
  public void midletCreate() {
    if (thisMIDlet == null) {
      Display.myDisplay = null;
      Display.myDisplayable = null;
      Display.myVibrator = null;
      MIDlet.androidActivity = this;
      MIDlet.myMIDletClosed = false;
      resetStatics();
      
      AndroidOpenGLCanvas.drawDirectToCanvas = true;
      thisMIDlet = new Tinlet();
    }
  }
  
  /**
   * thisMIDlet is nulled only if managerDestroyApp returns normally; if it throws, the exception
   * is dropped and the old Tinlet stays referenced, so midletCreate will not replace it.
   */
  public void midletDestroyApp() {
    if (thisMIDlet != null && MIDlet.myMIDletClosed == false) {
      try {
        thisMIDlet.managerDestroyApp(true);
        thisMIDlet = null;
      } catch (java.lang.Exception e) {
      }
    }
  }
  
  /**
   * Keys are matched case-sensitively; an unlisted or null key yields null.
   */
  public String midletGetAppProperty(final String key) {
    String result = null;
    if ("MIDlet-1".equals(key)) {
      result = "Red Bull X-Fighters,/icon.png,core.Tinlet";
    } else if ("MIDlet-Data-Size".equals(key)) {
      result = "1000";
    } else if ("MIDlet-Description".equals(key)) {
      result = "Red Bull X-Fighters";
    } else if ("MIDlet-Name".equals(key)) {
      result = "Red Bull X-Fighters";
    } else if ("MIDlet-Vendor".equals(key)) {
      result = "Example Studio";
    } else if ("MIDlet-Info-URL".equals(key)) {
      result = "http://www.vendor.example";
    } else if ("MIDlet-Icon".equals(key)) {
      result = "/icon.png";
    } else if ("MIDlet-Version".equals(key)) {
      result = "1.0.0";
    } else if ("MIDlet-Jar-URL".equals(key)) {
      result = "RedBullMotoCross_Android_gmg_hft_lan_en_fr_it_de_es.jar";
    } else if ("MIDlet-Jar-Size".equals(key)) {
      result = "-1";
    } else if ("Manifest-Version".equals(key)) {
      result = "1.0";
    } else if ("MicroEdition-Configuration".equals(key)) {
      result = "CLDC-1.1";
    } else if ("MicroEdition-Profile".equals(key))  {
      result = "MIDP-2.0";
    } else if ("DC-Bin-Support-GetMoreGames".equals(key)) {
      result = "true";
    } else if ("DC-Bin-Support-GetMoreGamesURL".equals(key)) {
      result = "true";
    } else if ("DC-Bin-ConfigurableGMGFromJAD".equals(key)) {
      result = "true";
    }
    return result;
  }
  
  /**
   * Exceptions here are dropped silently, while midletStartApp prints them.
   */
  public void midletPauseApp() {
    if (thisMIDlet != null && MIDlet.myMIDletClosed == false) {
      try {
        thisMIDlet.managerPauseApp();
      } catch (java.lang.Exception e) {
      }
    }
  }
  
  public void midletStartApp() {
    if (this.thisMIDlet != null && MIDlet.myMIDletClosed == false) {
      try {
        thisMIDlet.managerStartApp();
      } catch (java.lang.Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  public void onCreate(final Bundle savedInstanceState) {
    // Set before super.onCreate so that the hardware volume keys, which onKeyDown hands back to
    // the platform, adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    super.onCreate(savedInstanceState);
  }
  
  protected void onDestroy() {
    this.midletDestroyApp();
    super.onDestroy();
  }
  
  /**
   * Created when the activity is constructed, so it is bound to the Looper of the thread that
   * constructs it.
   */
  public Handler mHandler = new Handler();
  
    /**
     * Called when a key was pressed down and not handled by any of the views inside of the activity.

     * @param keyCode     The value in event.getKeyCode().
     * @param event         Description of the event.
     */
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
    	// Every other key is consumed by returning true, including back (mapped to -74), so the
    	// platform's default back handling is not reached while a displayable is shown.
    	if (Display.myDisplayable == null
    			|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
    			|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		return super.onKeyDown(keyCode, event);
    	}
        // A repeat count of 0 marks the first press; later auto-repeats are sent as repeat events
        // with the same mapped code.
        final int repeatCount = event.getRepeatCount();
        keyCode = keyMapping(keyCode);
        if (repeatCount == 0) {
            Display.myDisplayable.keyPressedAndroid(keyCode);
        } else {
            Display.myDisplayable.keyRepeatedAndroid(keyCode);
        }
        return true;
    }
    
    /**
     * Called when a key was released and not handled by any of the views inside of the activity.

     * @param keyCode     The value in event.getKeyCode().
     * @param event         Description of the event.
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    	if (Display.myDisplayable == null
    			|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
    			|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		return super.onKeyUp(keyCode, event);
    	}
        // The same mapping is used as on key-down, so press and release pair up on the game side.
        Display.myDisplayable.keyReleasedAndroid(keyMapping(keyCode));
        return true;
    }
  
  protected void onPause() {
    // uses3DGraphics always returns true here, so pausing destroys the Tinlet; the later
    // midletStartApp in onResume then does nothing unless midletCreate has built a new one.
    if (uses3DGraphics()) {
      this.midletDestroyApp();
    } else {
      this.midletPauseApp();
    }
    super.onPause();
  }
  
  public void resetStatics() {
    StaticProxy.resetStatics();
  }
  
  protected void onResume() {
    // The platform resume runs first, then the game is restarted.
    super.onResume();
    this.midletStartApp();
  }
  
  /**
   * Last forwarded pointer position and time in milliseconds; -1 until the first touch-down.
   */
  int lastPointerX = -1;
  int lastPointerY = -1;
  long lastPointerEventTime = -1;
  
  public boolean onTouchEvent(final MotionEvent e) {
    if (Display.myDisplayable != null) {
      switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          // Recording the time on touch-down also suppresses any drag that arrives within 10 ms of
          // it.
          lastPointerX = Math.round(e.getX());
          lastPointerY = Math.round(e.getY());
          lastPointerEventTime = System.currentTimeMillis();
          Display.myDisplayable.pointerPressedAndroid(lastPointerX, lastPointerY);
          return true;
        }
        case MotionEvent.ACTION_UP: {
          Display.myDisplayable.pointerReleasedAndroid(Math.round(e.getX()), Math.round(e.getY()));
          return true;
        }
        case MotionEvent.ACTION_MOVE: {
          // Ignore drag events within 10ms of the last pointer event and
          // repeat 'drag' events to the same pixel.
          final int tempPointerX = Math.round(e.getX());
          final int tempPointerY = Math.round(e.getY());
          final long t = System.currentTimeMillis();
          // For example, a down at (100,200) at t=1000 drops a move to (101,200) at t=1005,
          // forwards the same move at t=1020, then drops a move at t=1040 that stays on (101,200).
          if (t - lastPointerEventTime > 10 && (tempPointerX != lastPointerX || tempPointerY != lastPointerY)) {
            Display.myDisplayable.pointerDraggedAndroid(tempPointerX, tempPointerY);
            lastPointerX = tempPointerX;
            lastPointerY = tempPointerY;
            lastPointerEventTime = t;
          }
          return true;
        }
      }
    }
    // Reached when no displayable is set or the action is not down, up or move, for example a
    // cancel.
    return super.onTouchEvent(e);
  }
  
  final public boolean uses2DGraphics() {
    return true;
  }
  
  /**
   * onPause branches on this value.
   */
  final public boolean uses3DGraphics() {
    return true;
  }
  
  final public boolean usesSurfaceView() {
    return true;
  }
}
