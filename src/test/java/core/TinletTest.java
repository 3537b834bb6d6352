/*
 * Starts the game through GameHost and checks that its loop ticks, puts a frame on the view and
 * ends. Closing the host closes the MIDlet and finishes the activity. A second test checks that
 * stop also ends a loop that has been suspended.
 */
package core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.GameHost;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5 and job 13: resuming the activity starts the game loop; pausing it ends the game. */
@RunWith(RobolectricTestRunner.class)
public class TinletTest
{
  @Test
  public void activityRunsGameLoopUntilDestroyed()
  {
    GameHost host = new GameHost();
    MainThread game = host.game;
    assertNotNull("no game started", game);
    // More than 5 ticks shows the loop is really running, not just started.
    assertTrue("no ticks", host.waitFor(() -> game.getTicks() > 5, 10000));
    assertNotNull("no frame on the view", host.activity.mGameView.getFrame());

    assertTrue("the game loop did not end", host.close(5000));
    assertTrue(MIDlet.myMIDletClosed);
    assertTrue(host.activity.isFinishing());
  }

  @Test
  public void stopEndsASuspendedLoop()
  {
    GameHost host = new GameHost();
    MainThread game = host.game;
    assertTrue("no ticks", host.waitFor(() -> game.getTicks() > 5, 10000));
    game.suspend();
    host.run(300);
    game.stop();
    // A suspended loop must still react to stop and exit within 5 seconds.
    assertTrue("the game loop did not end", host.waitFor(game::hasExited, 5000));
    host.close(1000);
  }
}
