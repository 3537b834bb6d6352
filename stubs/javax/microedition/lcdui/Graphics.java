package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Stand-in for the MIDP 2.0 Graphics on Android: draws into a Bitmap through an
 * android.graphics.Canvas. The translation is added to every coordinate here; the clip is kept in
 * absolute coordinates and reported relative to the translation.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    // Per Sprite transform (TRANS_NONE = 0 .. TRANS_MIRROR_ROT90 = 7): the clockwise rotation and
    // whether the region is first mirrored left to right. Transforms 4 to 7 swap width and height.
    private static final int[] TRANSFORM_ROTATION = {0, 180, 0, 180, 270, 90, 270, 90};
    private static final boolean[] TRANSFORM_MIRROR = {false, true, true, false, true, false, false, true};

    private final android.graphics.Canvas mCanvas;
    private final int mSaveCount;
    private final Paint mPaint = new Paint(0);
    private final Paint mTextPaint = new Paint();
    private final Matrix mMatrix = new Matrix();
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();
    private int mTranslateX;
    private int mTranslateY;
    private int mClipX;
    private int mClipY;
    private int mClipWidth;
    private int mClipHeight;
    private int mColor;
    private Font mFont;

    Graphics(Bitmap target) {
        mCanvas = new android.graphics.Canvas(target);
        mSaveCount = mCanvas.save();
        mClipWidth = target.getWidth();
        mClipHeight = target.getHeight();
        setFont(null);
        setColor(0);
    }

    public int getTranslateX() {
        return mTranslateX;
    }

    public int getTranslateY() {
        return mTranslateY;
    }

    public void translate(int x, int y) {
        mTranslateX += x;
        mTranslateY += y;
    }

    public int getClipX() {
        return mClipX - mTranslateX;
    }

    public int getClipY() {
        return mClipY - mTranslateY;
    }

    public int getClipWidth() {
        return mClipWidth;
    }

    public int getClipHeight() {
        return mClipHeight;
    }

    public void setClip(int x, int y, int width, int height) {
        mClipX = x + mTranslateX;
        mClipY = y + mTranslateY;
        mClipWidth = Math.max(width, 0);
        mClipHeight = Math.max(height, 0);
        mCanvas.restoreToCount(mSaveCount);
        mCanvas.save();
        mCanvas.clipRect(mClipX, mClipY, mClipX + mClipWidth, mClipY + mClipHeight);
    }

    public void clipRect(int x, int y, int width, int height) {
        x += mTranslateX;
        y += mTranslateY;
        int left = Math.max(mClipX, x);
        int top = Math.max(mClipY, y);
        int right = Math.min(mClipX + mClipWidth, x + width);
        int bottom = Math.min(mClipY + mClipHeight, y + height);
        setClip(left - mTranslateX, top - mTranslateY, right - left, bottom - top);
    }

    /** Takes 0xRRGGBB; a high byte is ignored, as colours are opaque. */
    public void setColor(int rgb) {
        mColor = 0xFF000000 | rgb;
        mPaint.setColor(mColor);
        mTextPaint.setColor(mColor);
    }

    public Font getFont() {
        return mFont;
    }

    /** Null selects the default font. */
    public void setFont(Font font) {
        mFont = font == null ? Font.getDefaultFont() : font;
        mTextPaint.set(mFont.mPaint);
        mTextPaint.setColor(mColor);
    }

    public void drawString(String str, int x, int y, int anchor) {
        if ((anchor & (HCENTER | RIGHT)) != 0) {
            int w = mFont.stringWidth(str);
            x -= (anchor & RIGHT) != 0 ? w : w / 2;
        }
        // TOP (also when no anchor is given) or BOTTOM is moved to the baseline.
        if ((anchor & BASELINE) == 0) {
            y += mFont.getBaselinePosition() - ((anchor & BOTTOM) != 0 ? mFont.getHeight() : 0);
        }
        mCanvas.drawText(str, x + mTranslateX, y + mTranslateY, mTextPaint);
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        drawString(str.substring(offset, offset + len), x, y, anchor);
    }

    public void drawChar(char character, int x, int y, int anchor) {
        drawString(String.valueOf(character), x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        x = anchorX(x, img.getWidth(), anchor) + mTranslateX;
        y = anchorY(y, img.getHeight(), anchor) + mTranslateY;
        mCanvas.drawBitmap(img.mBitmap, x, y, null);
    }

    /**
     * Draws the region (xSrc, ySrc, width, height) of img turned by one of the eight Sprite
     * transforms, anchored at (xDest, yDest).
     */
    public void drawRegion(Image img, int xSrc, int ySrc, int width, int height, int transform,
            int xDest, int yDest, int anchor) {
        boolean swap = transform >= 4;
        int w = swap ? height : width;
        int h = swap ? width : height;
        float x = anchorX(xDest, w, anchor) + mTranslateX;
        float y = anchorY(yDest, h, anchor) + mTranslateY;
        // Mirror and turn the region about its centre, then move that centre to the centre of the
        // destination.
        mMatrix.setScale(TRANSFORM_MIRROR[transform] ? -1 : 1, 1, width / 2f, height / 2f);
        mMatrix.postRotate(TRANSFORM_ROTATION[transform], width / 2f, height / 2f);
        mMatrix.postTranslate(x + (w - width) / 2f, y + (h - height) / 2f);
        mSrc.set(xSrc, ySrc, xSrc + width, ySrc + height);
        mDst.set(0, 0, width, height);
        mCanvas.save();
        mCanvas.concat(mMatrix);
        mCanvas.drawBitmap(img.mBitmap, mSrc, mDst, null);
        mCanvas.restore();
    }

    /** Draws ARGB pixels, blended by their alpha when processAlpha is set, else opaque. */
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height,
            boolean processAlpha) {
        mCanvas.drawBitmap(rgbData, offset, scanlength, x + mTranslateX, y + mTranslateY, width, height,
                processAlpha, null);
    }

    /** A one pixel line that includes both end points. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        int dx = mTranslateX;
        int dy = mTranslateY;
        mPaint.setStyle(Paint.Style.STROKE);
        mCanvas.drawLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy, mPaint);
        mCanvas.drawPoint(x1 + dx, y1 + dy, mPaint);
        mCanvas.drawPoint(x2 + dx, y2 + dy, mPaint);
    }

    /** The outline covers width + 1 by height + 1 pixels. */
    public void drawRect(int x, int y, int width, int height) {
        if (width >= 0 && height >= 0) {
            float left = x + mTranslateX + 0.5f;
            float top = y + mTranslateY + 0.5f;
            mPaint.setStyle(Paint.Style.STROKE);
            mCanvas.drawRect(left, top, left + width, top + height, mPaint);
        }
    }

    public void fillRect(int x, int y, int width, int height) {
        if (width > 0 && height > 0) {
            x += mTranslateX;
            y += mTranslateY;
            mPaint.setStyle(Paint.Style.FILL);
            mCanvas.drawRect(x, y, x + width, y + height, mPaint);
        }
    }

    private static int anchorX(int x, int width, int anchor) {
        return (anchor & RIGHT) != 0 ? x - width : (anchor & HCENTER) != 0 ? x - width / 2 : x;
    }

    private static int anchorY(int y, int height, int anchor) {
        return (anchor & BOTTOM) != 0 ? y - height : (anchor & VCENTER) != 0 ? y - height / 2 : y;
    }
}
