package core.canvas.midp20;

import core.GCanvas;
import core.ITBCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * MIDP 2.0 game canvas with touch input. Keys, pointer events, size changes and visibility changes
 * go to the GCanvas listener; the game loop draws into the off-screen buffer and flushes it.
 */
public class CanvasMIDP20GameTouchscreen
	extends GameCanvas
	implements ITBCanvas
{
	private GCanvas mListener;

	public CanvasMIDP20GameTouchscreen()
	{
		// Game keys still reach keyPressed.
		super( false );
	}

	public void setListener( GCanvas listener )
	{
		mListener = listener;
	}

	public Graphics getOffscreenGraphics()
	{
		return getGraphics();
	}

	protected void keyPressed( int keyCode )
	{
		mListener.keyPressed( keyCode );
	}

	/** Repeats are not passed on: a key stays held until it is released. */
	protected void keyReleased( int keyCode )
	{
		mListener.keyReleased( keyCode );
	}

	protected void pointerPressed( int x, int y )
	{
		mListener.pointerPressed( x, y );
	}

	protected void pointerDragged( int x, int y )
	{
		mListener.pointerDragged( x, y );
	}

	protected void pointerReleased( int x, int y )
	{
		mListener.pointerReleased( x, y );
	}

	protected void sizeChanged( int w, int h )
	{
		mListener.sizeChanged( w, h );
	}

	protected void showNotify()
	{
		mListener.showNotify();
	}

	protected void hideNotify()
	{
		mListener.hideNotify();
	}
}
