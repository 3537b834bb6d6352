package render3d.opengles_android;

import core.graphics.MIDP20Graphics;

/**
 * Stand-in for the 2D graphics of the OpenGL ES renderer, which RendererGLESAndroid.getGraphics
 * hands to the game. It draws like MIDP20Graphics, and adds the scaled sprites the HUD draws with
 * (touch buttons, trick icons), drawn at their own size as MIDP cannot scale.
 */
public class GraphicsGLESAndroid extends MIDP20Graphics {
	public void drawSpriteScaled(int spriteId, int x, int y, int frame, int anchor, int scale) {
		drawSpriteAligned(spriteId, x, y, frame, anchor);
	}
}
