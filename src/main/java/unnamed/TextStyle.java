/*
 * Bundles the font, colours, text flags and transparency that widgets use to draw text.
 */
package unnamed;

public final class TextStyle {
	public BitmapFont font;
	public int backgroundColor, foregroundColor, highlightColor, selectedColor,
		disabledColor,
		textFlags;
	public boolean transparent;

	/**
	 * Takes its font from the GameCanvasBase singleton, so that must exist before any style is built.
	 */
	public TextStyle() {
		this.font = GameCanvasBase.getInstance().defaultFont;
		this.transparent = true;
		this.disabledColor = -1;
		// selectedColor keeps its default 0, and highlight and background start equal.
		this.textFlags = 0;
		this.foregroundColor = 0xff000000;
		this.highlightColor = 0xffff00ff;
		this.backgroundColor = 0xffff00ff;
	}

	/**
	 * Copies every field; the font is shared by reference, not duplicated.
	 */
	public final void copyFrom(TextStyle other) {
		this.font = other.font;
		this.backgroundColor = other.backgroundColor;
		this.foregroundColor = other.foregroundColor;
		this.highlightColor = other.highlightColor;
		this.selectedColor = other.selectedColor;
		this.disabledColor = other.disabledColor;
		this.textFlags = other.textFlags;
		this.transparent = other.transparent;
	}
}
