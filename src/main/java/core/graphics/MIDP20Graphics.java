/*
 * Adds rotated drawing and int[] image support on top of the MIDP 1.0 graphics path. lcdui images
 * go to the platform Graphics object, and int[] images with ARGB pixels go through MIDP20Proxy.
 * Rotated draws are deferred: prepareBlit places a square off-screen ARGB buffer over the target
 * area and grows a dirty rectangle, blitRotated builds an inverse rotation matrix, and
 * blitTransformed samples the source for each buffer pixel and alpha-composites it into the
 * buffer. flushTransformBuffer draws the dirty area to the screen and clears it, either when a new
 * blit no longer fits the buffer's placement or when flushInternals is called, so pending
 * rotations appear only after one of those.
 */
package core.graphics;

import core.GCanvas;
import core.Point;
import core.RM;
import core.Rect;
import core.math.FM;
import core.proxies.midp20.MIDP20Proxy;

import debug.Debug;

import javax.microedition.lcdui.Graphics;

import resources.Res;

public class MIDP20Graphics extends MIDP10Graphics
{
    /**
     * Affine matrix that maps buffer pixels to source pixels: rows 0 and 1 hold the linear part
     * and row 2 the translation, in 10-bit fixed point until blitTransformed rescales the
     * translation.
     */
    private int[][] transformMatrix = new int[3][2];

    /**
     * Screen rectangle of the blit being prepared.
     */
    private Rect mTrnSrcRect;
    private Rect mTrnDstRect;
    /**
     * Screen area of the buffer that holds pixels not yet flushed; while it is empty, the buffer
     * may be moved.
     */
    private Rect mTrnBufDirty;
    /**
     * Screen rectangle the buffer currently covers; buffer coordinates are screen coordinates
     * minus its left and top.
     */
    private Rect mTrnBufClip;
    private int[] mFillRectBuf;
    private int[] mTrnBuffer;
    /**
     * Side length of the square buffer; zero until initTransformBuffer runs, which
     * drawImageAlignedRotated uses as the lazy-init flag.
     */
    private int mTrnBufferSize;

    /**
     * x and y are the rotation centre in screen space, and size is the side of the square that
     * bounds the rotated image.
     */
    private void blitRotated(int[] src, int sw, int sh, int size, int cos, int sin, int x, int y)
    {
        x -= mTrnBufClip.left;
        y -= mTrnBufClip.top;
        int halfSize = size >> 1;

        mTrnDstRect.set(x-halfSize, y-halfSize, size, size);
        transformMatrix[0][0] = cos;
        transformMatrix[0][1] = -sin;
        transformMatrix[1][0] = sin;
        transformMatrix[1][1] = cos;
        // The translation turns centre-relative buffer positions into source positions around the
        // image centre: sw << 9 is sw/2 in 10-bit fixed point.
        transformMatrix[2][0] = -x*cos-y*sin+(sw << 9);
        transformMatrix[2][1] = x*sin-y*cos+(sh << 9);

        blitTransformed(src, transformMatrix, mTrnDstRect, sw, sh);
    }

