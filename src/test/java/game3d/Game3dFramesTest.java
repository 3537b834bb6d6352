/*
 * Drives the game by keys alone from launch to a running race and checks that frames keep being
 * rendered on the menu and in the race. System.err is captured for the whole run, so any stack
 * trace it prints fails the test. The frame counter, the active bike and the game state are
 * private fields of Game, so they are read by reflection.
 */
package game3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import game.Game;

import host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 9: the main menu over its background demo and a race are drawn frame after frame, the 3D
 * pass through the renderer and the 2D pass over it, with no exception logged. Native graphics:
 * the legacy canvas shadow fails on restoreToCount.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Game3dFramesTest
{
  private GameHost host;
  private Game3d game;

  /**
   * Reads a declared field of class c from the game object and rethrows reflection failures
   * unchecked.
   */
  private Object get(Class<?> c, String name)
  {
    try
    {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(game);
    }
    catch (ReflectiveOperationException e)
    {
      throw new RuntimeException(e);
    }
  }

  private boolean shown(int menu)
  {
    return host.menuShown(menu);
  }

  /**
   * Each key press must bring up the given menu, fully shown, within 10 s.
   */
  private void key(int code, int menu)
  {
    host.key(code);
    assertTrue("menu " + menu + " not shown", host.waitFor(() -> shown(menu), 10000));
  }

  private void assertFramesDrawn()
  {
    // The counter must pass the value read here by more than five within 5 s, so drawing must keep
    // going, not just show one frame.
    int frame = (Integer) get(Game.class, "mRenderFrame");
    assertTrue("no frame drawn", host.waitFor(() -> (Integer) get(Game.class, "mRenderFrame") > frame + 5, 5000));
    assertNotNull("no bike to draw", get(Game.class, "mActiveBike"));
  }

  @Test
  public void menuAndRaceFramesAreDrawnWithNoExceptionLogged()
  {
    PrintStream stderr = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    try
    {
      host = new GameHost();
      game = (Game3d) host.game;
      // A first start stops at menu 3, which the select key passes; later starts go straight to
      // menu 6.
      assertTrue(host.waitFor(() -> shown(3) || shown(6), 30000));
      if (shown(3))
      {
        key(KeyEvent.KEYCODE_DPAD_CENTER, 6);
      }
      assertFramesDrawn();

      // play, tutorial, first mission, its hint, start
      key(KeyEvent.KEYCODE_DPAD_CENTER, 17);
      key(KeyEvent.KEYCODE_DPAD_CENTER, 18);
      key(KeyEvent.KEYCODE_DPAD_CENTER, 27);
      key(KeyEvent.KEYCODE_SOFT_LEFT, 12);
      key(KeyEvent.KEYCODE_SOFT_LEFT, 24);
      assertEquals(9, get(Game.class, "mState"));
      assertFramesDrawn();
      assertTrue(host.close(5000));
    }
    finally
    {
      System.setErr(stderr);
    }
    // Stack-trace frame lines start with a tab and "at ", so any logged exception fails; this
    // check runs after stderr is restored.
    assertFalse(err.toString(), err.toString().contains("\tat "));
  }
}
