package core;

import javax.microedition.lcdui.Graphics;

/**
 * The platform canvas that shows the game. It passes its events to the GCanvas listener.
 */
public interface ITBCanvas
{
	public void setListener( GCanvas listener );

	/** The graphics the game draws its frames into, or null while there is none yet. */
	public Graphics getOffscreenGraphics();
}
