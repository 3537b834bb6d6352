/*
 * Software renderer that draws into an int pixel array of bufferWidth by bufferHeight, one int per
 * pixel at index x + y * bufferWidth. Every drawing call clips against mClip and offsets by
 * mTranslation before writing. mClip is kept in the current local coordinates, so translate()
 * moves it opposite to the translation and mClip plus mTranslation stays on the same buffer area.
 * Lines go through outcode clipping (clipLine, getOutCode) and then a two-ended Bresenham loop;
 * images and sprites share drawImageInternal, and text goes to BitmapFont with the current font.
 */
package core.graphics;

import core.CoreFeatures;
import core.Point;
import core.RM;
import core.Rect;

import debug.Debug;

import game.Sprites;

import javax.microedition.lcdui.Graphics;

import localization.Text;

public class IntGraphics implements ITBGraphics {
	/**
	 * Top 8 bits of a pixel; a source pixel is copied only when these bits are not all zero, and
	 * is then written as is, with no blending.
	 */
	private final static int TRN_MASK = 0xff000000;
	
	private int mBufferWidth;
	private int mBufferHeight;
	protected Rect mClip;
	protected Rect mClipDst;
	/**
	 * Result of clipLine: left/top hold the first end point, right/bottom the second; overwritten
	 * by every diagonal drawLine call.
	 */
	protected Rect mLineClip;
	protected Point mTranslation;
	protected int mColor;
	private Rect[] mClipStack;
	private Point[] mTranslationStack;
	/**
	 * Both pointers start at 0 and pushes pre-increment, so the first saved value lands in slot 1
	 * and slot 0 is never written by a push.
	 */
	private int mClipStackPtr;
	private int mTranslationStackPtr;
	private int[] mBuffer;
	protected int mFont;
	private  Graphics mG; 
	
	/**
	 * Scratch rectangles reused by drawImageInternal and fillRect so no Rect is allocated per
	 * call; their contents only matter during one call.
	 */
	private Rect mSrcClip;
	private Rect mDstClip;
	
	public IntGraphics (int bufferWidth, int bufferHeight, int[] buffer)
	{
		mBufferWidth = bufferWidth;
		mBufferHeight = bufferHeight;
		
		mClip = new Rect();
		mClipDst = new Rect();
		mLineClip = new Rect();
		mClipDst.set(0, 0, bufferWidth, bufferHeight);
		mClip.set(mClipDst);
		
		mTranslation = new Point();
		mColor = -1;
		
		mClipStack = new Rect[CoreFeatures.GRAPHICS_CLIPSTACK_DEPTH];
		for (int i = 0; i < CoreFeatures.GRAPHICS_CLIPSTACK_DEPTH; i++)
			mClipStack[i] = new Rect();
		mTranslationStack = new Point[CoreFeatures.GRAPHICS_TRANSLATIONSTACK_DEPTH];
		for (int i = 0; i < CoreFeatures.GRAPHICS_TRANSLATIONSTACK_DEPTH; i++)
			mTranslationStack[i] = new Point();
		
		// A supplied array is used directly, so pixels drawn here show up in the caller's array;
		// it must hold at least bufferWidth * bufferHeight ints.
		if (buffer != null)
			mBuffer = buffer;
		else
			mBuffer = new int[bufferWidth * bufferHeight];
		
		mSrcClip = new Rect();
		mDstClip = new Rect();
	}
	
