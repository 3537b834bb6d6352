package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Stand-in for the MIDP 2.0 Image on Android: a Bitmap, mutable when made with createImage(w, h).
 */
public class Image {
    final Bitmap mBitmap;
    private final boolean mMutable;

    private Image(Bitmap bitmap, boolean mutable) {
        mBitmap = bitmap;
        mMutable = mutable;
    }

    /** A mutable image, all white. */
    public static Image createImage(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return new Image(b, true);
    }

    /** Decodes a PNG (or any format Android reads); throws IllegalArgumentException if it can't. */
    public static Image createImage(byte[] data, int offset, int length) {
        Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
        if (b == null) {
            throw new IllegalArgumentException("undecodable image data");
        }
        return new Image(b, false);
    }

    /** An immutable image of ARGB pixels; without processAlpha every pixel is opaque. */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        int[] pixels = rgb;
        if (!processAlpha) {
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = rgb[i] | 0xFF000000;
            }
        }
        return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), false);
    }

    /** A new Graphics drawing into this image; only mutable images have one. */
    public Graphics getGraphics() {
        if (!mMutable) {
            throw new IllegalStateException("immutable image");
        }
        return new Graphics(mBitmap);
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
        mBitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
    }
}
