package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Component implements Listener {

	public GameMidlet game = GameMidlet.instance2;
	public int savedX, savedY;
	public boolean restoreCursor;

	public TextPanel(BaseScreen screen, boolean restoreCursor) {
		super(screen);
		// Changes line spacing on the shared font object, which affects every user of that font.
		this.style.screen = (this.game.fonts[1]);
		this.style.screen.lineSpace = -1;
		this.style.background = (-15839);
		this.style.foreground = (-11989753);
		// Padding takes the background colour, so padded areas blend with it.
		this.style.padding = this.style.background;
		this.style.highlight = (this.style.foreground);
		this.style.visible = false;
		this.gap = 0;
		this.style.flags = (3 << 16);
		this.lineHeight = 5;
		this.margin = 3;
		this.bounds.x = 0;
		this.bounds.y = 0;
		this.bounds.width = 176;
		this.bounds.height = 208;
		this.autoWrap = false;
		this.restoreCursor = restoreCursor;
	}

	public final void setText(String s) {
		// Recalculate text area
		bounds.y = 0;
		bounds.height = 208;
		super.setText(s);
		// Shrinks the panel to the laid-out text plus margins, for example 40 pixels of text with
		// margin 3 gives height 48.
		bounds.y = textBounds.y - margin;
		bounds.height = textBounds.height + (margin * 2) + 2;
		focused = true;
	}

	public final void paintText(Graphics g) {
		if (focused) {
			// Draw the background in letterbox area
			GameMidlet.drawLetterbox(g);
			// Draw background so text doesn't 
			// render without one
			paintBackground(g);
			// Draw the text but skip the rest of
			// the call if there's only a background
			if (text == null || text == "") return;
			g.setColor(this.style.background);
			TextRenderer.drawWrapped(g, this.style.screen,
					text, scrollY, top, (top + contentHeight),
					textBounds.x, textBounds.y, textBounds.width,
					style.flags);
		}
	}

	public final void setFocus(boolean state, int x, int y) {
		this.focused = state;
		// Save the soft keys on focus and restore them afterwards
		if (restoreCursor) {
			if (state) {
				this.savedX = SoftKeyBar.getRightIndex();
				this.savedY = SoftKeyBar.getLeftIndex();
				GameMidlet.setSoftKeys(x, y);
			} else {
				GameMidlet.setSoftKeys(this.savedX, savedY);
			}
		}
		// Losing focus always clears the text.
		if (this.focused == false || state == false) {
			this.text = "";
		}
	}
}