	/**
	 * Clips the segment to trnclip, already in buffer coordinates: each end that lies outside is
	 * moved to where the line crosses the border named by its first set outcode bit, until both
	 * codes are 0 (visible) or share a bit (hidden). The right and bottom borders are used minus 1
	 * because getOutCode treats them as exclusive. Returns whether anything is visible and leaves
	 * the ends in mLineClip.
	 */
	private final boolean clipLine (Rect trnclip, int cLeft, int cTop, int cRight, int cBottom)
	{
		int x1 = cLeft;
		int y1 = cTop;
		int x2 = cRight;
		int y2 = cBottom;
		
		int clipLeft = trnclip.left;
		int clipTop = trnclip.top;
		int clipRight = trnclip.right - 1;
		int clipBottom = trnclip.bottom - 1;
		
		int outcode1 = getOutCode(trnclip, x1, y1);
		int outcode2 = getOutCode(trnclip, x2, y2);
		
		while ((outcode1 | outcode2) != 0)
		{
			// both points lie outside on the same side: the line is not visible
			if ((outcode1 & outcode2) != 0)
				return false;
			
			int x = 0;
			int y = 0;
			
			if (outcode1 != 0)
			{
				if ((outcode1 & 1) != 0) // outside left
				{
					// The shared-bit test above ensures x2 is not also left of the border, so x2 -
					// x1 is never zero. Integer division truncates: (0,0)-(10,5) against left 4
					// gives y = 0 + 5*4/10 = 2.
					y = y1 + (y2 - y1) * (clipLeft - x1) / (x2 - x1);
					x = clipLeft;
				}
				else if ((outcode1 & 2) != 0)  // next point is outside of right border
				{
					y = y1 + (y2 - y1) * (clipRight - x1) / (x2 - x1);
					x = clipRight;
				}
				else if ((outcode1 & 4) != 0) // next point is outside of top border
				{
					x = x1 + (x2 - x1) * (clipTop - y1) / (y2 - y1);
					y = clipTop;
				}
				else if ((outcode1 & 8) != 0) // next point is outside of bottom border
				{
					x = x1 + (x2 - x1) * (clipBottom - y1) / (y2 - y1);
					y = clipBottom;
				}
				// x, y are the coordinates of the crossed border
				// (x1, y1) -> first point of the current line
				x1 = x;
				y1 = y;
				// Recomputed because the moved point can still be outside another border, e.g.
				// above the top after being moved onto the left edge.
				outcode1 = getOutCode(trnclip, x, y);
			}
			else // if outcode1 == 0 outcode2 must not be 0
			{
				if ((outcode2 & 1) != 0) // outside left
				{
					y = y1 + (y2 - y1) * (clipLeft - x1) / (x2 - x1);
					x = clipLeft;
				}
				else if ((outcode2 & 2) != 0) // next point is outside of right border
				{
					y = y1 + (y2 - y1) * (clipRight - x1) / (x2 - x1);
					x = clipRight;
				}
				else if ((outcode2 & 4) != 0) // next point is outside of top border
				{
					x = x1 + (x2 - x1) * (clipTop - y1) / (y2 - y1);
					y = clipTop;
				}
				else if ((outcode2 & 8) != 0) // next point is outside of bottom border
				{
					x = x1 + (x2 - x1) * (clipBottom - y1) / (y2 - y1);
					y = clipBottom;
				}
				
				// x,y are the coordinates of the crossed border
				// (x2,y2) -> second point of the current line
				x2 = x;
				y2 = y;
				outcode2 = getOutCode(trnclip, x, y);
			}
		}
		mLineClip.left = x1;
		mLineClip.top = y1;
		mLineClip.right = x2;
		mLineClip.bottom = y2;
		return true;
	}
	
	/**
	 * Writes length pixels rightwards from (x1, y) with no bounds checks, so the caller must have
	 * clipped the span; a length of 0 or less writes nothing.
	 */
	private final void drawClippedHLine(int x1, int y, int length, int color)
	{
		int ptr = x1 + y * mBufferWidth;
		final int[] buffer = mBuffer;
		
		// Increase speed by not calculating ptr for each pixel and reducing number of turns
		while (--length >= 0)
		{
			buffer[ptr++] = color;
		}
	}
	
