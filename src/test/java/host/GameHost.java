package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sellaza.RedBullMotoCross.xyzApplication;

import core.MainThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import menu.Menu;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test host: runs the game's activity under Robolectric the way Android runs it. The game thread
 * runs on the real clock while this thread serves the main looper and keeps its clock in step.
 * Keys and taps go to the activity's own handlers.
 */
public class GameHost
{
  public final ActivityController<xyzApplication> controller;
  public final xyzApplication activity;
  /** The game the activity started, or null if none started. */
  public final MainThread game;

  private long mLastServe = System.nanoTime();

  /** Creates and resumes the activity, which starts the game loop. */
  public GameHost()
  {
    // The shadowed MediaPlayer plays only media it knows; every sound plays for one second.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    controller = Robolectric.buildActivity(xyzApplication.class).setup();
    activity = controller.get();
    game = MainThread.getInstance();
  }

  /** Calls a no-argument method of the game's menu.Menu; they are protected, so by reflection. */
  public Object menu(String method)
  {
    try
    {
      Method m = Menu.class.getDeclaredMethod(method);
      m.setAccessible(true);
      return m.invoke(game);
    }
    catch (ReflectiveOperationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /** Whether the menu is current and its transition has ended. */
  public boolean menuShown(int menu)
  {
    return (Integer) menu("getCurrentMenu") == menu && (Integer) menu("getMenuTransitionTime") >= 1024;
  }

  /** Serves the main looper for ms milliseconds of real time. */
  public void run(long ms)
  {
    waitFor(() -> false, ms);
  }

  /** Serves the main looper until the condition holds; false if it did not within the timeout. */
  public boolean waitFor(BooleanSupplier condition, long timeoutMs)
  {
    long end = System.nanoTime() + timeoutMs * 1000000L;
    while (!condition.getAsBoolean())
    {
      if (System.nanoTime() >= end)
      {
        return false;
      }
      try
      {
        Thread.sleep(5);
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException(e);
      }
      long now = System.nanoTime();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - mLastServe));
      mLastServe = now;
    }
    return true;
  }

  public void keyDown(int keyCode)
  {
    activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
  }

  public void keyUp(int keyCode)
  {
    activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

  /** Presses an Android key for 120 ms. */
  public void key(int keyCode)
  {
    keyDown(keyCode);
    run(120);
    keyUp(keyCode);
  }

  /** Touches the screen at (x, y) for 120 ms. */
  public void tap(int x, int y)
  {
    touch(MotionEvent.ACTION_DOWN, x, y);
    run(120);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  public void touch(int action, int x, int y)
  {
    long t = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
    activity.onTouchEvent(e);
    e.recycle();
  }

  /** Saves what the activity's window shows as a PNG file. */
  public void shot(File file) throws IOException
  {
    View view = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  /** Pauses and destroys the activity as Android does, and waits for the game loop to end. */
  public boolean close(long timeoutMs)
  {
    controller.pause();
    boolean exited = game == null || waitFor(game::hasExited, timeoutMs);
    // the game thread's last posts, such as finishing the activity, run before the destroy
    run(100);
    controller.stop().destroy();
    return exited;
  }
}
