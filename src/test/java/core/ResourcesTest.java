/*
 * Starts the whole game through GameHost while copying System.out into a buffer, then loads every
 * resource id from 0 to 330 and checks each one is loaded. It then searches the captured output
 * for loader error phrases and checks that Text gives five distinct, non-empty exit strings, one
 * per language.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import localization.Strings;
import localization.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 6: the activity's loader reads all 331 resources from the built raw files without an
 * error logged, every external file loads, and Text shows a string in each of the five languages.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
  @Test
  public void activityLoadsAllResourcesAndFiveLanguages()
  {
    final PrintStream out = System.out;
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Each byte goes both to the real output and to the log, so output stays visible while it is
    // also kept for the search below.
    System.setOut(new PrintStream(new OutputStream()
    {
      public void write(int b)
      {
        out.write(b);
        log.write(b);
      }
    }, true));
    GameHost host;
    try
    {
      host = new GameHost();
      assertTrue("RM.load() did not finish", host.waitFor(RM::isLoaded, 30000));
      for (int id = 0; id < 331; id++)
      {
        RM.load(id);
        assertTrue("resource " + id, RM.isLoaded(id));
      }
    }
    finally
    {
      // Restoring System.out in finally keeps a failed assertion from leaving the copying stream
      // in place.
      System.setOut(out);
    }
    String text = log.toString();
    for (String error : new String[] {"RM.java", "loading ex", "Unregistered type", " is null", "type mismatch",
        "Error loading pack"})
    {
      assertFalse(error, text.contains(error));
    }

    Set<String> exits = new HashSet<String>();
    for (int language = 4; language >= 0; language--)
    {
      Text.setLocale(language);
      exits.add(Text.t(Strings.IDS_EXIT));
    }
    // Five distinct values mean each of locales 0 to 4 returned its own string.
    assertEquals(5, exits.size());
    assertFalse(exits.contains(""));
    assertTrue("the game loop did not end", host.close(5000));
  }
}