	/**
	 * Plots a line whose ends are already inside the buffer, stepping from both ends toward the
	 * middle so each error update places two pixels. ix and iy are pointer steps along x (1 or -1)
	 * and y (plus or minus bufferWidth), diag steps both. The loop covers half the major length,
	 * then the middle pixel is written, plus one more when the length is odd: dx 3 gives one pass
	 * writing both ends, then the two inner pixels, 4 in all.
	 */
	private final void drawClippedLine(int x1, int y1, int x2, int y2, int color)
	{
		// Rasterization according to Bresenham algorithm, drawn from both ends at once
		int dx = x2 - x1;
        int ix = 1;
        if (dx < 0)
        {
            dx = -dx;
            ix = -1;
        }

        int dy = y2 - y1;
        int iy = mBufferWidth;
        if (dy < 0)
        {
            dy = -dy;
            iy = -mBufferWidth;
        }

        int diag = ix + iy;
        
        int ptr1 = x1 + y1 * mBufferWidth;
        int ptr2 = x2 + y2 * mBufferWidth;
        int[] buffer = mBuffer;

        if (dx < dy)
        {
        	int e = dx * 2;
        	int ne = dy * -2;
        	
            int f = -dy;
            
            // f starts at minus the major length and grows by twice the minor length; each time it
            // passes 0 both pointers step diagonally and f drops by twice the major length.
            for (int l = dy >> 1; l > 0; l--)
            {
            	buffer[ptr1] = color;
            	buffer[ptr2] = color;
            	f += e;
            	if(f > 0)
            	{
            		f += ne;
            		ptr1 += diag;
            		ptr2 -= diag;
            	}
            	else
            	{
                	ptr1 += iy;
                	ptr2 -= iy;
            	}
            }

            buffer[ptr1] = color;
            if ((dy & 1) != 0)
            	buffer[ptr2] = color;
        }
        else
        {
        	int e = dy * 2;
        	int ne = dx * -2;
        	
            int f = -dx;
            
            for (int l = dx >> 1; l > 0; l--)
            {
            	buffer[ptr1] = color;
            	buffer[ptr2] = color;
            	f += e;
            	if(f > 0)
            	{
            		f += ne;
            		ptr1 += diag;
            		ptr2 -= diag;
            	}
            	else
            	{
                	ptr1 += ix;
                	ptr2 -= ix;
            	}
            }
        	
            buffer[ptr1] = color;
            if ((dx & 1) != 0)
            	buffer[ptr2] = color;
        }
        
	}
	
	/**
	 * Same as drawClippedHLine but downwards, moving one buffer row per pixel.
	 */
	private final void drawClippedVLine(int x, int y1, int length, int color)
	{
		int ptr = x + y1 * mBufferWidth;
		int d = mBufferWidth;
		final int[] buffer = mBuffer;
		
		// Increase speed by not calculating ptr for each pixel and reducing number of turns
		while (--length >= 0)
		{
			buffer[ptr] = color;
			ptr += d;
		}
	}

	/**
	 * Copies the cWidth by cHeight area of image idx (rWidth by rHeight) at (crLeft, crTop) to
	 * (cLeft, cTop) in local coordinates. dstClip is the target cut by mClip, srcClip the image
	 * bounds cut by the requested area. Shifting srcClip into target space and intersecting both
	 * ways leaves the same rectangle in each; shifting back gives the matching source area.
	 * Example: cLeft 10, crLeft 4 gives offset 6, so source column 4 lands on column 10.
	 */
	private void drawImageInternal (int idx, int cLeft, int cTop, int cWidth, int cHeight,
			int crLeft, int crTop, int rWidth, int rHeight)
	{
		Rect dstClip = mDstClip;
		Rect srcClip = mSrcClip;
		
		dstClip.set(cLeft, cTop, cWidth, cHeight);
		dstClip.intersect (mClip);
		srcClip.set(0, 0, rWidth, rHeight);
		srcClip.intersect(crLeft, crTop, cWidth, cHeight);
                
        int offsetX = cLeft - crLeft;
        int offsetY = cTop - crTop;
        srcClip.move (offsetX, offsetY);
        dstClip.intersect (srcClip);
        srcClip.intersect (dstClip);
        srcClip.move (-offsetX, -offsetY);

		if (dstClip.isEmpty() || srcClip.isEmpty())
			return;
		
        // Translation is applied only now because mClip and the source math above are in local
        // coordinates.
        dstClip.move(mTranslation.x, mTranslation.y);

		int xScrStart = dstClip.left;
		int yScrStart = dstClip.top;
		int width = dstClip.getWidth();
		int height = dstClip.getHeight();
		
		int xSrcStart = srcClip.left;
		int ySrcStart = srcClip.top;
		
		final int[] destBuffer = mBuffer;
		// Read with row stride rWidth, so the array must hold rWidth * rHeight pixels.
		final int[] imgBuffer = RM.getInts(idx);
		
		// Increase speed by not calculating ptr for each pixel and reducing number of turns
		int srcPtr, destPtr;
		int src, trn = TRN_MASK;
		int srcBase = ySrcStart * rWidth + xSrcStart;
		int destBase = yScrStart * mBufferWidth + xScrStart;
		// srcBase and destBase advance by their own row widths, since image and buffer strides
		// differ.
		for (int y = 0; y < height; y++)
		{
			srcPtr = srcBase;
			destPtr = destBase;
			for (int x = 0; x < width; x++)
			{
				// pixels with zero alpha are skipped
				if (((src = imgBuffer[srcPtr]) & trn) != 0)
					destBuffer[destPtr] = src;
				srcPtr++;
				destPtr++;
			}
			srcBase += rWidth;
			destBase += mBufferWidth;
		}
	}
	