    /**
     * Translation is in 10-bit fixed point and pixel positions in 6-bit, so their products come
     * out in 16.16, the integer part is the source texel, and stepping one pixel just adds a
     * coefficient shifted by 6.
     */
    private void blitTransformed(int[] src, int[][] matrix, Rect dst, int sw, int sh)
    {
        // Keeps the loop from writing outside the buffer when the square hangs over its edge.
        dst.intersect(0, 0, mTrnBufferSize, mTrnBufferSize);

        //Scale translation to 16.16 fixed point
        matrix[2][0] <<= 6;
        matrix[2][1] <<= 6;

        // Adding 32 (half of 64) samples each pixel at its centre rather than its corner.
        final int yStart = (dst.top << 6) + 32;
        final int yEnd = (dst.bottom << 6) + 32;

        final int xStart = (dst.left << 6) + 32;
        final int xEnd = (dst.right << 6) + 32;

        int u = transformMatrix[0][0]*xStart+transformMatrix[1][0]*yStart+transformMatrix[2][0];
        int v = transformMatrix[0][1]*xStart+transformMatrix[1][1]*yStart+transformMatrix[2][1];

        int xDuInc = transformMatrix[0][0] << 6;
        int xDvInc = transformMatrix[0][1] << 6;
        int yDuInc = transformMatrix[1][0] << 6;
        int yDvInc = transformMatrix[1][1] << 6;

        int trnBufW = mTrnBufferSize;
        int[] trnBuff = mTrnBuffer;

        for(int y = yStart; y != yEnd; y += 64)   //Map each destination pixel in the transform buffer back to source coordinates
        {
            int tbIndex = (y >> 6)*trnBufW+(xStart >> 6);
            int rowU = u;
            int rowV = v;
            for(int x = xStart; x != xEnd; x += 64)
            {
                // The unsigned shift turns negative coordinates into huge values, so the single ru
                // < sw and rv < sh test also rejects positions left of or above the source.
                int ru = rowU >>> 16;
                int rv = rowV >>> 16;

                if(ru < sw && rv < sh)
                {
                    int srcCol = src[ru+rv*sw];

                    int alpha = (srcCol&0xFF000000);

                    if(alpha == 0xFF000000)        //Fast check for completely opaque pixel
                        trnBuff[tbIndex] = srcCol;
                    else if(alpha != 0)            //Fast check for transparent pixel, otherwise compose
                    {
                        // Partly transparent source: blend over whatever an earlier blit left in
                        // this buffer pixel.
                        int dstCol = trnBuff[tbIndex];

                        if((dstCol&0xFF000000) == 0)    //Fast check if destination is transparent
                            trnBuff[tbIndex] = srcCol;
                        else
                        {
                            alpha >>>= 24;    //Max value 255
                            int beta = (255-alpha);

                            //Blend alpha and each colour channel
                            int dstPix = ((dstCol&0xFF000000) >>> 24)*(255-alpha);
                            int pix = (dstPix >> 8)+alpha;

                            pix <<= 24;
                            pix |= ((((srcCol&0x00FF0000) >> 16)*alpha+((dstCol&0x00FF0000) >> 16)*beta) >> 8) << 16;
                            pix |= ((((srcCol&0x0000FF00) >> 8)*alpha+((dstCol&0x0000FF00) >> 8)*beta) >> 8) << 8;
                            pix |= (((srcCol&0x000000FF)*alpha+(dstCol&0x000000FF)*beta) >> 8);

                            trnBuff[tbIndex] = pix;
                        }
                    }
                }
                rowU += xDuInc;
                rowV += xDvInc;
                tbIndex++;
            }
            u += yDuInc;
            v += yDvInc;
        }
    }

    private void checkImage(int type)
    {
        if(type != RM.RES_TYPE_IMAGE && type != RM.RES_TYPE_INTS)
            Debug.log("Only images and int[] are supported by this graphics!", Debug.LOGLEVEL_WARNINGS);
    }

    /**
     * Writes zero (fully transparent) to the given buffer-space area, so later blits there take
     * the transparent-destination fast path.
     */
    private void clearTransformBuffer(int x, int y, int w, int h)
    {
        int trnBufW = mTrnBufferSize;
        int[] trnBuff = mTrnBuffer;

        for(int j = x+w, v = y+h; y<v ; y++)
        {
            int index = y*trnBufW+x;

            for(int i = x; i<j ; i++)
                trnBuff[index++] = 0;
        }
    }

    /**
     * Draws the dirty area from its matching offset in the buffer, using the buffer width as the
     * scanline stride, then clears only that area and empties the dirty rectangle so the buffer
     * can be moved again.
     */
    private void flushTransformBuffer()
    {
        if(mTrnBufferSize > 0)
        {
            if(!mTrnBufDirty.isEmpty())
            {
                int x = mTrnBufDirty.left;
                int y = mTrnBufDirty.top;

                int bx = x-mTrnBufClip.left;
                int by = y-mTrnBufClip.top;

                int w = mTrnBufDirty.getWidth();
                int h = mTrnBufDirty.getHeight();
                int bw = mTrnBufferSize;

                MIDP20Proxy.drawImage(getGraphics(), mTrnBuffer, x, y, bx, by, w, h, bw, true);

                clearTransformBuffer(bx, by, w, h);
                mTrnBufDirty.setEmpty();
            }
        }
    }

    private void initTransformBuffer()
    {
        mTrnBufDirty = new Rect();
        mTrnBufClip = new Rect();
        mTrnSrcRect = new Rect();
        mTrnDstRect = new Rect();

        GCanvas canvas = GCanvas.getGCanvasInstance();

        // Half the larger screen side; for a 240x320 screen the buffer is 160x160, which is 25600
        // ints.
        mTrnBufferSize = Math.max(canvas.getScreenWidth(), canvas.getScreenHeight()) >> 1;
        mTrnBufClip.set(0, 0, mTrnBufferSize, mTrnBufferSize);
        mTrnBuffer = new int[mTrnBufferSize*mTrnBufferSize];
    }

