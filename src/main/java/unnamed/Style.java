/*
 * Holds one component's drawing settings: font, colours, flags and visibility, with defaults and a
 * whole-style copy.
 */
package unnamed;

public final class Style {

	public BitmapFont screen;
	public int foreground;
	public int background;
	public int highlight;
	public int padding;
	public int selected;
	public int flags;
	public boolean visible;


	public Style() {
		// The default font comes from the canvas instance, so a GameCanvasBase must be constructed
		// before any Style.
		this.screen = GameCanvasBase.getInstance().defaultFont;
		this.foreground = -65281;
		this.highlight = -65281;
		this.selected = -1;
		this.background = -16777216;
		this.flags = 0;
		this.visible = true;
	}

	/**
	 * Copies all eight fields; the font is shared by reference.
	 */
	public final void copyFrom(Style style) {
		this.screen = style.screen;
		this.foreground = style.foreground;
		this.background = style.background;
		this.highlight = style.highlight;
		this.padding = style.padding;
		this.selected = style.selected;
		this.flags = style.flags;
		this.visible = style.visible;
	}
}