	/**
	 * Classifies a point: bit 1 left, 2 right, 4 top, 8 bottom, 0 inside. right and bottom are
	 * exclusive, so x equal to clip.right counts as outside.
	 */
	private final int getOutCode(Rect clip, int x, int y)
	{
		int code;

		if (x < clip.left)
			code = 1; // outside left border
		else
			if (x >= clip.right)
				code = 2; // outside of right border
			else
				code = 0; // inside horizontal

		if (y < clip.top)
			code |= 4; // outside of top border
		else
			if (y >= clip.bottom)
				code |= 8; // outside of bottom border

		return code;
	}
	
	/**
	 * Sets the clip to the last pushed clip intersected with the given area, not to the current
	 * clip, so repeated calls between pushClip and popClip do not keep narrowing. Returns false
	 * when the result is empty.
	 */
	@Override
	public boolean clipRect(int cLeft, int cTop, int cWidth, int cHeight) {

		if(mClipStackPtr < 0)
		{
			Debug.log("clipRect() without stored clip (needs pushClip() before)!", Debug.LOGLEVEL_ERROR); 
		}
		mClip.set(mClipStack[mClipStackPtr]);
		mClip.intersect(cLeft, cTop, cWidth, cHeight);

		return !mClip.isEmpty();
	}

	/**
	 * Creates nothing and always returns -1.
	 */
	@Override
	public int createImage(int idx, int type, int width, int height) {
		return -1;
	}

	@Override
	public int createImage(int idx, int width, int height) {
		return -1;
	}

	@Override
	public final void drawChar(char ch, int x, int y, int anchor) {
		BitmapFont.drawChar (this, mFont, ch, x, y, anchor);
	}
	
	/**
	 * x and y are taken in buffer coordinates: only the clip is offset by mTranslation here, not
	 * the arguments. The span is cut to [clipLeft, clipRight), e.g. x -3, width 10, clipLeft 0
	 * gives width 7 from x 0.
	 */
	public final void drawHLine(int x, int y, int width, int color)
	{
        int clipTop = mTranslation.y + mClip.top;
        if (y < clipTop || y >= mTranslation.y + mClip.bottom)
            return;
        int clipLeft = mTranslation.x + mClip.left;
        int clipRight = mTranslation.x + mClip.right;
        int i = x;
        if (i < clipLeft)
        {
            width = (width + i) - clipLeft;
            if (width <= 0)
                return;
            i = clipLeft;
        }
        if (i + width > clipRight)
        {
            width = clipRight - i;
            if (width <= 0)
                return;
        }
        drawClippedHLine(i, y, width, color);
	}

	@Override
	public void drawImage(int idx, int x, int y) {
		int width = RM.getWidth(idx);
		int height = RM.getHeight(idx);
		drawImageInternal (idx, x, y, width, height, 0, 0, width, height);
	}

	@Override
	public void drawImageAligned(int idx, int x, int y, int align) {
		int width = RM.getWidth(idx);
		int height = RM.getHeight(idx);

		// HCENTER takes precedence over RIGHT and VCENTER over BOTTOM; with neither, the point is
		// the left or top edge. Halving by shift means width 31 moves the image 15 pixels left.
		drawImageInternal (idx, (align & Graphics.HCENTER) != 0 ? x - (width >> 1) : (align & Graphics.RIGHT) != 0 ? x - width : x,
				(align & Graphics.VCENTER) != 0 ? y - (height >> 1) : (align & Graphics.BOTTOM) != 0 ? y - height : y,
						width, height, 0, 0, width, height);		
	}

	/**
	 * Does nothing for this graphics.
	 */
	@Override
	public void drawImageAlignedRotated(int idx, int x, int y, int anchor,
			int angle) {
	}

