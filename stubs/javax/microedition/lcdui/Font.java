package javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Paint;

/**
 * Stand-in for the MIDP 2.0 Font on Android: the system typeface at a medium size. It measures
 * with the same Paint settings that Graphics draws it with.
 */
public class Font {
    private static Font sDefaultFont;

    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBaseline;
    private final int mHeight;

    private Font(float size) {
        mPaint.setTextSize(size);
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        mBaseline = -fm.ascent;
        mHeight = fm.descent - fm.ascent;
    }

    public static Font getDefaultFont() {
        if (sDefaultFont == null) {
            // The size is fixed at 16 density-independent pixels, whereas MIDP leaves the default
            // font's face, style and size to the device.
            sDefaultFont = new Font(16 * Resources.getSystem().getDisplayMetrics().density);
        }
        return sDefaultFont;
    }

    public int charWidth(char ch) {
        return Math.round(mPaint.measureText(String.valueOf(ch)));
    }

    public int charsWidth(char[] ch, int offset, int length) {
        return Math.round(mPaint.measureText(ch, offset, length));
    }

    public int getBaselinePosition() {
        return mBaseline;
    }

    public int getHeight() {
        return mHeight;
    }

    public int stringWidth(String str) {
        return Math.round(mPaint.measureText(str));
    }

    public int substringWidth(String str, int offset, int length) {
        return Math.round(mPaint.measureText(str, offset, offset + length));
    }
}
