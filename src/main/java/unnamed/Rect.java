/*
 * Mutable rectangle of left, top, width and height that widgets copy, fill and log.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect {
	public int left, top, width, height;

	public Rect() {}

	public Rect(int x, int y, int w, int h) {
		this.setBounds(x, y, w, h);
	}

	private void setBounds(int x, int y, int w, int h) {
		this.left = x;
		this.top = y;
		this.width = w;
		this.height = h;
	}

	public final void copyFrom(Rect other) {
		this.left = other.left;
		this.top = other.top;
		this.width = other.width;
		this.height = other.height;
	}

	/**
	 * Returns a new instance, so later changes to either rectangle leave the other alone.
	 */
	public final Rect copy() {
		Rect rect = new Rect();
		rect.copyFrom(this);
		return rect;
	}

	/**
	 * Fills with whatever colour g currently holds.
	 */
	public final void fill(Graphics g) {
		g.fillRect(left, top, width, height);
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("x= ").append(left).append(" y= ").append(top);
		sb.append(" w= ").append(width).append(" h= ").append(height);
		return sb.toString();
	}
}
