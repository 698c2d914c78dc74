/*
 * Shows a white rounded box of wrapped text with a four-frame tail icon whose place and frame
 * follow anchor. positionAt stores the origin bounds and places the tail, setText lays out the
 * text, shows the bubble and restarts a countdown of four, and paint draws box, tail and the
 * visible lines. Animated bubbles own an EventTimer aimed at this bubble, and each onCommand call
 * takes one tick off until the bubble hides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text bubble with an anchor icon; when animated it hides itself after a
 * timed countdown.
 */
public final class SpeechBubble extends TextArea implements GameConstants {
	/**
	 * Extra vertical shift of the tail for anchors 1 and 2 in positionAt.
	 */
	public int yOffset = 0;

	/**
	 * Values 0 to 3 choose the layout case and the drawn icon frame; any other value gets the
	 * default tail offsets and no text adjustment.
	 */
	public byte anchor;
	public Rect tailRect, anchorRect, originRect;
	public boolean animated;

	public int timerId;
	public EventTimer ticker;
	public int remainingTicks;

	public SpeechBubble(Form2 parent, BitmapFont font, boolean animated) {
		super(parent);
		this.style.backgroundColor = 0xffffffff;
		this.style.foregroundColor = 0xff000000;
		this.style.selectedColor = this.style.foregroundColor;
		this.style.highlightColor = this.style.backgroundColor;
		this.style.textFlags = (3 << 16) | 4;
		this.visible = false;
		this.style.font = font;
		// This writes to the font object passed in, so every widget sharing that font gets a line
		// gap of -1.
		this.style.font.lineGap = -1;
		this.centered = false;

		this.margin = 2;
		this.anchorRect = new Rect();
		this.originRect = new Rect();
		this.tailRect = new Rect();

		this.animated = animated;

		this.remainingTicks = 0;

		if (this.animated) {// init countdown timer
			// Ids come from a counter in GameMain; once it passes 0x146a it drops back to 0x1451,
			// so later bubbles reuse that range.
			this.timerId = GameMain.timerIdCounter++;
			if (GameMain.timerIdCounter > 0x146a)
				GameMain.timerIdCounter = 0x1451;
			
			this.ticker = EventTimer.getTimer(this.timerId);
			this.ticker.target = this;
		}
	}

	public final void positionAt(Rect bounds, SpriteSheet icon, byte anchor) {
		if (icon != null) {
			this.icon = icon;
		}

		// A null bounds keeps the earlier origin and bounds, so only icon and anchor change.
		if (bounds != null) {
			this.originRect.copyFrom(bounds);
			super.setBounds(bounds);
		}

		// The icon holds four stacked frames, and paint picks the frame by anchor. anchorRect must
		// already be set by layoutText, because tailRect starts from it.
		this.icon.setFrameCount(4);
		this.anchor = anchor;
		this.tailRect.left = this.anchorRect.left;
		this.tailRect.top = this.anchorRect.top;
		this.tailRect.width = this.icon.frameWidth;
		this.tailRect.height = this.icon.frameHeight;

		switch (this.anchor) {
			case 1:
				tailRect.left -= 9;
				// With bounds height 40 and tail height 10 this adds yOffset + 20 - 5, centring
				// the tail on the box.
				tailRect.top += this.yOffset + (this.bounds.height >> 1) - (this.tailRect.height >> 1);
				break;
			case 2:
				tailRect.left += this.bounds.width;
				tailRect.top += this.yOffset + (this.bounds.height >> 1) - (this.tailRect.height >> 1);
				break;
			case 3:
				this.tailRect.left += this.bounds.width;
				this.tailRect.left -= 4;
				this.tailRect.top += this.anchorRect.height - this.tailRect.height;
				break;
			default:
				this.tailRect.left += 32;
				this.tailRect.top += 30;
		}
	}

	public final void setText(String text) {
		this.text = text;
		layoutText();
		this.visible = true;
		// A new text before the countdown ends restarts it at 4 after cancelling the ticker.
		this.remainingTicks = 4;
		stopTicker();
		startTicker();
	}

	private void wrapText() {
		// margin acts as an inset of 2 on every side.
		this.textBounds.left = this.bounds.left + this.margin;
		this.textBounds.top = this.bounds.top + this.margin;
		this.textBounds.width = this.bounds.width - (this.margin << 1);
		this.textBounds.height = this.bounds.height - (this.margin << 1);

		this.lines = TextRenderer.wrapLines(this.text, this.style.font,
				this.textBounds.width, this.style.textFlags);
		// The length of lines[0] is taken as the line count, and visibleLines is clamped so it
		// never exceeds it.
		this.lineCount = this.lines[0].length;
		if (this.visibleLines > this.lineCount)
			this.visibleLines = this.lineCount;
	}