    /**
     * Centres the buffer over r, but only while nothing is pending, because moving it with dirty
     * pixels would send them to the wrong screen position. For example, bw=160 and a 40-wide
     * rectangle at left 100 gives x = 100 - 60 = 40.
     */
    private void matchBufferPos(Rect r)
    {
        if(mTrnBufDirty.isEmpty())
        {
            int bw = mTrnBufClip.getWidth();
            int bh = mTrnBufClip.getHeight();

            int x = r.left-((bw-r.getWidth()) >> 1);
            int y = r.top-((bh-r.getHeight()) >> 1);

            mTrnBufClip.set(x, y, bw, bh);
        }
    }

    /**
     * Centre-based form: a square of the given size around x, y.
     */
    private boolean prepareBlit(int x, int y, int size)
    {
        int halfSize = size >> 1;
        return prepareBlit(x-halfSize, y-halfSize, size, size);
    }

    /**
     * Returns false when the rectangle misses the current clip, so the caller skips the blit.
     * Otherwise the buffer is flushed and recentred if the rectangle does not fit, and the dirty
     * area grows by the part that lies inside the buffer. A rectangle larger than the buffer still
     * fails the contains test after recentring, so only its overlap is kept.
     */
    private boolean prepareBlit(int x, int y, int w, int h)
    {
        mTrnSrcRect.left = x;
        mTrnSrcRect.top = y;
        mTrnSrcRect.right = x+w;
        mTrnSrcRect.bottom = y+h;

        boolean blit = false;

        if(mClip.intersects(mTrnSrcRect))
        {
            matchBufferPos(mTrnSrcRect);

            if(!mTrnBufClip.contains(mTrnSrcRect))
            {
                flushTransformBuffer();
                matchBufferPos(mTrnSrcRect);
            }

            mTrnBufDirty.unionRect(mTrnSrcRect);
            mTrnBufDirty.intersect(mTrnBufClip);

            blit = true;
        }

        return blit;
    }

    /**
     * lcdui images get a new MIDP20Graphics wrapping the image's own Graphics, and int[] resources
     * get an IntGraphics over the same array.
     */
    @Override
    protected ITBGraphics allocateImageGraphics(int resID)
    {
        ITBGraphics g;

        if(RM.getType(resID) == RM.RES_TYPE_IMAGE)
        {
            g = new MIDP20Graphics();
            g.setGraphics(RM.getImage(resID).getGraphics());
        }
        else if(RM.getType(resID) == RM.RES_TYPE_INTS)
        {
            g = new IntGraphics(RM.getWidth(resID), RM.getHeight(resID), RM.getInts(resID));
        }
        else
            throw new IllegalArgumentException("Unsupported type for allocateImageGraphics()!");

        return g;
    }

    @Override
    public int createImage(int id, int type, int width, int height)
    {
        int resID;

        // A new int[] image starts as all zeros, which is fully transparent. An id of -1 registers
        // a new resource, and any other id replaces that resource in place.
        if(type == RM.RES_TYPE_INTS)
        {
            int[] buf = new int[width*height];

            if(id == -1)
                resID = RM.addResource(buf, type, width, height);
            else
            {
                resID = id;
                RM.setResource(buf, resID, type, width, height);

                // Cached graphics are indexed from the first resource after the Res.RESOURCE_COUNT
                // static ones; clearing the entry makes the next request build one over the new
                // array.
                sImageGraphics[resID-Res.RESOURCE_COUNT] = null;   //Invalidate cached graphics instance
            }
        }
        else if(type == RM.RES_TYPE_IMAGE)
            resID = super.createImage(id, type, width, height);
        else
        {
            Debug.log("MIDP20Graphics can only create lcdui or int[] images!", Debug.LOGLEVEL_ERROR);
            resID = -1;
        }

        return resID;
    }

    @Override
    public void drawImageAligned(int image, int x, int y, int anchor)
    {
        final int type = RM.getType(image);
        checkImage(type);
        checkAlignmentImage(anchor);

        // The proxy draws from the top-left corner, so the anchor is applied by hand. For example,
        // w=40 with HCENTER and x=100 draws at x=80.
        if(type == RM.RES_TYPE_INTS)
        {
            final int w = RM.getWidth(image);
            final int h = RM.getHeight(image);

            if((anchor&Graphics.HCENTER) != 0)
                x -= (w >> 1);
            else if((anchor&Graphics.RIGHT) != 0)
                x -= w;

            if((anchor&Graphics.VCENTER) != 0)
                y -= (h >> 1);
            else if((anchor&Graphics.BOTTOM) != 0)
                y -= h;

            MIDP20Proxy.drawImage(mG, RM.getInts(image), x, y, 0, 0, w, h, w, true);
        }
        else
        {
            checkAlignmentImage(anchor);
            mG.drawImage(RM.getImage(image), x, y, anchor);
        }
    }

