/*
 * Wraps a MIDP Graphics and keeps its own copy of clip, translation, font and color, so that clip
 * and translation can be saved and restored on fixed-depth stacks. Drawing calls take resource and
 * string ids. Sprites are looked up in the shared sprite cache and drawn as image regions. Text
 * goes either to native font drawing or to BitmapFont, depending on the current font. setGraphics
 * must run before any drawing, because every method goes through mG. Graphics for dynamic images
 * are created lazily by the subclass and cached in a static array shared by all instances.
 */
package core.graphics;

import core.CoreFeatures;
import core.Point;
import core.RM;
import core.Rect;

import debug.Debug;

import game.Sprites;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import localization.Text;

import resources.Res;

public abstract class AbstractGraphics implements ITBGraphics {
	protected Graphics mG;
	protected int mFont;
	/**
	 * Held in the current translated coordinate space, matching the clip last handed to mG.
	 */
	protected Rect mClip;
	protected Point mTranslation;
	/**
	 * Kept so that native text drawing can restore the caller's color after switching to the
	 * font's color.
	 */
	protected int mColor;

	private int mClipStackPtr;
	private Rect[] mClipStack;

	private int mTranslationStackPtr;
	private Point[] mTranslationStack;

	protected abstract ITBGraphics allocateImageGraphics(int imageId);

	/**
	 * One slot per dynamic image, indexed by imageId minus Res.RESOURCE_COUNT, and shared across
	 * all instances.
	 */
	protected static ITBGraphics[] sImageGraphics = new ITBGraphics[2];

	/**
	 * Drops every cached image graphics by swapping in a fresh two-slot array, so later
	 * getImageGraphics calls allocate again.
	 */
	public static void globalStaticReset() {
		sImageGraphics = null;
		sImageGraphics = new ITBGraphics[2];
	}

	public AbstractGraphics() {
		mClip = new Rect();
		mTranslation = new Point();
		mColor = 0xFFFFFFFF;

		// Stack entries are created once here, so a push only copies values into them; pushes must
		// nest no deeper than the configured depths.
		mClipStack = new Rect[CoreFeatures.GRAPHICS_CLIPSTACK_DEPTH];
		for (int i = 0; i < CoreFeatures.GRAPHICS_CLIPSTACK_DEPTH; i++) {
			mClipStack[i] = new Rect();
		}

		mTranslationStack = new Point[CoreFeatures.GRAPHICS_TRANSLATIONSTACK_DEPTH];
		for (int i = 0; i < CoreFeatures.GRAPHICS_TRANSLATIONSTACK_DEPTH; i++) {
			mTranslationStack[i] = new Point();
		}
	}

	/**
	 * Copies clip and translation from the native object so the tracked state starts out matching
	 * it.
	 */
	public void setGraphics(Graphics inG) {
		mG = inG;
		mClip.set(inG.getClipX(), inG.getClipY(), inG.getClipWidth(), inG.getClipHeight());
		mTranslation.set(inG.getTranslateX(), inG.getTranslateY());
	}

	public Graphics getGraphics() {
		return mG;
	}

	public void setFont(int font) {
		mFont = font;

		Font nativeFont = Text.getNativeFont(font);
		if (nativeFont != null) {
			mG.setFont(nativeFont);
		}
	}

	public int getFont() {
		return mFont;
	}

	public final void setClip(int x, int y, int width, int height) {
		mClip.set(x, y, width, height);
		mG.setClip(x, y, width, height);
	}

	/**
	 * Intersects with the clip saved by the last pushClip rather than the current clip, so
	 * repeated calls do not narrow each other. Example: saved 0,0,100,100 with call 80,80,50,50
	 * gives 80,80,20,20. Returns false when nothing is left to draw.
	 */
	public boolean clipRect(int x, int y, int width, int height) {
		if (mClipStackPtr <= 0) {
			Debug.log("clipRect() without stored clip (needs pushClip() before)!", Debug.LOGLEVEL_ERROR);
		}

		mClip.set(mClipStack[mClipStackPtr - 1]);
		mClip.intersect(x, y, width, height);
		mG.setClip(mClip.left, mClip.top, mClip.getWidth(), mClip.getHeight());

		return !mClip.isEmpty();
	}

	/**
	 * Saves a copy of the current clip for a later popClip or clipRect.
	 */
	public void pushClip() {
		mClipStack[mClipStackPtr++].set(mClip);
	}

	public void popClip() {
		if (mClipStackPtr <= 0) {
			Debug.log("popClip() without stored clip (needs pushClip() before)!", Debug.LOGLEVEL_ERROR);
		}

		mClip.set(mClipStack[--mClipStackPtr]);
		mG.setClip(mClip.left, mClip.top, mClip.getWidth(), mClip.getHeight());
	}

