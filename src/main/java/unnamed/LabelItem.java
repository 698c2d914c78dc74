package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelItem extends Widget {

	public String caption;
	public boolean selectable;
	public Command command;
	public boolean captionOnImage;

	public LabelItem(String caption,
			boolean selectable,
			Image image,
			boolean imageOnly) {

		super();

		this.caption = caption;
		this.selectable = selectable;

		if (image != null) {
			this.icon = new SpriteSheet();
			this.icon.setImage(image);
			// captionOnImage is kept only when an image is given; otherwise it stays false.
			this.captionOnImage = imageOnly;
		}
	}

	/**
	 * Draws nothing while a command is set. Without an icon, the bounds are filled in backgroundColor
	 * unless transparent is set; with an icon, the caption is drawn over it only when captionOnImage is
	 * true.
	 */
	public final void paint(Graphics g) {

		if (command != null) {
			return;
		}

		if (icon == null) {
			if (!this.style.transparent) {
				g.setColor(this.style.backgroundColor);
				this.bounds.fill(g);
			}
		} else {
			icon.drawFrame(g, 0, this.bounds.left, this.bounds.top);
			if (!captionOnImage) {
				return;
			}
		}

		TextDrawer.drawText(g,
				caption,
				bounds,
				style.font,
				style.textFlags,
				style.foregroundColor);
	}
}
