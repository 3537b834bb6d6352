/*
 * Wraps MIDP 2.0 drawing, image and device calls. Both drawImage overloads draw raw ARGB pixels
 * with Graphics.drawRGB after undoing the current translation, clipping the target box to the clip
 * rectangle and moving the start offset into the pixel array to match, so only the visible part is
 * passed. Exceptions from drawRGB are swallowed. Each overload borrows a Rect from Rect.getLocal
 * and returns it with freeLocal. platformRequest opens a URL through an Android view intent on
 * Tinlet.androidActivity.
 */
package core.proxies.midp20;

import android.content.Intent;
import android.net.Uri;

import core.Rect;
import core.Tinlet;

import debug.Debug;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class MIDP20Proxy {
    public static final Image createImage(int[] rgb, int width, int height, boolean processAlpha) {
        return Image.createRGBImage(rgb, width, height, processAlpha);
    }

    /**
     * The source rectangle starts at (x_src, y_src) inside rgb, with rows stride apart. The
     * translation is removed so the clip values and the destination share absolute coordinates.
     */
    public static final void drawImage(Graphics g, int[] rgb, int dst_x, int dst_y, int x_src, int y_src, int width, int height, int stride, boolean processAlpha) {
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        g.translate(-translateX, -translateY);
        dst_x += translateX;
        dst_y += translateY;
        Rect clip = Rect.getLocal();
        clip.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        clip.intersect(dst_x, dst_y, width, height);
        if (!clip.isEmpty()) {
            int x0 = clip.left;
            int y0 = clip.top;
            width = clip.right - x0;
            height = clip.bottom - y0;
            // The offset skips the rows and columns cut off by the clip. With stride 100,
            // destination (10,10), source (0,0) and clip top-left (15,12), the offset is 5 + 2*100
            // = 205.
            int offset = x_src + x0 - dst_x + ((y_src + y0 - dst_y) * stride);
            try { g.drawRGB(rgb, offset, stride, x0, y0, width, height, processAlpha); }
            catch (Exception e) {}
        }
        Rect.freeLocal(clip);
        // Restores the translation so the caller's Graphics state is unchanged.
        g.translate(translateX, translateY);
    }

    /**
     * The anchor shifts the top-left corner before translation: RIGHT subtracts width, BOTTOM
     * subtracts height, and the centre flags subtract half of each. Anchor 0 leaves the point as
     * the top-left, and pixels start at index 0 of rgb.
     */
    public static final void drawImage(Graphics g, int[] rgb, int x, int y, int width, int height, int stride, boolean processAlpha, int anchor) {
        if (anchor != 0) {
            if ((anchor & Graphics.RIGHT) != 0) { x -= width; }
            if ((anchor & Graphics.BOTTOM) != 0) { y -= height; }
            if ((anchor & Graphics.HCENTER) != 0) { x -= width >> 1; }
            if ((anchor & Graphics.VCENTER) != 0) { y -= height >> 1; }
        }
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        g.translate(-translateX, -translateY);
        x += translateX;
        y += translateY;
        Rect clip = Rect.getLocal();
        clip.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        clip.intersect(x, y, width, height);
        if (!clip.isEmpty()) {
            int x0 = clip.left;
            int y0 = clip.top;
            int clipWidth = clip.getWidth();
            int clipHeight = clip.getHeight();
            // The offset works as in the other overload but without a source origin; clip top-left
            // (3,2) inside a box at (0,0) with stride 50 gives 3 + 2*50 = 103.
            int offset = x0 - x + ((y0 - y) * stride);
            try { g.drawRGB(rgb, offset, stride, x0, y0, clipWidth, clipHeight, processAlpha); }
            catch (Exception e) {}
        }
        Rect.freeLocal(clip);
        g.translate(translateX, translateY);
    }

    /**
     * Orientations 2, 3 and 4 rotate by 90, 180 and 270 degrees, and any other value draws
     * unrotated at the origin.
     */
    public static final void drawRotated(Graphics g, Image img, int orientation) {
        int rot = 0;
        switch (orientation) {
            case 2:
                rot = Sprite.TRANS_ROT90;
                break;
            case 3:
                rot = Sprite.TRANS_ROT180;
                break;
            case 4:
                rot = Sprite.TRANS_ROT270;
                break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), rot, 0, 0, (Graphics.TOP | Graphics.LEFT));
    }

    /**
     * The canvas must be a GameCanvas, or the cast throws ClassCastException.
     */
    public static final void flushCanvas(Canvas c) {
        ((GameCanvas) c).flushGraphics();
    }

    /**
     * Writes width by height pixels into scanlines starting at row dstY, column dstX of a buffer
     * scanlength wide; scanlength 64 with destination (2,3) starts at index 194.
     */
    public static final void getRegion(Image img, int scanlength, int dstX, int dstY, int x, int y, int width, int height, int[] scanlines) {
        img.getRGB(scanlines, dstY * scanlength + dstX, scanlength, x, y, width, height);
    }

    public static final void getRegion(Image img, int scanlength, int dstX, int dstY, Rect rect, int[] scanlines) {
        getRegion(img, scanlength, dstX, dstY, rect.left, rect.top, rect.getWidth(), rect.getHeight(), scanlines);
    }

    /**
     * Returns true even when starting the intent fails, since the Throwable is only logged.
     */
    public static final boolean platformRequest(MIDlet midlet, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Tinlet.androidActivity.startActivity(intent);
        } catch (Throwable e) {
            Debug.log(e);
        }
        return true;
    }

    public static final void setFullscreenMode(Canvas canvas, boolean fullscreen) {
        canvas.setFullScreenMode(fullscreen);
    }

    public static final void vibrate(Tinlet midlet, int duration) {
        Display.getDisplay(midlet).vibrate(duration);
    }
}