	@Override
	public void drawImageRegion(int idx, int tgLeft, int tgTop, int crLeft,
			int crTop, int cWidth, int cHeight) {
		drawImageInternal (idx, tgLeft, tgTop, cWidth, cHeight, crLeft, crTop, RM.getWidth(idx), RM.getHeight(idx));
	}

	@Override
	public void drawImageRegionScaled(int idx, int crLeft, int crTop, int cWidth,
			int cHeight, int tgLeft, int tgTop, int tgWidth, int tgHeight) {
		Debug.log("drawImageRegionScaled() is not supported (for now) by this graphics!", Debug.LOGLEVEL_WARNINGS); 
	}

	@Override
	public void drawLine(int startX, int startY, int endX, int endY) {
		drawLine (startX, startY, endX, endY, mColor);
	}
	
	/**
	 * Both ends are translated once here, so the drawHLine and drawVLine calls receive buffer
	 * coordinates. Lengths include both ends: (2,5)-(2,1) draws 5 pixels from y 1.
	 */
	public final void drawLine(int startX, int startY, int endX, int endY, int color)
	{
        startX += mTranslation.x;
        endX += mTranslation.x;
        startY += mTranslation.y;
        endY += mTranslation.y;
        if (startX == endX) // vertical line
        {
            if (endY < startY)
            {
            	drawVLine(startX, endY, startY - endY + 1, color);
                return;
            }
            drawVLine(startX, startY, endY - startY + 1, color);
            return;
        }
        if (startY == endY) // horizontal line
        {
            if (endX < startX)
            {
                drawHLine(endX, startY, startX - endX + 1, color);
                return;
            }
            drawHLine(startX, startY, endX - startX + 1, color);
            return;
        }
        // The clip goes into buffer coordinates in a pooled rectangle that is freed before
        // drawing; the clipped ends come back through mLineClip.
        Rect trnClip = Rect.getLocal();
        trnClip.set(mClip);
        trnClip.move(mTranslation);
        boolean isVisible = clipLine(trnClip, startX, startY, endX, endY);
        Rect.freeLocal(trnClip);
        if (isVisible)
            drawClippedLine(mLineClip.left, mLineClip.top, mLineClip.right, mLineClip.bottom, color);
	}

	/**
	 * The top edge spans cWidth pixels and the bottom cWidth + 1, with the right edge at cLeft +
	 * cWidth, so the outline covers cWidth + 1 by cHeight + 1 pixels: (0,0,3,2) touches x 0..3 and
	 * y 0..2 including all corners.
	 */
	@Override
	public void drawRect(int cLeft, int cTop, int cWidth,
			int cHeight) {
		// get translation
        final int xtrn = mTranslation.x;
        final int ytrn = mTranslation.y;
        int cLeft2 = cLeft + xtrn;
        int cTop2 = cTop + ytrn;

        // draw outline
        drawHLine(cLeft2, cTop2, cWidth, mColor);
        drawHLine(cLeft2, cTop2 + cHeight, cWidth + 1, mColor);
        drawVLine(cLeft2, cTop2, cHeight, mColor);
        drawVLine(cLeft2 + cWidth, cTop2, cHeight, mColor);
	}

	/**
	 * Reads the image, reference point and frame size from the sprite cache row at idx *
	 * SPRITES_STRIDE and draws one frame with its reference point on (x, y). With one frame per
	 * row the frames stack vertically; otherwise frame splits into column and row, e.g.
	 * framesPerRow 4, frame 6, width 16 gives srcX 32 and srcY one frame height.
	 */
	@Override
	public void drawSprite(int idx, int x, int y, int frame) {
		short[] spritecache = RM.getSpriteCache();
		
		int base = idx * Sprites.SPRITES_STRIDE;
		int src   	  = spritecache[base + Sprites.IMAGE];
		int tgLeft	  = spritecache[base + Sprites.REFX];
		int tgTop     = spritecache[base + Sprites.REFY];
		int cHeight   = spritecache[base + Sprites.FRAMEHEIGHT];
		int cWidth    = spritecache[base + Sprites.FRAMEWIDTH];
		int framesPerRow= spritecache[base + 6];
			
		int srcX = framesPerRow == 1 ? 0 : ((frame % framesPerRow) * cWidth);
		int srcY = framesPerRow == 1 ? frame * cHeight : ((frame / framesPerRow) * cHeight);
					
		drawImageInternal (src, x - tgLeft, y - tgTop, cWidth, cHeight, srcX, srcY, RM.getWidth(src), RM.getHeight(src));
	}

