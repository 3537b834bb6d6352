package host;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the game in its activity and follows a script, for example
 * mvn -q test -Dtest=Play -Dplay.script="wait 3000; shot start.png; key DPAD_CENTER; tap 120 200"
 * -Dplay.out=DIR. Commands: wait MS, shot FILE, key NAME, down NAME, up NAME, tap X Y, restart
 * (closes the activity as the run's end does and starts it again, keeping the app's files); NAME
 * is an Android key code name without KEYCODE_ (DPAD_UP, DPAD_CENTER, SOFT_LEFT, BACK, 5, ...).
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
  @Test
  public void play() throws Exception
  {
    String script = System.getProperty("play.script", "wait 3000; shot start.png");
    File out = new File(System.getProperty("play.out", "target/play"));
    GameHost host = new GameHost();
    for (String command : script.split(";"))
    {
      String[] w = command.trim().split("\\s+");
      switch (w[0])
      {
        case "wait": host.run(Long.parseLong(w[1])); break;
        case "shot": host.shot(new File(out, w[1])); break;
        case "key": host.key(keyCode(w[1])); break;
        case "down": host.keyDown(keyCode(w[1])); break;
        case "up": host.keyUp(keyCode(w[1])); break;
        case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
        case "restart":
          assertTrue("the game loop did not end", host.close(5000));
          host = new GameHost();
          break;
        case "": break;
        default: throw new IllegalArgumentException("unknown command: " + command);
      }
    }
    assertTrue("the game loop did not end", host.close(5000));
  }

  private static int keyCode(String name)
  {
    int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
    if (code == KeyEvent.KEYCODE_UNKNOWN)
    {
      throw new IllegalArgumentException("unknown key: " + name);
    }
    return code;
  }
}
