/*
 * A 240 by 320 screen form with drawing helpers that each do nothing while g is null; g is a
 * public field set from outside and cleared by releaseGraphics, and onShow picks up the app
 * instance and the network queue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GraphicsScreen
		extends Form2 {

	public Graphics g;
	public GameMain app;
	public NetworkQueue networkQueue;

	public GraphicsScreen() {
		super(null);
	}

	public void onShow() {
		super.onShow();
		this.app = GameMain.instance2;
		icon = null;
		setBounds(0, 0, 240, 320);
		networkQueue = GameMain.getNetworkQueue();
	}

	public final void releaseGraphics() {
		g = null;
	}

	public final void fillRectColor(int x, int y, int w, int h, int c) {
		if (g == null) {
			return;
		}

		g.setColor(c);
		g.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h, int c) {
		if (g == null) {
			return;
		}

		g.setColor(c);
		// Graphics.drawRect covers width plus one pixel, so w - 1 keeps the outline inside w by h:
		// x=0, w=10 spans pixels 0 to 9.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public final void drawImage(SpriteSheet i, int frame, int x, int y) {
		if (g == null) {
			return;
		}

		i.drawFrame(g, frame, x, y);
	}

	public final void drawText(String text,
			int x,
			int y,
			BitmapFont f,
			int mode,
			int backColor) {
		
		if (g == null) {
			return;
		}

		TextDrawer.drawText(g,text,x,y,f,mode,backColor);
	}

	public final void drawStyledText(String text, Rect r,
			BitmapFont font,
			int align,
			int backColor) {

		if (g == null) {
			return;
		}

		TextDrawer.drawText(g, text, r, font, align, backColor);
	}

	public final void drawArrow(int x, int y, int direction, int color) {
		if (g == null) {
			return;
		}

		Widget.drawArrow(g, x, y, direction, color);
	}

	public final void drawLine(int x0, int y0, int x1, int y1, int color) {
		if (g == null) {
			return;
		}

		g.setColor(color);
		g.drawLine(x0, y0, x1, y1);
	}
}
