/*
 * Runs the race's physics checks on a loaded mission with only this thread driving the bike. Setup
 * waits for loading to finish, hides the game, starts mission 8, and takes the active bike and
 * that bike's particle system. Each test then advances the bike only by calling Bike.tick with the
 * game's height map, sometimes with input, and reads particle positions and velocities back
 * through the system. Teardown shows the game again and closes the host.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.Point;
import core.RM;

import host.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import verletphysics2d.VerletSystem2d;

/**
 * The physics rules the race rests on, on the game's own data: the bike of mission 8 (track row 0)
 * stepped through Bike.tick with Game3d as the systems' listener, while the game that loaded the
 * resources is hidden (its loop waits).
 */
@RunWith(RobolectricTestRunner.class)
public class RaceRulesTest
{
  private GameHost host;
  private Game game;
  private Bike bike;
  private VerletSystem2d system;

  @Before
  public void loadMission()
  {
    host = new GameHost();
    game = (Game) host.game;
    // the missions' ghosts are set up once the loading is done
    assertTrue(host.waitFor(() -> game.mGhostsPerMission != null, 30000));
    // Hiding the game and then serving the looper for 300 ms lets the game's loop reach its wait
    // before the mission is started here.
    game.hideNotify();
    host.run(300);
    game.initMission(8, Game.REPLAY_TYPE_NONE, 0, 0);
    bike = game.mActiveBike;
    bike.setScoreFlags(Bike.SCORE_FLAG_NORMAL);
    system = bike.mSystemBike;
  }

  @After
  public void close()
  {
    game.showNotify();
    host.close(5000);
  }

  /**
   * Reads one coordinate of a particle's physics position into a fresh Point each call.
   */
  private int get(int part, boolean y)
  {
    Point p = new Point();
    system.getPhysicsPosition(part, p);
    return y ? p.y : p.x;
  }

  /** Sum of the particles' y velocities weighted by their masses (1024 / inverse mass). */
  private long momentumY()
  {
    long sum = 0;
    Point v = new Point();
    for (int i = 0; i < system.getNumParts(); i++)
    {
      system.getVelocity(i, v);
      // Widening to long before multiplying matters: in int arithmetic, any |v.y| of 2048 or more
      // times 1024 * 1024 would pass 2^31 and overflow.
      sum += (long) v.y * 1024 * 1024 / RM.getValue(276, i, 3);
    }
    return sum;
  }

  @Test
  public void wheelsRideTheHeightMapSticksHoldAndAirFollowsGravity()
  {
    HeightMap heights = game.mHeights;
    // This is the rest x distance between particles 4 and 5, which each tick must keep within a
    // twentieth of it.
    int wheelbase = RM.getValue(276, 4, 0) - RM.getValue(276, 5, 0);
    long mass = 0;
    for (int i = 0; i < system.getNumParts(); i++)
    {
      // Uses the same weighting as momentumY, so dividing a momentum change by this total gives a
      // mass-weighted mean velocity change.
      mass += 1024L * 1024 / RM.getValue(276, i, 3);
    }
    int gravity = RM.getValue(327, 0, 2);
    int airTicks = 0;
    int startX = get(0, false);
    // The loop stops early on a crash, but then the assertion after it fails.
    for (int t = 0; t < 150 && !bike.isCrashed(); t++)
    {
      long before = momentumY();
      boolean air = bike.hasBigAir();
      bike.tick(heights);
      // Only ticks that both start and end in big air count, so ground contact never enters the
      // gravity check.
      if (air && bike.hasBigAir())
      {
        // free flight: only gravity and the velocity damping change the momentum
        long change = (momentumY() - before * RM.getValue(327, 0, 4) / 1024) / mass;
        assertEquals(-gravity, change, 12);
        airTicks++;
      }
      for (int wheel = 4; wheel <= 5; wheel++)
      {
        // A slack of 1024 lets a wheel dip slightly below the surface height.
        assertTrue("wheel below ground", get(wheel, true) >= heights.getAt(get(wheel, false)) - 1024);
      }
      Point d = new Point();
      d.set(get(4, false) - get(5, false), get(4, true) - get(5, true));
      // The squares are taken in double, so large offsets do not overflow; the distance is then
      // truncated to int.
      assertEquals(wheelbase, (int) Math.sqrt((double) d.x * d.x + (double) d.y * d.y), wheelbase / 20);
    }
    assertFalse(bike.isCrashed());
    assertTrue("no big air", airTicks > 5);
    assertTrue("did not drive", get(0, false) - startX > 300000);
  }

  @Test
  public void trickInBigAirScoresOnLanding()
  {
    // Rides with no input until the bike reports that a trick can start.
    while (!bike.isTrickPossible())
    {
      bike.tick(game.mHeights);
    }
    bike.handleAnimationInput(RM.getValue(272, 4, 2));
    // This ends only once the bike is on the ground with a nonzero score; a crash on the way fails
    // at once.
    while (!bike.isGrounded() || bike.getScore() == 0)
    {
      bike.tick(game.mHeights);
      assertFalse(bike.isCrashed());
    }
    // The trick started from row 4 of table 272 must be counted exactly once, in entry 4 of the
    // trick list.
    assertEquals(1, bike.getTrickList()[4]);
    assertTrue(bike.getScore() >= Bike.SCORE_LEVEL_2);
  }

  @Test
  public void crashThrowsTheRiderAndRespawnsOnTheTrack()
  {
    // The counter t runs across both loops, so the respawn limit of 300 includes the ticks spent
    // reaching the crash.
    int t = 0;
    // leaning back all the way loops the bike over on the first jump
    for (; !bike.isCrashed(); t++)
    {
      assertTrue("no crash", t < 200);
      bike.handlePhysicsInputDigital(2);
      bike.tick(game.mHeights);
    }
    assertTrue(bike.queryStateTransition(Bike.STATE_TRANSITION_FLAG_CRASHED));
    int crashX = get(0, false);
    for (; bike.isCrashed(); t++)
    {
      assertTrue("no respawn", t < 300);
      bike.tick(game.mHeights);
    }
    assertEquals(Bike.STATE_NORMAL, bike.getState());
    // The bike must come back within 20000 in x of where particle 0 was at the crash.
    assertEquals(crashX, get(0, false), 20000);
    assertTrue(bike.isGrounded());
  }

  @Test
  public void cancelledRecordingLeavesNoReplay()
  {
    bike.startRecording(8);
    bike.tick(game.mHeights);
    // Stopping with true must discard the recording, so no replay is left.
    bike.stopRecording(true);
    assertNull(bike.getReplay());
  }

  @Test
  public void brakingAfterTheFinishLineStopsAndFinishes()
  {
    for (int t = 0; t < 30; t++)
    {
      bike.tick(game.mHeights);
    }
    bike.setCrossedFinishLine();
    // The time taken at the finish line must not grow while the bike brakes to a stop.
    int time = bike.getTimeTicks();
    int t = 0;
    for (; !bike.isFinished(); t++)
    {
      assertTrue("no stop", t < 100);
      bike.forceBrake(game.mHeights);
      bike.tick(game.mHeights);
    }
    assertFalse(system.isActive());
    assertEquals(time, bike.getTimeTicks());
  }
}
