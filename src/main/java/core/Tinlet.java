package core;

import game.Game;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the game on its first start and runs the game loop until it is destroyed.
 */
public class Tinlet extends MIDlet
{
  private GCanvas mGame;

  /** Tinlet keeps no static state; the game is created anew by each instance. */
  public static void globalStaticReset()
  {
  }

  protected void startApp()
  {
    if (mGame == null)
    {
      // The loop's init() creates the canvas and makes it current on this thread.
      mGame = (GCanvas) Game.create();
      mGame.start(this);
    }
    else
    {
      mGame.showNotify();
    }
  }

  protected void pauseApp()
  {
    mGame.hideNotify();
  }

  protected void destroyApp(boolean unconditional)
  {
    if (mGame != null)
    {
      // The loop leaves after its current frame and ends in onExitGame, which notifies the
      // destruction. A suspended loop is woken so that it can leave.
      mGame.stop();
      mGame.resume();
      mGame = null;
    }
  }
}