	@Override
	public void drawSpriteAligned(int idx, int x, int y, int frame, int align) {
		short[] spritecache = RM.getSpriteCache();
		
		int cWidth = spritecache[idx * Sprites.SPRITES_STRIDE + Sprites.FRAMEWIDTH];
		int cHeight = spritecache[idx * Sprites.SPRITES_STRIDE + Sprites.FRAMEHEIGHT];

		// The aligned corner comes from the frame size, and drawSprite still subtracts the
		// reference point afterwards, so both offsets apply.
		drawSprite(idx, (align & Graphics.HCENTER) != 0 ? x - (cWidth >> 1) : (align & Graphics.RIGHT) != 0 ? x - cWidth : x,
				(align & Graphics.VCENTER) != 0 ? y - (cHeight >> 1) : (align & Graphics.BOTTOM) != 0 ? y - cHeight : y,
						frame);	
	}

	@Override
	public void drawSpriteScaled(int idx, int x, int y, int frame, int anchor, int scale) {
		Debug.log("drawImageSpriteScaled() is not supported (for now) by this graphics!", Debug.LOGLEVEL_WARNINGS); 
	}
	
	@Override
	public final void drawString(int strIdx, int x, int y, int anchor)
	{
		BitmapFont.drawString (this, mFont, strIdx, x, y, anchor);
	}
	
	@Override
	public final void drawSubString(int strIdx, int stIndex, int chLength, int x, int y, int anchor)
	{
		BitmapFont.drawSubString(this, mFont, strIdx, stIndex, chLength, x, y, anchor);
	}
	
	@Override
	public final void drawText(int stringIndex, short[] lines, int x, int y, int anchor)
	{
		if (lines == null) // if no lines structure is given, just write the whole string in one line
			BitmapFont.drawString(this, mFont, stringIndex, x, y, anchor);
		else
		{
			if (lines[1] != mFont) // if the given lines structure doesn't fit the font of the graphics object
				Debug.log("String is not drawn with the same font as was used for line breaking!");
			
			// lines holds the count at [0], the breaking font at [1], then a start and length pair
			// per line. BOTTOM or VCENTER moves the first line up by all or half of the extra
			// lines, e.g. 3 lines of height 10 with BOTTOM start at y - 20. Each line uses the
			// same anchor; empty lines are skipped but still take their height.
			int nLines = lines[0];

			// get a line offset
			int lineHeight = Text.getFontHeight(mFont);
			
			int yOffset = y;
			if ((anchor & Graphics.BOTTOM) != 0)
				yOffset -= (nLines - 1) * lineHeight;
			else if ((anchor & Graphics.VCENTER) != 0)
				yOffset -= (nLines - 1) * lineHeight / 2;
			
			// go through all lines and draw them to the screen
			int lineStart, lineLength, idx = 2;
			for (int i = 0; i < nLines; i++)
			{
				lineStart = lines[idx++];
				lineLength = lines[idx++];
				if (lineLength > 0)
					drawSubString(stringIndex, lineStart, lineLength, x, yOffset, anchor);
				yOffset += lineHeight;
			}
		}
	}

	/**
	 * Vertical counterpart of drawHLine, also in buffer coordinates; the column must lie in
	 * [clipLeft, clipRight) or nothing is drawn.
	 */
	public final void drawVLine(int x, int startY, int height, int color)
	{
        int clipLeft = mTranslation.x + mClip.left;
        int clipRight = mTranslation.x + mClip.right;
        if (x < clipLeft || x >= clipRight)
            return;
        int clipTop = mTranslation.y + mClip.top;
        int clipBottom = mTranslation.y + mClip.bottom;
        int i = startY;
        if (i < clipTop)
        {
            height = (height + i) - clipTop;
            if (height <= 0)
                return;
            i = clipTop;
        }
        if (i + height > clipBottom)
        {
            height = clipBottom - i;
            if (height <= 0)
                return;
        }
        drawClippedVLine(x, i, height, color);
	}
	
