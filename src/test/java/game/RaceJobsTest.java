package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import core.Rect;

import gui.Widget;

import host.GameHost;

import localization.Strings;
import localization.Text;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 5-10 through the activity: a tutorial mission is chosen and raced with keys, finished,
 * paused, replayed, and left by closing the app; a bike won by a medal is chosen and raced.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceJobsTest
{
  private GameHost host;
  private Game game;

  @After
  public void close()
  {
    host.close(5000);
  }

  private boolean shown(int menu)
  {
    return host.menuShown(menu);
  }

  private void await(int menu, long ms)
  {
    assertTrue("menu " + menu + " not shown, at " + host.menu("getCurrentMenu"), host.waitFor(() -> shown(menu), ms));
    host.run(100);
  }

  private void key(int code)
  {
    host.key(code);
    host.run(100);
  }

  /** A short key press, quick enough for a trick in the air. */
  private void press(int code)
  {
    host.keyDown(code);
    host.run(70);
    host.keyUp(code);
    host.run(30);
  }

  private void tapItem(int id)
  {
    Rect r = ((Widget) host.menu("getGuiRoot")).findByMenuItemID(id).getBounds();
    host.tap(r.getCenterX(), r.getCenterY());
    host.run(100);
  }

  /** The caption of the shown menu. */
  private String caption()
  {
    return Text.t(((Widget) host.menu("getGuiRoot")).findByWidgetType(6).getText());
  }

  /** Starts the app, choosing English on a first start, and waits for the menu. */
  private void start(int menu)
  {
    host = new GameHost();
    game = (Game) host.game;
    assertTrue(host.waitFor(() -> shown(3) || shown(menu), 30000));
    if (shown(3))
    {
      key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    await(menu, 20000);
  }

  /** From the main menu: play, tutorial, the mission at the given place, its hint, start. */
  private void startTutorial(int place)
  {
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    await(17, 5000);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    await(18, 5000);
    for (int i = 0; i < place; i++)
    {
      key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    await(27, 5000);
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(12, 5000);
    if (place == 0)
    {
      assertEquals(Text.t(Strings.IDS_TUTORIAL_BALANCE_NAME), caption());
    }
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(24, 5000);
    assertEquals(9, game.mState);
  }

  private int x(Bike bike)
  {
    return -bike.getDistance(0);
  }

  @Test
  public void job5RaceRidesCrashesRespawnsAndScoresATrick()
  {
    start(6);
    startTutorial(5);
    Bike bike = game.mActiveBike;
    int startX = x(bike);
    // leaning back loops the bike over on the first jump
    host.keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
    assertTrue("no crash", host.waitFor(bike::isCrashed, 15000));
    host.keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
    assertTrue(x(bike) > startX);
    assertTrue("no respawn", host.waitFor(() -> !bike.isCrashed(), 10000));
    assertTrue(game.evaluateCondition(18 | 6 << 10 | 1 << 21));
    // in big air: fire picks the first insanity level, right its second trick
    assertTrue(host.waitFor(bike::isTrickPossible, 15000));
    press(KeyEvent.KEYCODE_DPAD_CENTER);
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertTrue("no trick scored", host.waitFor(() -> bike.getScore() >= Bike.SCORE_LEVEL_1, 10000));
  }

  @Test
  public void job6FinishGivesAMedalThatIsSavedAcrossARestart()
  {
    start(6);
    startTutorial(0);
    await(14, 40000);
    assertTrue(game.evaluateCondition(30 | 0 << 10));
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(31, 5000);
    tapItem(0); // next event
    await(27, 5000);
    host.close(5000);

    start(6);
    assertTrue(game.evaluateCondition(30 | 0 << 10));
    assertNotNull(game.mGhostsPerMission[0]);
  }

  @Test
  public void job7TheBikeUnlockedByAMedalCanBeChosenForTheNextEvent()
  {
    start(6);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    await(17, 5000);
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    await(19, 5000);
    for (int i = 0; i < 3; i++)
    {
      key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    key(KeyEvent.KEYCODE_DPAD_CENTER); // event 1-4, a short time attack: its stars unlock bike 1
    await(12, 5000);
    assertEquals(Text.t(Strings.IDS_REQUIREMENTS), caption());
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(14, 40000);
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(31, 5000);
    tapItem(0); // next event
    await(12, 5000);
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    key(KeyEvent.KEYCODE_DPAD_CENTER); // bike selection
    await(11, 5000);
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    key(KeyEvent.KEYCODE_SOFT_LEFT); // back to the requirements with bike 1
    await(12, 5000);
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(24, 5000);
    assertEquals(1, game.mActiveBike.getBikeParams());
  }

  @Test
  public void job8PauseAndResume()
  {
    start(6);
    startTutorial(0);
    host.run(1000);
    key(KeyEvent.KEYCODE_BACK);
    await(16, 5000);
    int ticks = game.mActiveBike.getTimeTicks();
    host.run(500);
    assertEquals(ticks, game.mActiveBike.getTimeTicks());
    tapItem(0); // resume
    await(24, 5000);
    assertTrue(host.waitFor(() -> game.mActiveBike.getTimeTicks() > ticks, 5000));
  }

  @Test
  public void job9ReplayAndGhost()
  {
    start(6);
    startTutorial(0);
    await(14, 40000);
    key(KeyEvent.KEYCODE_SOFT_LEFT);
    await(31, 5000);
    tapItem(2); // show replay
    assertTrue(host.waitFor(() -> game.mState == 10, 5000));
    assertTrue("replay did not finish", host.waitFor(() -> shown(31), 40000));
    tapItem(1); // restart: the best run rides as the ghost
    assertTrue(host.waitFor(() -> shown(27) || shown(12) || shown(24), 5000));
    assertNotNull(game.mActiveGhost);
  }

  @Test
  public void job10LostRaceIsOfferedOnTheNextStart()
  {
    start(6);
    startTutorial(0);
    host.run(2000);
    int x = x(game.mActiveBike);
    host.close(5000);

    start(16);
    assertEquals(x, x(game.mActiveBike), 20000);
    tapItem(0); // resume
    await(24, 5000);
    assertTrue(host.waitFor(() -> x(game.mActiveBike) > x + 20000, 5000));
  }
}