	public final void layoutText() {
		// Starting from originRect each time stops repeated layouts from widening the box again
		// and again.
		this.bounds.copyFrom(this.originRect);
		this.lineSpacing = this.style.font.lineGap;
		this.visibleLines = linesPerPage();
		wrapText();

		// Only one widening by 30 is tried, so text can still overflow; anchor 2 also moves left
		// by 30, keeping its right edge, where its tail sits, in place.
		if (this.lineCount > this.visibleLines) {// widen when the text overflows
			bounds.width += 30;
			if (this.anchor == 2)
				bounds.left -= 30;
			wrapText();
		}

		this.anchorRect.copyFrom(this.bounds);
		// With 3 lines, ascent 8 and lineSpacing -1 this is 21.
		int textHeight = this.visibleLines * (this.style.font.ascent + this.lineSpacing);
		// Anchors 0 and 3 bottom-align the text and 1 and 2 centre it, e.g. height 36 and
		// textHeight 21 move it down by 18 - 10 = 8; tailRect.height here comes from the last
		// positionAt.
		switch (this.anchor) {
			case 0:
				this.textBounds.top = this.textBounds.top + this.textBounds.height - textHeight;
				this.textBounds.height = textHeight;
				this.anchorRect.top = this.textBounds.top - 2;
				this.anchorRect.height = this.textBounds.height + 4;
				this.tailRect.top = this.anchorRect.top + this.anchorRect.height;
				break;
			case 1:
			case 2:
				if (textHeight < this.textBounds.height) {
					int i = (this.textBounds.height >> 1) - (textHeight >> 1);
					this.textBounds.top += i;
					this.textBounds.height = textHeight;
				}
				this.anchorRect.top = this.textBounds.top - 2;
				this.anchorRect.height = this.textBounds.height + 4;
				this.tailRect.top = this.textBounds.top
						+ (this.textBounds.height - this.tailRect.height) / 2;
				break;
			case 3:
				this.textBounds.top = this.textBounds.top + this.textBounds.height - textHeight;
				this.textBounds.height = textHeight;
				this.anchorRect.top = this.textBounds.top - 2;
				this.anchorRect.height = this.textBounds.height + 4;
				this.tailRect.top = this.anchorRect.top + this.anchorRect.height
						- this.tailRect.height + 3;
				break;
		}
	}

	public final void paint(Graphics g) {
		if (this.visible) {
			// left and top lie one pixel outside anchorRect, so the outline frames the white fill
			// with each corner cut back by two pixels.
			int right = this.anchorRect.left + this.anchorRect.width;
			int left = this.anchorRect.left - 1;
			int bottom = this.anchorRect.top + this.anchorRect.height;
			int top = this.anchorRect.top - 1;
			g.setColor(-1);
			g.fillRect(left + 1, top + 1, this.anchorRect.width,
					this.anchorRect.height);
			// Frame outline
			g.setColor(0xff000000);
			g.drawLine(left + 2, top, right - 2, top);
			g.drawLine(left + 2, bottom, right - 2, bottom);
			g.drawLine(left, top + 2, left, bottom - 2);
			g.drawLine(right, top + 2, right, bottom - 2);
			// Rounded corners
			g.setColor(0xff1c1c1c);
			g.drawLine(left, top + 1, left + 1, top);
			g.drawLine(left, bottom - 1, left + 1, bottom);
			g.drawLine(right, top + 1, right - 1, top);
			g.drawLine(right, bottom - 1, right - 1, bottom);
			// Inner corner pixels
			g.setColor(0xff040404);
			g.drawLine(left + 1, top + 1, left + 1, top + 1);
			g.drawLine(left + 1, bottom - 1, left + 1, bottom - 1);
			g.drawLine(right - 1, top + 1, right - 1, top + 1);
			g.drawLine(right - 1, bottom - 1, right - 1, bottom - 1);

			this.icon.drawFrame(g, this.anchor, this.tailRect.left, this.tailRect.top);

			if (this.text != null) {
				g.setColor(this.style.foregroundColor);
				TextRenderer.drawWrapped(g, this.style.font, this.text, this.lines, this.scrollTop,
						this.scrollTop + this.visibleLines, this.textBounds.left, this.textBounds.top,
						this.textBounds.width, this.style.textFlags);
			}
		}
	}

	public final void onCommand(int cid) {
		countDown();
	}

	public final void countDown() {
		// Does nothing at 0; only animated bubbles request a repaint on hiding, and the ticker is
		// not cancelled here.
		if (remainingTicks > 0) {
			remainingTicks--;
			if (remainingTicks <= 0) {
				this.visible = false;
				if (this.animated)
					invalidate();
			}
		}
	}

	private void stopTicker() {
		// Non-animated bubbles never create a ticker, so both helpers test animated first.
		if (this.animated)
			ticker.cancel();
	}

	private void startTicker() {
		if (this.animated) {
			ticker.schedule(1000L, true);
		}
	}

}
