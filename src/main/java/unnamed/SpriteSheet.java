package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet wrapper; owns drawRegion-based frame drawing.
 */
public final class SpriteSheet {
	public Image image = null;
	public int frameWidth = 0, frameHeight = 0, frameCount = 0;
	public Rect bounds = new Rect();
	public int currentFrame = 0;

	public final void setImage(Image image) {
		this.image = image;
		setFrameCount(1);
	}

	public final void setImageWithFrames(Image image, int frameCount) {
		this.image = image;
		this.frameCount = frameCount;
		this.frameWidth = this.image.getWidth();
		// Frames are stacked vertically. The height is split by integer division, so any leftover
		// rows are never drawn, and a frameCount of 0 throws.
		this.frameHeight = this.image.getHeight() / this.frameCount;
	}

	/**
	 * Needs image to be set already, because it reads the image size.
	 */
	public final void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
		this.frameWidth = this.image.getWidth();
		this.frameHeight = this.image.getHeight() / this.frameCount;
	}

	/**
	 * frame is the frame index counted from the top. Nothing is drawn while image is null.
	 */
	public final void drawFrame(Graphics g, int frame, int px, int py) {
		if (this.image != null) {
			g.drawRegion(this.image, 0, frame * this.frameHeight,
					this.frameWidth, this.frameHeight, 0, px, py,
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
