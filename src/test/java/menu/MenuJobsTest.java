/*
 * Drives the menus through the real activity, by key presses, taps at widget centres and posted
 * actions. It checks the menu reached, options, language, stored records, sound players and the
 * started intent. Each test makes its own host. The await helper waits for a menu id to be current
 * with its transition done, then serves the looper 100 ms more, so the next input reaches a
 * settled menu. startToMainMenu gets past the language menu and any splash screens to menu 6.
 * Tests that start again read back what the previous host saved.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import core.ActionHandler;
import core.RM;
import core.Rect;

import gui.Widget;

import host.GameHost;

import localization.Strings;
import localization.Text;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Jobs 1-4, 11 and 12: start, navigate the menus, options, reset progress, sound, more games; all
 * through the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest
{
  private GameHost host;
  private Menu game;

  private boolean shown(int menu)
  {
    // A transition time of 1024 or more marks the menu's transition as finished.
    return game.getCurrentMenu() == menu && game.getMenuTransitionTime() >= 1024;
  }

  private void await(int menu)
  {
    assertTrue("menu " + menu + " not shown, at " + game.getCurrentMenu(), host.waitFor(() -> shown(menu), 20000));
    host.run(100);
  }

  private void tap(Widget w)
  {
    // Taps at the centre of the widget's bounds and then waits 150 ms after the release.
    Rect r = w.getBounds();
    host.tap(r.getCenterX(), r.getCenterY());
    host.run(150);
  }

  private void tapItem(int id)
  {
    tap(game.getGuiRoot().findByMenuItemID(id));
  }

  /** A press and release at the item's centre that reach the game in the same tick. */
  private void quickTap(int id)
  {
    Rect r = game.getGuiRoot().findByMenuItemID(id).getBounds();
    host.touch(MotionEvent.ACTION_DOWN, r.getCenterX(), r.getCenterY());
    host.touch(MotionEvent.ACTION_UP, r.getCenterX(), r.getCenterY());
    // Serving the looper only after both events have been sent is what puts them in the same tick.
    host.run(300);
  }

  /** Right softkey (back) by tap. */
  private void tapBack()
  {
    tap(game.getGuiRoot().findByWidgetType(14));
  }

  private void key(int code)
  {
    host.key(code);
    host.run(100);
  }

  /** Starts the activity and goes to the main menu, choosing English if asked, skipping splashes by taps. */
  private void startToMainMenu()
  {
    host = new GameHost();
    game = (Menu) host.game;
    // Menu 1, 2 or 3 may come first; menu 3 takes the select key.
    assertTrue(host.waitFor(() -> shown(2) || shown(3) || shown(1), 20000));
    if (game.getCurrentMenu() == 3)
    {
      key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // Tries for up to 50 rounds of 200 ms, tapping only while a splash (menu 1 or 2) is up; if
    // menu 6 never comes, await fails and names the current menu.
    for (int i = 0; i < 50 && !shown(6); i++)
    {
      if (shown(1) || shown(2))
      {
        host.tap(10, 100);
      }
      host.run(200);
    }
    await(6);
  }

  @Test
  public void startShowsSplashLanguageOnFirstStartThenMainMenu()
  {
    host = new GameHost();
    game = (Menu) host.game;
    await(3);
    assertTrue("not every resource loaded", RM.isLoaded());
    assertEquals(-1, game.getLanguage());

    key(KeyEvent.KEYCODE_DPAD_DOWN);
    // The string is read after only moving the selection down, before the select key confirms
    // language 1.
    assertEquals("Choisir la langue", Text.t(Strings.IDS_CHOOSE_LANG));
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    await(2);
    assertEquals(1, game.getLanguage());
    assertTrue(host.waitFor(() -> shown(6), 10000));
    assertTrue(host.close(5000));
  }

  @Test
  public void menusAreReachedAndLeftWithKeysAndTaps()
  {
    startToMainMenu();

    // keys: down twice to the options, fire, back key
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    await(26);
    key(KeyEvent.KEYCODE_BACK);
    await(6);
    // a posted action runs on the next tick
    game.postAction(ActionHandler.createAction(1, 28));
    await(28);
    tapBack();
    await(6);

    // taps: help, about, and through progress to statistics, achievements, trick book
    int[][] paths = { { 3, 28 }, { 4, 30 }, { 1, 8, 0, 9 }, { 1, 8, 1, 10 }, { 1, 8, 2, 29 } };
    for (int[] path : paths)
    {
      for (int i = 0; i < path.length; i += 2)
      {
        tapItem(path[i]);
        await(path[i + 1]);
      }
      // The help and about menus (28 and 30) skip the check that widget type 35 has children.
      if (path[path.length - 1] != 28 && path[path.length - 1] != 30)
      {
        assertTrue(game.getGuiRoot().findByWidgetType(35).getNumChildren() > 0);
      }
      // Backs out one step at a time: for { 1, 8, 0, 9 }, i = 2 expects menu 8, then i = 0 expects
      // menu 6.
      for (int i = path.length - 2; i >= 0; i -= 2)
      {
        tapBack();
        await(i == 0 ? 6 : path[i - 1]);
      }
    }

    // exit from the main menu ends the game
    tapItem(6);
    // Exit must end the game loop, finish the activity and set the MIDlet's closed flag.
    assertTrue(host.waitFor(host.game::hasExited, 5000));
    assertTrue(host.waitFor(host.activity::isFinishing, 2000));
    assertTrue(javax.microedition.midlet.MIDlet.myMIDletClosed);
    assertTrue(host.close(5000));
  }

  @Test
  public void optionsTakeEffectAndAreRestoredOnNextStart()
  {
    startToMainMenu();
    tapItem(2);
    await(26);

    tapItem(0);
    tapItem(1);
    assertEquals(0, game.getOption(4));
    assertEquals(0, game.getOption(2));
    assertEquals("Sound: Off", Text.t(Strings.IDS_SOUND_SETTING));
    // quick taps on the same place are each taken
    quickTap(1);
    // Each quick tap toggles option 2, from 0 to 1 and back to 0, which shows that both taps were
    // taken.
    assertEquals(1, game.getOption(2));
    quickTap(1);
    assertEquals(0, game.getOption(2));

    // Item 2 opens menu 3, where item 3 picks language 3 and returns to the options.
    tapItem(2);
    await(3);
    tapItem(3);
    await(26);
    assertEquals(3, game.getLanguage());
    assertEquals("Optionen", Text.t(Strings.IDS_OPTIONS));
    assertTrue(host.close(5000));

    // A fresh start must read back the language and both options saved by the closed host.
    startToMainMenu();
    assertEquals(3, game.getLanguage());
    assertEquals(0, game.getOption(4));
    assertEquals(0, game.getOption(2));
    assertEquals("Optionen", Text.t(Strings.IDS_OPTIONS));
    assertTrue(host.close(5000));
  }

  @Test
  public void resetAsksConfirmationAndClearsProgress()
  {
    startToMainMenu();
    // Store 1 is given three bytes and saved, so it is known whether the reset cleared it.
    RM.setRMS(1, new byte[] { 1, 2, 3 });
    RM.saveStore(1);

    tapItem(2);
    await(26);
    tapItem(3);
    await(25);
    tapBack();
    await(26);
    // Going back from the confirmation must leave the record untouched.
    assertEquals(3, RM.getRMS(1, false).length);

    tapItem(3);
    await(25);
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(26);
    // Confirming with the left softkey clears stores 1 and 2.
    assertNull(RM.getRMS(1, false));
    assertNull(RM.getRMS(2, false));
    assertTrue(host.close(5000));
  }

  private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException
  {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Whether the sound row's player, made by sound.mmapi.Sound through the media layer, is playing. */
  private boolean playing(int row)
  {
    try
    {
      // Follows GCanvas.mSound to the channel of the given row, then to that channel's player.
      Object sound = field(game, core.GCanvas.class, "mSound");
      Object channel = ((Object[]) field(sound, sound.getClass(), "mChannels"))[row];
      return ((Player) field(channel, channel.getClass(), "mPlayer")).getState() == Player.STARTED;
    }
    catch (ReflectiveOperationException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Test
  public void soundPlaysTheMenuTuneAndNothingWhenSwitchedOff()
  {
    startToMainMenu();
    assertTrue("menu tune not playing", host.waitFor(() -> playing(1), 5000));
    tapItem(2);
    await(26);
    tapItem(0);
    // Waits longer than the one second each sound plays for under the host's media setup.
    host.run(1500);
    for (int row = 0; row < 4; row++)
    {
      assertFalse("sound " + row + " still playing", playing(row));
    }
    // Tapping item 0 again must bring the menu tune back on row 1.
    tapItem(0);
    assertTrue("tune not back", host.waitFor(() -> playing(1), 5000));
    assertTrue(host.close(5000));
  }

  @Test
  public void moreGamesOpensTheAddressFromTheAppProperties()
  {
    startToMainMenu();
    tapItem(5);
    await(7);
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    assertTrue(host.waitFor(host.game::hasExited, 5000));
    // The shadow records the intent the activity started, which must be a view of the app's
    // MIDlet-Info-URL property.
    Intent intent = Shadows.shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(host.activity.midletGetAppProperty("MIDlet-Info-URL"), intent.getDataString());
    assertTrue(host.close(5000));
  }
}
