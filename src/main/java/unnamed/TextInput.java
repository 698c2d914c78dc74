/*
 * Multi-tap text field. Each key press picks a row of keyMap, or of keyMapShort in mode 2, and
 * steps through that row's characters. The candidate character waits in currentChar until commit
 * appends it to text. Pressing another key, pressing 67108864, toggling case or a timer tick
 * commits it: onCommand, given this field's timer id, counts repeatCount down from 2 and commits
 * at zero. paint draws the committed text, then the pending character after it, then an optional
 * underline caret and a hint box listing the row's other characters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInput extends ChildSprite {
	public String text, currentChar, prefix, suffix;
	public TextStyle hintBox;
	public Rect caret;
	/**
	 * cycleIndex is the position in the current row of the next character to show. charCount
	 * counts committed characters. Mode 2 is numeric, and mode 4 lower-cases the first character
	 * of an empty field. maxLength caps committed text.
	 */
	public int id, lengthBeforeDelete, repeatCount, textWidth, cycleIndex, charCount, mode, maxLength, lastKey;
	public boolean disabled, showCursor, showSuffixBox, showHint, masked, upperCase;
	public String maskString = "********************";
	public EventTimer timer;
	/**
	 * Timer ids wrap from 1004 back to 1000, so a sixth field created this way shares an id with
	 * the first.
	 */
	public static int nextId = 1000;
	// Characters cycled through by repeated presses of each key; a zero byte ends a cycle.
	public static final byte[][] keyMap = {{49, 46, 64, 63, 33, 45, 44, 38, 58, 39, 95, 47, 92, 34, 0},
			{97, 98, 99, 50, 0}, {100, 101, 102, 51, 0}, {103, 104, 105, 52, 0}, {106, 107, 108, 53, 0},
			{109, 110, 111, 54, 0}, {112, 113, 114, 115, 55, 0}, {116, 117, 118, 56, 0}, {119, 120, 121, 122, 57, 0},
			{0}, {48, 42, 40, 41, 36, 37, 35, 43, 94, 60, 62, 59, 61, 0}, {32, 0}, {48, 0},
			{42, 40, 41, 36, 37, 35, 43, 94, 60, 62, 59, 61, 0}, {48, 32, 0},
			{32, 42, 40, 41, 36, 37, 35, 43, 94, 60, 62, 59, 61, 0}};
	// Characters per key in numeric mode (mode 2).
	public static final byte[][] keyMapShort = {{49, 0}, {50, 0}, {51, 0}, {52, 0}, {53, 0}, {54, 0}, {55, 0}, {56, 0}, {57, 0},
			{0, 0}, {48, 0}, {32, 0}, {48, 0}, {0, 0}, {48, 0}, {32, 0}};
	// Rows used by the three extra keys; row 9 toggles upper case instead of typing.
	public byte starKeyRow, zeroKeyRow, hashKeyRow;

	public TextInput(final Form2 parent) {
		super(parent);
		this.lengthBeforeDelete = 0;
		this.text = "";
		this.textWidth = 0;
		this.currentChar = "";
		this.prefix = "";
		this.suffix = "";
		this.cycleIndex = 0;
		this.charCount = 0;
		this.disabled = false;
		this.showHint = false;
		this.hintBox = new TextStyle();
		this.caret = new Rect();
		this.maxLength = 0;
		this.upperCase = false;
		this.lastKey = 0;
		this.starKeyRow = 9;
		this.zeroKeyRow = 10;
		this.hashKeyRow = 11;
		this.repeatCount = 0;
		// A timer is made only when EventQueue.isTimed() is false; otherwise timer stays null,
		// which cancelTimer allows for.
		if (!EventQueue.isTimed()) {
			this.id = TextInput.nextId++;
			if (TextInput.nextId > 1004) {
				TextInput.nextId = 1000;
			}
			(this.timer = EventTimer.getTimer(this.id)).target = this;
			this.timer.schedule(500L, true);
		}
	}

	public final void setText(final String text) {
		this.text = text;
		// textWidth must track text because paint places the caret and the pending character at
		// bounds.left plus this width.
		this.textWidth = this.style.font.stringWidthWithFlags(this.text, this.style.textFlags);
	}

	public final void paint(final Graphics graphics) {
		if (!this.visible) {
			return;
		}
		if (this.text.length() > 0) {
			// Masked text draws as many characters of maskString as text holds, and textWidth is
			// recomputed from that masked string.
			if (this.masked) {
				final int length = this.text.length();
				TextDrawer.drawText(graphics, this.maskString.substring(0, length), this.bounds, this.style.font, this.style.textFlags, this.style.foregroundColor, this.style.backgroundColor);
				this.textWidth = this.style.font.stringWidthWithFlags(this.maskString.substring(0, length), this.style.textFlags);
			}
			else {
				TextDrawer.drawText(graphics, this.text, this.bounds, this.style.font, this.style.textFlags, this.style.foregroundColor, this.style.backgroundColor);
			}
		}
		// caret is scratch space. It first marks the point after the committed text, then
		// paintCaret and paintHint each move it, so their order changes where the hint lands.
		this.caret.copyFrom(this.bounds);
		this.caret.left += this.textWidth;
		if (this.currentChar.length() > 0) {
			TextDrawer.drawText(graphics, this.currentChar, this.caret, this.style.font, this.style.textFlags, this.style.selectedColor, this.style.backgroundColor);
		}
		final boolean focused = this.parent != null && this.parent.getActiveChild() == this;
		if (this.showCursor || focused) {
			this.paintCaret(graphics);
		}
		if (this.showSuffixBox || focused) {
			this.paintHint(graphics);
		}
	}

	/**
	 * Draws the hint only while showHint is on, the suffix is non-empty and the pending character
	 * is not a space. With flag 0x2 the box sits above the field, otherwise 2 pixels below the
	 * caret line. With 0x4 it shifts left so the pending character lines up with the caret. A box
	 * running past the right edge is pulled back: with the field spanning 0 to 100, a box at 80
	 * that is 30 wide moves to 70.
	 */
	private void paintHint(final Graphics graphics) {
		if (!this.showHint || this.suffix.length() <= 0 || this.currentChar.equals(" ")) {
			return;
		}
		final int prefixWidth = this.hintBox.font.stringWidthWithFlags(this.prefix, 0);
		final int charWidth = this.hintBox.font.stringWidthWithFlags(this.currentChar, 16777216);
		final int suffixWidth = this.hintBox.font.stringWidthWithFlags(this.suffix, 0);
		this.caret.width = prefixWidth + charWidth + suffixWidth;
		this.caret.height = this.hintBox.font.ascent;
		if ((this.hintBox.textFlags & 0x2) > 0) {
			this.caret.top = this.bounds.top - this.hintBox.font.ascent;
		}
		else {
			this.caret.top += 2;
		}
		if ((this.hintBox.textFlags & 0x4) > 0) {
			this.caret.left -= this.hintBox.font.stringWidthWithFlags(this.prefix, 0);
		}
		if (this.caret.left + this.caret.width >= this.bounds.left + this.bounds.width) {
			this.caret.left += this.bounds.left + this.bounds.width - (this.caret.left + this.caret.width);
		}
		graphics.setColor(this.hintBox.backgroundColor);
		graphics.fillRect(this.caret.left, this.caret.top, this.caret.width, this.caret.height);
		graphics.setColor(this.hintBox.foregroundColor);
		graphics.drawRect(this.caret.left, this.caret.top, this.caret.width, this.caret.height);
		TextDrawer.drawText(graphics, this.prefix, this.caret, this.hintBox.font, 0, this.hintBox.disabledColor, this.hintBox.backgroundColor);
		this.caret.left += prefixWidth;
		TextDrawer.drawText(graphics, this.currentChar, this.caret, this.hintBox.font, 16777216, this.hintBox.selectedColor, this.hintBox.backgroundColor);
		this.caret.left += charWidth;
		TextDrawer.drawText(graphics, this.suffix, this.caret, this.hintBox.font, 0, this.hintBox.disabledColor, this.hintBox.backgroundColor);
	}

	/**
	 * Moves caret.top down by the font descent, then draws a 4-pixel underline there.
	 */
	private void paintCaret(final Graphics graphics) {
		this.caret.top += this.style.font.descent;
		graphics.setColor(this.style.foregroundColor);
		graphics.drawLine(this.caret.left, this.caret.top, this.caret.left + 4, this.caret.top);
	}

	/**
	 * Turning the hint on copies the field style into hintBox, replacing any hint style set
	 * earlier.
	 */
	public final void setHintVisible(final boolean showHint) {
		this.showHint = showHint;
		if (showHint) {
			this.hintBox.copyFrom(this.style);
		}
	}

	/**
	 * Maps a key code to a row. Three codes use starKeyRow, zeroKeyRow and hashKeyRow, and they
	 * commit before toggling case. 16777216 deletes unless softKeyBackEnabled is set; 33554432
	 * always deletes. Example: pressing 1048576 three times shows keyMap[1][0], then [1][1], then
	 * [1][2], leaving cycleIndex 3. A zero entry sends cycleIndex back to 0.
	 */
	public final void onKey(final int keyCode) {
		if (this.disabled) {
			return;
		}
		final byte[] chars = new byte[2];
		byte row = -1;
		if (this.parent != null) {
			this.parent.invalidate();
		}
		switch (keyCode) {
			case 2048: {
				if ((row = this.hashKeyRow) == 9) {
					this.commit();
					this.upperCase = !this.upperCase;
					return;
				}
				break;
			}
			case 4096: {
				if ((row = this.starKeyRow) == 9) {
					this.commit();
					this.upperCase = !this.upperCase;
					return;
				}
				break;
			}
			case 8192: {
				row = 8;
				break;
			}
			case 16384: {
				row = 7;
				break;
			}
			case 32768: {
				row = 6;
				break;
			}
			case 65536: {
				row = 5;
				break;
			}
			case 131072: {
				row = 4;
				break;
			}
			case 262144: {
				row = 3;
				break;
			}
			case 524288: {
				row = 2;
				break;
			}
			case 1048576: {
				row = 1;
				break;
			}
			case 2097152: {
				row = 0;
				break;
			}
			case 4194304: {
				if ((row = this.zeroKeyRow) == 9) {
					this.commit();
					this.upperCase = !this.upperCase;
					return;
				}
				break;
			}
			case 16777216: {
				if (GameCanvasBase.softKeyBackEnabled) {
					return;
				}
			}
			// falls through to delete
			case 33554432: {
				// Delete first drops a pending character and its hint; only when nothing is
				// pending does it remove the last committed character. lengthBeforeDelete keeps
				// the combined length as it was before.
				this.lengthBeforeDelete = this.getTextLength();
				if (this.currentChar.length() > 0) {
					this.currentChar = "";
					this.prefix = "";
					this.suffix = "";
				}
				else {
					if (this.charCount > 0) {
						--this.charCount;
					}
					if (this.text.length() > 0) {
						this.text = this.text.substring(0, this.text.length() - 1);
						this.textWidth = this.style.font.stringWidthWithFlags(this.text, this.style.textFlags);
					}
				}
				this.upperCase = false;
				this.cycleIndex = 0;
				return;
			}
			case 67108864: {
				this.commit();
				return;
			}
			default: {
				break;
			}
		}
		// A new key commits the old pending character. In mode 2 every press commits, so a
		// repeated key types one digit per press. Unmapped keys still commit here before
		// returning.
		if (this.lastKey != keyCode || this.mode == 2) {
			this.commit();
		}
		if (row == -1) {
			return;
		}
		// Once committed text reaches maxLength, new characters are refused, though the commit
		// above has already run.
		if (this.text.length() >= this.maxLength) {
			return;
		}
		this.lastKey = keyCode;
		// Gives the timer two ticks before it commits; every press starts the count again.
		this.repeatCount = 2;
		if (this.mode == 2) {
			if (TextInput.keyMapShort[row][this.cycleIndex] == 0) {
				this.cycleIndex = 0;
			}
			chars[0] = TextInput.keyMapShort[row][this.cycleIndex];
			this.prefix = "";
			this.suffix = "";
		}
		else {
			if (TextInput.keyMap[row][this.cycleIndex] == 0) {
				this.cycleIndex = 0;
			}
			chars[0] = TextInput.keyMap[row][this.cycleIndex];
			final byte[] cycle = TextInput.keyMap[row];
			if (this.showHint) {
				// Hint strings come from the row itself: prefix holds the characters before the
				// pending one and suffix the rest of the row after it.
				this.suffix = new String(cycle, this.cycleIndex + 1, cycle.length - (this.cycleIndex + 1));
				if (this.cycleIndex == 0) {
					this.prefix = "";
				}
				else {
					this.prefix = new String(cycle, 0, this.cycleIndex);
				}
			}
		}
		chars[1] = 0;
		this.currentChar = new String(chars, 0, 1);
		// In mode 4 an empty field also lower-cases, but an active upperCase still wins because
		// the next block upper-cases afterwards.
		if (!this.upperCase || (this.text.length() == 0 && this.mode == 4)) {
			this.currentChar = this.currentChar.toLowerCase();
			this.prefix = this.prefix.toLowerCase();
			this.suffix = this.suffix.toLowerCase();
		}
		if (this.upperCase) {
			this.currentChar = this.currentChar.toUpperCase();
			this.prefix = this.prefix.toUpperCase();
			this.suffix = this.suffix.toUpperCase();
		}
		++this.cycleIndex;
	}

	/**
	 * Resetting upperCase here means a case toggle covers only one character.
	 */
	public final void commit() {
		if (this.currentChar.length() > 0) {
			this.text = new StringBuffer().append(this.text).append(this.currentChar).toString();
			this.textWidth = this.style.font.stringWidthWithFlags(this.text, this.style.textFlags);
			this.currentChar = "";
			this.prefix = "";
			this.suffix = "";
			this.cycleIndex = 0;
			++this.charCount;
			this.upperCase = false;
		}
	}

	/**
	 * Ignores ids other than this field's timer. A pending space is committed at once; any other
	 * pending character is committed when repeatCount reaches zero.
	 */
	public final void onCommand(final int n) {
		if (this.id != n) {
			return;
		}
		if (this.currentChar.equals(" ")) {
			this.commit();
			this.invalidate();
		}
		if (this.repeatCount > 0) {
			--this.repeatCount;
			if (this.repeatCount <= 0) {
				this.commit();
				this.invalidate();
			}
		}
	}

	public final void cancelTimer() {
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	public final void update() {
		this.commit();
	}

	/**
	 * Includes the pending character, so delete records the length as it appears on screen.
	 */
	public final int getTextLength() {
		return this.text.length() + this.currentChar.length();
	}
}