	@Override
	public void fillRect (int cLeft, int cTop, int cWidth, int cHeight)
	{
	    // Intersects in local coordinates before translating, then fills the rows of the result,
	    // right and bottom exclusive, with the current color.
	    Rect dstClip = mDstClip;

	    dstClip.set(cLeft, cTop, cWidth, cHeight);
	    dstClip.intersect (mClip);
	    dstClip.move(mTranslation.x, mTranslation.y);
	    
	    if (!dstClip.isEmpty())
	    {
	    	int xScrStart = dstClip.left;
			int yScrStart = dstClip.top;
			int xScrEnd = dstClip.right;
			int yScrEnd = dstClip.bottom;
			
			int colr = mColor;
			int[] buffer = mBuffer;
			
			int destPtr;
			int base = yScrStart * mBufferWidth + xScrStart;
			for (int y = yScrStart; y < yScrEnd; y++)
			{
				destPtr = base;			
				for (int x = xScrStart; x < xScrEnd; x++)
				{
					buffer[destPtr++] = colr;
				}
				base += mBufferWidth;
			}	    
	    }
	}

	@Override
	public void flushInternals() {
	}

	/**
	 * Constant; setAlpha does not change it.
	 */
	@Override
	public int getAlpha() {
		return 255;
	}
	
	public int[] getBuffer() {
		return mBuffer;
	}

	public int getBufferHeight() {
		return mBufferHeight;
	}

	public int getBufferWidth() {
		return mBufferWidth;
	}

	/**
	 * Returns the live clip object in local coordinates, so changing it changes the clip for every
	 * later call.
	 */
	@Override
	public Rect getClip() {
		return mClip;
	}

	@Override
	public int getColor() {
		return mColor;
	}

	@Override
	public int getFont() {
		return mFont;
	}
	
	@Override
	public Graphics getGraphics() {
		return mG;
	}

	/**
	 * Always null: this graphics hands out no image graphics.
	 */
	@Override
	public ITBGraphics getImageGraphics(int idx) {
		return null;
	}

	@Override
	public Point getTranslation() {
		return mTranslation;
	}

	@Override
	public void popClip() {
		if(mClipStackPtr < 0)
		{
			Debug.log("popClip() without stored clip (needs pushClip() before)!", Debug.LOGLEVEL_ERROR); 
		}
		// Restores by copying, so the slot object stays in the stack for the next push.
		mClip.set(mClipStack[mClipStackPtr--]);
	}

	@Override
	public void popTranslation() {
		// Goes through setTranslation so mClip moves by the same delta and still covers the same
		// buffer area.
		Point t = mTranslationStack[mTranslationStackPtr--];
		setTranslation(t.x, t.y);
	}

	@Override
	public void pushClip() {
		// Pre-increments, so the copy goes one slot above the current pointer; pushing past the
		// array depth throws ArrayIndexOutOfBoundsException.
		mClipStack[++mClipStackPtr].set(mClip);
	}

	@Override
	public void pushTranslation() {
		mTranslationStack[++mTranslationStackPtr].set(mTranslation);
	}

	@Override
	public void setAlpha(int opacity) {
		Debug.log("Alpha setting for this graphics not supported!");
	}

	/**
	 * Replaces the clip in current local coordinates without intersecting it with the stack or the
	 * buffer; draw methods clip only against mClip, so it must stay inside the buffer.
	 */
	@Override
	public void setClip(int cLeft, int cTop, int cWidth, int cHeight) {
		mClip.set(cLeft, cTop, cWidth, cHeight);
	}
	
	@Override
	public int setColor(int color)
	{
		int oldColor = mColor;
		mColor = color;
		return oldColor;
	}

	@Override
	public void setFont(int id) {
		mFont = id;
	}

	@Override
	public void setGraphics(Graphics g)
	{
		mG = g;
	}

	@Override
	public void setHint(int idx, int val) {
	}

	@Override
	public void setHint(int idx, Object val) {
	}

	/**
	 * Applies only the difference from the current translation so that translate keeps the clip in
	 * step.
	 */
	@Override
	public void setTranslation(int x, int y) {
		translate(x - mTranslation.x, y - mTranslation.y);
	}

	/**
	 * Moves the clip opposite to the translation: translate(5, 0) on clip left 0 gives left -5,
	 * which with translation 5 is still buffer column 0.
	 */
	@Override
	public void translate(int x, int y) {
		mTranslation.add(x, y);
		mClip.move(-x, -y);
	}
}
