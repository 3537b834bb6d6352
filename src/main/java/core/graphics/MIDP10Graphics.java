/*
 * Drawing backend that forwards to an lcdui Graphics in mG and works only with image resources.
 * createImage registers images with RM, and allocateImageGraphics wraps an image's own Graphics in
 * a new instance of this class. Type and alignment checks only log and never stop drawing, and
 * scaled or rotated drawing only logs a warning.
 */
package core.graphics;

import core.RM;
import core.Rect;

import debug.Debug;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import resources.Res;

public class MIDP10Graphics extends AbstractGraphics
{
	/**
	 * Only logs when the resource is not an image; callers still go on to draw it.
	 */
	private void checkImage (int imgIdx)
	{
		if (RM.getType(imgIdx) != RM.RES_TYPE_IMAGE)
			Debug.log("Only images are supported by this graphics!", Debug.LOGLEVEL_ERROR); 
	}
	
	@Override
	protected ITBGraphics allocateImageGraphics (int idx)
	{
		MIDP10Graphics graphics = new MIDP10Graphics();
		graphics.setGraphics(RM.getImage(idx).getGraphics());
		return graphics;
	}
	
    /**
     * Each test only logs, with the messages naming which flag group each mask checks;
     * drawImageAligned draws regardless.
     */
    protected void checkAlignmentImage(int alignment)
    {
        if((alignment & 0xd) == 0)
            Debug.log("Illegal alignment for image drawing (horizontal alignment missing)!");
        if((alignment & 0x32) == 0)
            Debug.log("Illegal alignment for image drawing (vertical alignment missing)!");
        if((alignment & 0x40) != 0)
            Debug.log("Illegal alignment for image drawing (baseline not allowed)!");
    }

	@Override
	public int createImage(int idx, int width, int height) {
		return createImage(idx, RM.RES_TYPE_IMAGE, width, height);
	}

	@Override
	public int createImage(int idx, int type, int width, int height)
	{
		// A wrong type only logs; an image is still created and stored under the given type.
		if (type != RM.RES_TYPE_IMAGE)
			Debug.log("MIDP10Graphics can only create lcdui images!", Debug.LOGLEVEL_ERROR); 
		
		Image img = RM.createImage (width, height);
		// -1 asks for a new resource slot; any other index replaces that resource and clears its
		// sImageGraphics entry, offset by Res.RESOURCE_COUNT, so the graphics cached for the old
		// image is dropped.
		if (idx == -1)
			idx = RM.addResource(img, type, width, height);
		else
		{
			RM.setResource(img, idx, type, width, height);
			sImageGraphics[idx - Res.RESOURCE_COUNT] = null;
		}
		return idx;
	}

	@Override
	public void drawImageAligned(int idx, int x, int y, int align)
	{
		checkImage(idx);
		checkAlignmentImage(align);
		
		mG.drawImage(RM.getImage(idx), x, y, align);
	}

	@Override
	public void drawImageAlignedRotated(int idx, int x, int y, int anchor, int angle) {
            Debug.log("drawImageAlignedRotated() is not supported by this graphics!", Debug.LOGLEVEL_WARNINGS);
	}

	@Override
	public void drawImageRegion(int idx, int tglx, int tgly, int areax, int areay,
			int areawidth, int areaheight) {
		checkImage(idx);
		// The device clip is narrowed to the target area and the whole image is drawn shifted by
		// the region offset so only the region shows, e.g. target 50 and region 20 draw the image
		// from x 30. The clip is then reset from mClip, not from the device clip held before the
		// call.
		mG.clipRect(tglx, tgly, areawidth, areaheight);
		// anchor LEFT | TOP
		mG.drawImage(RM.getImage(idx), tglx - areax, tgly - areay, Graphics.LEFT | Graphics.TOP);
		mG.setClip(mClip.left, mClip.top, mClip.getWidth(), mClip.getHeight());
	}

	@Override
	public void drawImageRegionScaled(int idx, int crLeft, int crTop, int cWidth,
			int cHeight, int tgLeft, int tgTop, int tgWidth, int tgHeight) {
		Debug.log("drawImageRegionScaled() is not supported by this graphics!", Debug.LOGLEVEL_WARNINGS); 
	}

	@Override
	public void drawLine(int startx, int starty, int endx, int endy) {
		mG.drawLine(startx, starty, endx, endy);
	}

	@Override
	public void drawRect(int cLeft, int cTop, int cWidth,
			int cHeight) {
		mG.drawRect(cLeft, cTop, cWidth, cHeight);
	}

	public void drawRect (Rect r)
	{
		mG.drawRect(r.left, r.top, r.getWidth(), r.getHeight());
	}

	@Override
	public void drawSpriteScaled(int idx, int x, int y, int frame, int anchor, int scale) {
		Debug.log("drawSpriteScaled() is not supported by this graphics!", Debug.LOGLEVEL_WARNINGS); 
	}

	@Override
	public void fillRect(int cLeft, int cTop, int cWidth, int cHeight) {
		mG.fillRect(cLeft, cTop, cWidth, cHeight);
	}

	public void fillRect (Rect r)
	{
		mG.fillRect(r.left, r.top, r.getWidth(), r.getHeight());
	}
}