	/**
	 * Turns an absolute target into a delta so translate keeps the clip and the native state in
	 * step.
	 */
	public void setTranslation(int x, int y) {
		translate(x - mTranslation.x, y - mTranslation.y);
	}

	public void translate(int dx, int dy) {
		mTranslation.add(dx, dy);

		// Moving the clip opposite to the translation keeps it on the same screen pixels: a clip
		// left of 10 becomes 5 after translate(5,0).
		mClip.move(-dx, -dy);
		mG.translate(dx, dy);
	}

	public void pushTranslation() {
		mTranslationStack[mTranslationStackPtr++].set(mTranslation);
	}

	/**
	 * Restores by absolute value through setTranslation, so the clip is shifted back as well.
	 */
	public void popTranslation() {
		Point value = mTranslationStack[--mTranslationStackPtr];
		setTranslation(value.x, value.y);
	}

	public void flushInternals() {
	}

	public int getColor() {
		return mColor;
	}

	/**
	 * Returns the previous color so callers can put it back.
	 */
	public int setColor(int inColor) {
		int oldColor = mColor;
		mColor = inColor;
		mG.setColor(inColor);
		return oldColor;
	}

	/**
	 * Only logs; getAlpha keeps reporting 255.
	 */
	public void setAlpha(int inAlpha) {
		Debug.log("Alpha setting for this graphics not supported!", Debug.LOGLEVEL_VERBOSE);
	}

	public int getAlpha() {
		return 255;
	}

	/**
	 * Returns null for ids that are not dynamic resources. Otherwise it builds the subclass's
	 * graphics on first request and reuses it afterwards.
	 */
	public ITBGraphics getImageGraphics(int imageId) {
		ITBGraphics g = null;

		if (!RM.isDynamicResource(imageId)) {
			Debug.log("E> Trying to draw to static image");
		} else {
			// dynamic image resources start at id 331
			int index = imageId - Res.RESOURCE_COUNT;
			g = sImageGraphics[index];
			if (g == null) {
				g = allocateImageGraphics(imageId);
				sImageGraphics[index] = g;
			}
		}

		return g;
	}

