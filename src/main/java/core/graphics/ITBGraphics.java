package core.graphics;

import core.Point;
import core.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * The game's drawing interface. Images and sprites are resource ids of RM, strings are ids of
 * localization.Text, colours are ARGB, anchors are the lcdui anchor bits and scales are fixed
 * point with 1024 = 1.0. Implemented by AbstractGraphics (MIDP10Graphics, MIDP20Graphics) and
 * IntGraphics.
 */
public interface ITBGraphics {
	public void setGraphics(Graphics g);

	public Graphics getGraphics();

	/** Sets the clip absolutely. */
	public void setClip(int x, int y, int width, int height);

	/** Intersects the clip saved by the last pushClip; false if nothing is left to draw. */
	public boolean clipRect(int x, int y, int width, int height);

	public void pushClip();

	public void popClip();

	/**
	 * The current clip, relative to the translation. The MIDP adapters read it back from the
	 * platform Graphics.
	 */
	public default Rect getClip() {
		Graphics g = getGraphics();
		Rect clip = new Rect();
		clip.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		return clip;
	}

	/** Sets the origin absolutely. */
	public void setTranslation(int x, int y);

	/** Moves the origin by dx, dy. */
	public void translate(int dx, int dy);

	public void pushTranslation();

	public void popTranslation();

	/** The current origin; the MIDP adapters read it back from the platform Graphics. */
	public default Point getTranslation() {
		Graphics g = getGraphics();
		Point p = new Point();
		p.set(g.getTranslateX(), g.getTranslateY());
		return p;
	}

	/** Sets the colour and returns the previous one. */
	public int setColor(int argb);

	public int getColor();

	public void setAlpha(int alpha);

	public int getAlpha();

	public void fillRect(int x, int y, int width, int height);

	public void drawRect(int x, int y, int width, int height);

	public void drawLine(int x1, int y1, int x2, int y2);

	public void drawImage(int imageId, int x, int y);

	public void drawImageAligned(int imageId, int x, int y, int anchor);

	public void drawImageAlignedRotated(int imageId, int x, int y, int anchor, int angle);

	/** Draws the region srcX, srcY, width, height of the image at dstX, dstY. */
	public void drawImageRegion(int imageId, int dstX, int dstY, int srcX, int srcY, int width, int height);

	public void drawImageRegionScaled(int imageId, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight);

	public void drawSprite(int spriteId, int x, int y, int frame);

	public void drawSpriteAligned(int spriteId, int x, int y, int frame, int anchor);

	/** Draws a sprite frame with the anchor, scaled by scale (1024 = 1.0). */
	public void drawSpriteScaled(int spriteId, int x, int y, int frame, int anchor, int scale);

	public void drawString(int stringId, int x, int y, int anchor);

	public void drawSubString(int stringId, int offset, int length, int x, int y, int anchor);

	/** Draws the lines given as offset and length pairs of the string. */
	public void drawText(int stringId, short[] lines, int x, int y, int anchor);

	public void drawChar(char ch, int x, int y, int anchor);

	public void setFont(int fontId);

	public int getFont();

	/** Creates a dynamic image; id -1 adds a new one. Returns its resource id. */
	public int createImage(int id, int width, int height);

	public int createImage(int id, int type, int width, int height);

	/** Graphics that draw into a dynamic image. */
	public ITBGraphics getImageGraphics(int imageId);

	/** Draws what the adapter has batched. */
	public void flushInternals();

	public void setHint(int hintKey, int hintValue);

	public void setHint(int hintKey, Object hintValue);
}