    @Override
    public void drawImageAlignedRotated(int image, int x, int y, int anchor, int angle)
    {
        {
            if(mTrnBufferSize == 0)
                initTransformBuffer();

            if(RM.getType(image) != RM.RES_TYPE_INTS)
                Debug.log("Unsupported image type for drawImageAlignedRotated. Only int[] accepted.");

            checkAlignmentImage(anchor);

            // Point.getLocal is paired with freeLocal once cos and sin are copied out; both are
            // scaled by 1024, matching the >> 10 used below.
            Point fp = Point.getLocal();
            FM.sincos(angle, fp);
            int cos = fp.x;
            int sin = fp.y;

            Point.freeLocal(fp);

            int w = RM.getWidth(image);
            int h = RM.getHeight(image);

            // The rotated image fits in a square of its diagonal. This stays within int only while
            // the diagonal is at most 1448.
            int size = ((w*w + h*h) << 10);
            size = FM.sqrt(size)+1024;
            size >>= 10;

            int dx = 0;
            int dy = 0;

            // dx and dy are the offset from the anchor point to the image centre; horizontal and
            // vertical centre anchors leave it zero.
            if((anchor&Graphics.LEFT) != 0)
                dx += (w >> 1);
            else if((anchor&Graphics.RIGHT) != 0)
                dx -= (w >> 1);

            if((anchor&Graphics.TOP) != 0)
                dy += (h >> 1);
            else if((anchor&Graphics.BOTTOM) != 0)
                dy -= (h >> 1);

            // Rotating the offset keeps the anchor point fixed on screen while x, y become the
            // rotation centre. For example, LEFT with w=40 at angle 0 moves x right by 20.
            x += ((dx*cos-dy*sin) >> 10);
            y += ((dx*sin+dy*cos) >> 10);

            if(prepareBlit(x, y, size))
                blitRotated(RM.getInts(image), w, h, size, cos, sin, x, y);
        }
    }

    @Override
    public void drawImageRegion(int image, int xDst, int yDst, int xSrc, int ySrc, int w, int h)
    {
        final int type = RM.getType(image);
        checkImage(type);

        if(type == RM.RES_TYPE_INTS)
        {
            // The image width is used as the scanline stride, so the region is read out of the
            // full image rows.
            int imgW = RM.getWidth(image);
            MIDP20Proxy.drawImage(mG, RM.getInts(image), xDst, yDst, xSrc, ySrc, w, h, imgW, true);
        }
        else if(type == RM.RES_TYPE_IMAGE)
        {
            if(xSrc+w > RM.getWidth(image) || ySrc+h > RM.getHeight(image) || xSrc < 0 || ySrc < 0)
                Debug.log("Illegal draw region call!");
            // drawRegion reads the w×h region at xSrc, ySrc and places it at xDst, yDst. Transform
            // 0 is none and anchor 20 is TOP|LEFT, the same roles as in the int[] branch.
            mG.drawRegion(RM.getImage(image), xSrc, ySrc, w, h, 0, xDst, yDst, 20);
        }
        else
            Debug.log("drawImageRegion not supported for type "+type+" for "+getClass().getName());
    }

    @Override
    public void drawImageRegionScaled(int image, int xSrc, int ySrc, int wSrc, int hSrc, int xDst, int yDst, int wDst, int hDst)
    {
        // Logs a warning and draws nothing.
        Debug.log("drawImageRegionScaled() is not supported by this graphics!", Debug.LOGLEVEL_WARNINGS);
    }

    @Override
    public void drawSpriteScaled(int sprite, int x, int y, int frame, int anchor, int scale)
    {
        // Logs a warning and draws nothing.
        Debug.log("drawSpriteScaled() is not supported by this graphics!", Debug.LOGLEVEL_WARNINGS);
    }

    @Override
    public void fillRect(int x, int y, int w, int h)
    {
        super.fillRect(x, y, w, h);
    }

    @Override
    public void flushInternals()
    {
        // Public entry that pushes any pending rotated draws to the screen.
        flushTransformBuffer();
    }
}
