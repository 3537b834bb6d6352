/*
 * Runs the MIDP layer under Robolectric: it draws through MIDP20Graphics onto a game canvas and
 * reads the view's frame, saves record store data across activity recreation, runs AsyncLoader
 * jobs on a worker thread, draws a rotated image and plays sounds through the shadow media player.
 * Most tests only create the activity with createActivity, so the MIDlet exists but no game runs.
 * The rotated image test instead starts the whole game through GameHost and pauses it with
 * hideNotify. The sound tests build a one-row sound table at resource 323 and collect every Player
 * that Sound creates.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sellaza.RedBullMotoCross.R;
import com.sellaza.RedBullMotoCross.xyzApplication;

import core.canvas.midp20.CanvasMIDP20GameTouchscreen;
import core.graphics.ITBGraphics;
import core.graphics.MIDP20Graphics;
import core.proxies.midp20.MIDP20Proxy;

import host.GameHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import sound.mmapi.Sound;

/** Issue 3: the MIDP layer draws, saves and plays for the game's own code. */
@RunWith(RobolectricTestRunner.class)
public class MidpLayerTest
{
  /**
   * The controller is returned so a test can destroy this activity and build a new one, as the
   * record store test does.
   */
  private static ActivityController<xyzApplication> createActivity()
  {
    // Created but not resumed: the MIDlet exists, the game loop does not run.
    return Robolectric.buildActivity(xyzApplication.class).create();
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void imagesDrawnOnGameCanvasReachTheView()
  {
    createActivity();
    // RM is set up after the activity, before createImage; the returned image ids are also RM
    // resources, which RM.getInts reads below.
    RM.initialize();
    CanvasMIDP20GameTouchscreen canvas = new CanvasMIDP20GameTouchscreen();
    MIDP20Graphics g = new MIDP20Graphics();
    // Drawing lands in the canvas's offscreen buffer, which reaches the view only when
    // flushGraphics is called.
    g.setGraphics(canvas.getOffscreenGraphics());

    // a red 4x4 image and a 2x2 int[] image of half transparent blue
    int red = g.createImage(-1, 1, 4, 4);
    ITBGraphics ig = g.getImageGraphics(red);
    ig.setColor(0xFF0000);
    ig.fillRect(0, 0, 4, 4);
    // The blue image's pixels are written straight into its int array; alpha 0x80 over the white
    // background should give red near 0x7F with full blue, which the blend checks allow within 1.
    int blue = g.createImage(-1, 4, 2, 2);
    Arrays.fill(RM.getInts(blue), 0x800000FF);

    g.setTranslation(10, 20);
    // With anchor RIGHT | BOTTOM at (4, 4), the 4x4 image spans 0..3 on each axis, so after the
    // (10, 20) translation it covers view pixels 10..13 by 20..23; the checks test its corners and
    // the white pixels just past them.
    g.drawImageAligned(red, 4, 4, Graphics.RIGHT | Graphics.BOTTOM);
    g.setClip(0, 0, 7, 1);
    // The 7 by 1 clip is taken in translated space, covering view x 10..16 at y 20, so of the blue
    // image at (16, 20) to (17, 21) only pixel (16, 20) is drawn.
    g.drawImageAligned(blue, 6, 0, Graphics.LEFT | Graphics.TOP);
    // shown without a game to listen to it
    Display.myDisplayable = canvas;
    canvas.flushGraphics();

    Bitmap frame = MIDlet.androidActivity.mGameView.getFrame();
    assertEquals(0xFFFF0000, frame.getPixel(10, 20));
    assertEquals(0xFFFF0000, frame.getPixel(13, 23));
    assertEquals(0xFFFFFFFF, frame.getPixel(14, 23));
    assertEquals(0xFFFFFFFF, frame.getPixel(13, 24));
    int blended = frame.getPixel(16, 20);
    assertEquals(0x7F, (blended >> 16) & 0xFF, 1);
    assertEquals(0xFF, blended & 0xFF);
    // outside the clip
    assertEquals(0xFFFFFFFF, frame.getPixel(17, 20));
    assertEquals(0xFFFFFFFF, frame.getPixel(16, 21));
  }

  @Test
  public void savedStoreIsReadAfterActivityIsRecreated()
  {
    ActivityController<xyzApplication> first = createActivity();
    RM.initRMS(new String[] {"save"});
    // Before any save the store does not exist, so the read gives null and sets RMS_ERROR_NOSTORE.
    assertNull(RM.getRMS(0, false));
    assertEquals(RM.RMS_ERROR_NOSTORE, RM.getRMSError());
    RM.setRMS(0, new byte[] {1, 2, 3});
    RM.flushRMS();
    // the second save replaces the first record
    RM.setRMS(0, new byte[] {4, 5});
    RM.flushRMS();
    // initRMS runs again on the new activity, so the final read can only find what the flushes
    // stored.
    first.destroy();

    createActivity();
    RM.initRMS(new String[] {"save"});
    assertArrayEquals(new byte[] {4, 5}, RM.getRMS(0, false));
  }

  @Test
  public void loaderJobsEndAndRegionsAreCopiedWhole() throws InterruptedException
  {
    createActivity();
    RM.initRMS(new String[] {"save"});
    RM.setRMS(0, new byte[] {1});
    // The slot starts with a real image, so the null check proves createImage returned null for
    // bytes that are not an image, rather than the job never running.
    Image[] undecodable = { Image.createImage(1, 1) };
    Thread jobs = new Thread(() -> {
      AsyncLoader.saveRMS();
      AsyncLoader.loadJadParams();
      undecodable[0] = AsyncLoader.createImage(new byte[] {1, 2, 3});
    });
    jobs.start();
    // Joining with a timeout and then checking isAlive makes a job that never returns fail the
    // test instead of hanging it.
    jobs.join(5000);
    assertFalse("a loader job never ended", jobs.isAlive());
    // saveRMS wrote record 0, so it is no longer marked dirty.
    assertFalse(RM.isDirty(0));
    assertNull(undecodable[0]);

    Image image = Image.createImage(2, 2);
    int[] region = new int[4];
    Rect rect = new Rect();
    rect.set(0, 0, 2, 2);
    MIDP20Proxy.getRegion(image, 2, 0, 0, rect, region);
    // Index 3 is the last pixel of the 2x2 region; finding the new image's white there shows the
    // final row and column were copied.
    assertEquals(0xFFFFFFFF, region[3]);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void imageTurnedAnEighthKeepsItsCorners()
  {
    // the game's canvas sizes the buffer that turned images are drawn in; its loop waits
    GameHost host = new GameHost();
    assertTrue(host.waitFor(RM::isLoaded, 30000));
    ((GCanvas) host.game).hideNotify();
    host.run(300);
    int[] red = new int[10 * 10];
    Arrays.fill(red, 0xFFFF0000);
    RM.setResource(red, 331, RM.RES_TYPE_INTS, 10, 10);
    Image image = Image.createImage(40, 40);
    MIDP20Graphics g = new MIDP20Graphics();
    g.setGraphics(image.getGraphics());
    // 128 is an eighth of a 1024-unit turn; a 10x10 square turned 45 degrees about (20, 20)
    // reaches about 7 pixels up (half diagonal 5 times the square root of 2, near 7.07), so pixel
    // (20, 14) is red only if the corner survived.
    g.drawImageAlignedRotated(331, 20, 20, Graphics.HCENTER | Graphics.VCENTER, 128);
    // Pending drawing is pushed into the image before getRGB reads it.
    g.flushInternals();
    int[] tip = new int[1];
    image.getRGB(tip, 0, 1, 20, 14, 1, 1);
    assertEquals(0xFFFF0000, tip[0]);
    ((GCanvas) host.game).showNotify();
    host.close(5000);
  }

  /** The game's Sound over a sound table of one row, in an activity; players gets what it makes. */
  private static Sound sound(int[] row, List<Player> players)
  {
    createActivity();
    RM.initialize();
    RM.setResource(row, 323, RM.RES_TYPE_INTS, 7, 1);
    // The anonymous subclass records each Player as Sound creates it, so tests can check player
    // states.
    Sound sound = new Sound()
    {
      protected Player createPlayer(int soundID)
      {
        Player p = super.createPlayer(soundID);
        players.add(p);
        return p;
      }
    };
    // initialize creates the players; the sound tests expect a player and its data source to exist
    // as soon as this returns.
    sound.initialize(323);
    return sound;
  }

  @Test
  public void soundPlaysRawResourceUntilStoppedOrEnded()
  {
    List<DataSource> sources = new ArrayList<DataSource>();
    // Every data source seen is kept and reported as lasting 1000 ms, so the player ends after one
    // second of looper time.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> {
      sources.add(ds);
      return new ShadowMediaPlayer.MediaInfo(1000, 0);
    });
    List<Player> players = new ArrayList<Player>();
    // the sound table's row 0: raw resource 57, no fades, wav, full volume, priority 1, played once
    Sound sound = sound(new int[] {57, 0, 0, 3, 100, 1, 0}, players);
    // row 0 is SND_SOUND_ON, raw resource r57
    assertEquals(DataSource.toDataSource("android.resource://com.sellaza.RedBullMotoCross/" + R.raw.r57),
        sources.get(0));

    Player player = players.get(0);
    sound.play(0);
    assertEquals(Player.STARTED, player.getState());
    sound.stop(0);
    // Stopping leaves the player PREFETCHED, ready to be played again.
    assertEquals(Player.PREFETCHED, player.getState());

    // a single play ends by itself
    sound.play(0);
    // Idling 1100 ms, past the 1000 ms length, lets the single play complete and return to
    // PREFETCHED.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    assertEquals(Player.PREFETCHED, player.getState());
  }

  @Test
  public void loopedTunePlaysOnUntilStoppedWithoutPilingUpEvents()
  {
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    List<Player> players = new ArrayList<Player>();
    // flag 2 loops the tune
    Sound sound = sound(new int[] {57, 0, 0, 3, 100, 1, 2}, players);
    sound.play(0);
    Looper main = Looper.getMainLooper();
    // Sixteen seconds of idling cover sixteen passes of the 1000 ms tune, and the looped player
    // must still be STARTED.
    for (int loop = 0; loop < 16; loop++)
    {
      shadowOf(main).idleFor(Duration.ofMillis(1000));
    }
    assertEquals(Player.STARTED, players.get(0).getState());
    // Fewer than 8 pending messages after 16 loops shows each loop does not leave events queued
    // behind it.
    assertTrue("pending events pile up", ((ShadowPausedMessageQueue) shadowOf(main.getQueue())).internalGetSize() < 8);

    sound.stop(0);
    // Three more seconds after stop check that looping does not restart the stopped player.
    shadowOf(main).idleFor(Duration.ofMillis(3000));
    assertEquals(Player.PREFETCHED, players.get(0).getState());
  }
}