	public void drawImage(int resourceId, int x, int y) {
		drawImageAligned(resourceId, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public void drawSprite(int resourceId, int x, int y, int frameID) {
		short[] spriteCache = RM.getSpriteCache();
		// each sprite occupies 7 entries in the sprite cache
		int spriteCacheIndex = resourceId * Sprites.SPRITES_STRIDE;
		int imageResourceId = spriteCache[spriteCacheIndex + Sprites.IMAGE];
		int xRef = spriteCache[spriteCacheIndex + Sprites.REFX];
		int yRef = spriteCache[spriteCacheIndex + Sprites.REFY];
		int w = spriteCache[spriteCacheIndex + Sprites.FRAMEWIDTH];
		int h = spriteCache[spriteCacheIndex + Sprites.FRAMEHEIGHT];
		int frames = spriteCache[spriteCacheIndex + 6];
		// When the entry at offset 6 is 1, frames are stacked vertically; otherwise that entry
		// acts as frames per row. Example: 4 per row, w 16, h 16, frame 6 gives sx 32, sy 16.
		int sx = frames == 1 ? 0 : frameID % frames * w;
		int sy = frames == 1 ? frameID * h : frameID / frames * h;
		// Subtracting the reference offsets makes x,y the sprite's anchor point rather than its
		// top-left corner.
		drawImageRegion(imageResourceId, x - xRef, y - yRef, sx, sy, w, h);
	}

	public void drawSpriteAligned(int resourceId, int x, int y, int frameID, int alignment) {
		short[] spriteCache = RM.getSpriteCache();
		int spriteCacheIndex = resourceId * Sprites.SPRITES_STRIDE;
		int w = spriteCache[spriteCacheIndex + Sprites.FRAMEWIDTH];
		int h = spriteCache[spriteCacheIndex + Sprites.FRAMEHEIGHT];
		// Example: w 20 with HCENTER moves x left by 10, and drawSprite then still subtracts the
		// reference offsets.
		int finalX = (alignment & Graphics.HCENTER) != 0 ? x - (w >> 1) : ((alignment & Graphics.RIGHT) != 0 ? x - w : x);
		int finalY = (alignment & Graphics.VCENTER) != 0 ? y - (h >> 1) : ((alignment & Graphics.BOTTOM) != 0 ? y - h : y);
		drawSprite(resourceId, finalX, finalY, frameID);
	}

	public final void drawString(int stringId, int x, int y, int alignment) {
		if (Text.isNativeFont(mFont)) {
			drawPlatformString(stringId, x, y, alignment);
		} else {
			BitmapFont.drawString(this, mFont, stringId, x, y, alignment);
		}
	}

	public final void drawSubString(int stringId, int offsetOverride, int lengthOverride, int x, int y, int alignment) {
		if (Text.isNativeFont(mFont)) {
			drawPlatformSubString(stringId, offsetOverride, lengthOverride, x, y, alignment);
		} else {
			BitmapFont.drawSubString(this, mFont, stringId, offsetOverride, lengthOverride, x, y, alignment);
		}
	}

	/**
	 * Layout of the array: index 0 holds the line count, index 1 the font used for breaking, then
	 * offset,size pairs from index 2. A null array draws the whole string as one line.
	 */
	public final void drawText(int stringId, short[] lineBreakingOffsetSizePairs, int x, int y, int alignment) {
		if (lineBreakingOffsetSizePairs == null) {
			drawString(stringId, x, y, alignment);
		} else {
			if (lineBreakingOffsetSizePairs[1] != mFont) {
				Debug.log("String is not drawn with the same font as was used for line breaking!");
			}

			int count = lineBreakingOffsetSizePairs[0];
			int currentY = y;
			int lineHeight = Text.getFontHeight(mFont);
			// Example: 3 lines of height 12 with BOTTOM start 24 higher so the last line sits at
			// y; VCENTER starts 12 higher.
			if ((alignment & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
				currentY -= (count - 1) * lineHeight;
			} else if ((alignment & Graphics.VCENTER) != 0) {
				currentY -= (count - 1) * lineHeight / 2;
			}

			int index = 2;
			for (int i = 0; i < count; ++i, index += 2, currentY += lineHeight) {
				int offset = lineBreakingOffsetSizePairs[index + 0];
				int size = lineBreakingOffsetSizePairs[index + 1];
				// Empty lines are skipped but still advance currentY.
				if (size > 0) {
					drawSubString(stringId, offset, size, x, currentY, alignment);
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// Native font rendering. Native text has no VCENTER anchor, so it is
	// emulated by shifting up half the font height and drawing from TOP.
	//

	protected void drawPlatformString(int stringId, int x, int y, int alignment) {
		int currentY = y;
		int currentAlignment = alignment;

		if ((currentAlignment & Graphics.VCENTER) != 0) {
			// Example: a font height of 15 moves the text up by 7.
			currentY -= mG.getFont().getHeight() >> 1;
			currentAlignment &= ~Graphics.VCENTER;
			currentAlignment |= Graphics.TOP;
		}

		String s = Text.t(stringId);

		int fontColor = Text.getFontColor(mFont);
		// mG gets the font's color only for this call and is then reset to mColor, so later shape
		// drawing keeps the caller's color.
		if (mColor != fontColor) {
			mG.setColor(fontColor);
			mG.drawString(s, x, currentY, currentAlignment);
			mG.setColor(mColor);
		} else {
			mG.drawString(s, x, currentY, currentAlignment);
		}
	}

	protected void drawPlatformSubString(int stringId, int offsetOverride, int lengthOverride, int x, int y, int alignment) {
		int currentY = y;
		int currentAlignment = alignment;

		if ((currentAlignment & Graphics.VCENTER) != 0) {
			currentY -= mG.getFont().getHeight() >> 1;
			currentAlignment &= ~Graphics.VCENTER;
			currentAlignment |= Graphics.TOP;
		}

		String s = Text.t(stringId);

		int textColor = Text.getFontColor(mFont);
		if (mColor != textColor) {
			mG.setColor(textColor);
			mG.drawSubstring(s, offsetOverride, lengthOverride, x, currentY, currentAlignment);
			mG.setColor(mColor);
		} else {
			mG.drawSubstring(s, offsetOverride, lengthOverride, x, currentY, currentAlignment);
		}
	}

	protected void drawPlatformChar(char ch, int x, int y, int alignment) {
		int runningY = y;
		int runningAlignment = alignment;

		if ((runningAlignment & Graphics.VCENTER) != 0) {
			runningY -= mG.getFont().getHeight() >> 1;
			runningAlignment &= ~Graphics.VCENTER;
			runningAlignment |= Graphics.TOP;
		}

		int textColor = Text.getFontColor(mFont);
		if (mColor != textColor) {
			mG.setColor(textColor);
			mG.drawChar(ch, x, runningY, runningAlignment);
			mG.setColor(mColor);
		} else {
			mG.drawChar(ch, x, runningY, runningAlignment);
		}
	}

	/**
	 * Like the string methods, picks native or bitmap drawing from the current font.
	 */
	public final void drawChar(char ch, int x, int y, int alignment) {
		if (Text.isNativeFont(mFont)) {
			drawPlatformChar(ch, x, y, alignment);
		} else {
			BitmapFont.drawChar(this, mFont, ch, x, y, alignment);
		}
	}

	// --------------------------------- Hints -----------------------------------
	public void setHint(int hintKey, int hintValue) {
	}

	/**
	 * Hints are accepted and ignored in this class.
	 */
	public void setHint(int hintKey, Object hintValue) {
	}
}
