/*
 * Sends debug output to standard output: the message overloads all end in log(String, int), which
 * filters by the LOG_LEVEL constant inherited from DebugFeatures, while the array and stream dumps
 * print directly. Assertions and stack dumps go through the Throwable overload, and console
 * messages collect in a static vector that globalStaticReset replaces.
 */
package debug;

import core.graphics.ITBGraphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * Debugging and logging class.
 */
public class Debug implements DebugFeatures {

	private static final int TEXT_SPACING = 2;

	private static Vector sConsoleMessages = new Vector();

	public final static void assertMessage(boolean condition, String message) {
		if (!condition) {
			Debug.log("Assertion failed:");
			Debug.logStack(message);
			// Error is not an Exception, so catch blocks for Exception do not stop a failed
			// assertion.
			throw new Error();
		}
	}

	public final static void draw(ITBGraphics g, int x, int y) {
	}

	public static void globalStaticReset() {
		sConsoleMessages = new Vector();
	}

	public final static void log(String message) {
		Debug.log(message, LOGLEVEL_DEFAULT);
	}

	/*
	 * Print the message if its level is enabled; an error level message throws.
	 */
	public final static void log(String message, int level) {
		// With LOG_LEVEL at LOGLEVEL_DEFAULT (2), levels 0 to 2 pass and LOGLEVEL_VERBOSE (3) is
		// dropped silently.
		if (level <= LOG_LEVEL) {
			// Error level messages are raised as IllegalArgumentException instead of printed, so
			// the caller's flow stops here.
			if (level == LOGLEVEL_ERROR) {
				throw new IllegalArgumentException(message);
			} else {
				if (message == null) {
					System.out.println("NULL message logged!");
				} else {
					System.out.println(message);
				}
			}
		}
	}

	public final static void log(String message, Throwable t) {
		Debug.log(message);
		Debug.log(t);
	}

	public final static void log(Throwable t) {
		if (t.getMessage() != null) {
			Debug.log(t.getMessage());
		} else {
			Debug.log(t.toString());
		}
		t.printStackTrace();
	}

	public final static void log(byte[] data, int offset, int length) {
		String line = "(";
		for (int i = offset; i < offset + length; i++) {
			if (i == offset) {
				line += data[i];
			} else {
				line += ", " + data[i];
			}
		}

		line += ")";
		System.out.println(line);
	}

	public final static void log(int[] data, int offset, int length) {
		String line = "(";
		for (int i = offset; i < offset + length; i++) {
			if (i == offset) {
				line += data[i];
			} else {
				line += ", " + data[i];
			}
		}

		line += ")";
		System.out.println(line);
	}

	/*
	 * Dump the stream contents as hex bytes, followed by the contents as text.
	 */
	public final static void log(DataInputStream is) {
		StringBuffer buffer = new StringBuffer();
		try {
			int bytesOnLine = 0, b;
			// Reading consumes the stream to its end; an IOException ends the dump early but the
			// text collected so far is still printed.
			while ((b = is.read()) != -1) {
				System.out.print(Integer.toHexString(b) + " ");
				buffer.append((char) b);
				// The counter resets after passing 7, so a line break follows every eight bytes.
				if (++bytesOnLine > 7) {
					System.out.println();
					bytesOnLine = 0;
				}
			}
		} catch (IOException e) {
		}
		System.out.println();
		System.out.println(buffer.toString());
	}

	public static final void logStack(String errmsg) {
		try {
			// Throwing and catching at once gives a stack trace taken here, which log(Throwable)
			// prints with the message.
			throw new IllegalArgumentException(errmsg);
		} catch (IllegalArgumentException iae) {
			Debug.log(iae);
		}
	}

	/*
	 * Add a message to the message queue so it can be displayed in the debug console.
	 */
	private final static void queueMessage(String s) {
		if (s != null && s.length() > 0) {
			// A message equal to the last queued one is skipped, so consecutive repeats appear
			// once while earlier duplicates stay.
			if (!s.equals(sConsoleMessages.size() > 0 ? (String) sConsoleMessages.lastElement() : null)) {
				sConsoleMessages.addElement(s);
			}
		}
	}
}
