/*
 * Loads a font resource into per-character glyph byte arrays, then hands those glyphs out and
 * measures text with them. loadFont reads a fixed header of metrics and one data block, splits the
 * block on the byte 127 into glyphs for characters from '!' upward, and adjusts some four-byte
 * groups when the static kerning flag is set. getGlyph returns a stored glyph, or a copy with one
 * extra four-byte group for shadow or outline. charWidth derives widths from the even-indexed
 * bytes and caches them in glyphWidths, and the string measures add letterSpacing per character.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class BitmapFont {
	private final byte[] emptyGlyph = new byte[0];
	public int ascent, descent, leading, // internal leading spacing
			spaceWidth, // width of ' ' char
			outline, shadowOffset;  // offset of shadow
	
	/**
	 * glyphs[i] belongs to character (char)(i + 33); glyphWidths is the parallel cache, where 0
	 * means not yet measured.
	 */
	private byte[][] glyphs;
	private int[] glyphWidths;
	
	public int lineGap;
	// The glyph height under the names the text widgets read.
	public int height, lineHeight;

	/**
	 * Static, so every font shares it; the private constructor sets it to true before each load
	 * runs the adjustment pass.
	 */
	public static boolean kerning = false;
	public int letterSpacing;
	
	private BitmapFont() {
		kerning = true;
		letterSpacing = 2;
		lineGap = 2;
	}
	
	

	/**
	 * Control characters and characters past the table give null and space gives an empty array;
	 * the plain case returns the stored array itself, so callers must not change it.
	 */
	public final byte[] getGlyph(char c, boolean outlined, boolean shadow) {
		if (c < 32)
			return null;

		if (c == 32)
			return emptyGlyph;

		int index = c - 33;
		if (index >= glyphs.length)
			return null;

		if (!shadow && !outlined)
			return this.glyphs[index];

		// Styled glyphs are fresh copies with four bytes appended; when both flags are set the
		// outline block runs second and overwrites the shadow values.
		byte[] elem = this.glyphs[index];
		byte[] rval = new byte[elem.length + 4];
		System.arraycopy(elem, 0, rval, 0, elem.length);

		if (shadow) {
			rval[rval.length - 4] = (byte) (0 - this.letterSpacing);
			rval[rval.length - 3] = (byte) this.shadowOffset;
			rval[rval.length - 2] = (byte) (charWidth(c) - this.letterSpacing);
			rval[rval.length - 1] = (byte) this.shadowOffset;
		}

		if (outlined) {
			rval[rval.length - 4] = (byte) (0 - this.letterSpacing);
			rval[rval.length - 3] = (byte) (this.ascent - this.leading + this.outline);
			rval[rval.length - 2] = (byte) (charWidth(c) + this.letterSpacing);
			rval[rval.length - 1] = (byte) (this.ascent - this.leading + this.outline);
		}

		return rval;
	}

	/**
	 * Width is the largest even-indexed byte minus the smallest, with min starting at 10 and max
	 * at 0: x bytes 1, 4, 6 give 6 - 1 = 5.
	 */
	private static int glyphSpan(byte[] glyph) {
		byte min = 10, max = 0;
		for (int i = 0; i < glyph.length; i += 2) {
			if (glyph[i] < min)
				min = glyph[i];
			if (glyph[i] > max)
				max = glyph[i];
		}

		return max - min;
	}

	public final int charWidth(char c) {
		if (c == 32)
			return this.spaceWidth;
		// Characters below space give a negative index and width 0.
		int index = c - 33;
		if (index < 0 || index >= glyphs.length)
			return 0;
		// A cached 0 counts as unmeasured, so a glyph whose span is 0 is measured again on every
		// call.
		if (glyphWidths[index] > 0) {
			return glyphWidths[index];
		} else {
			int result = glyphSpan(this.glyphs[index]);
			glyphWidths[index] = result;
			return result;
		}
	}
	
	/**
	 * Loads font from bytestream
	 * @param resourceName Name of bytestream
	 * @return the loaded font, or null on a read error
	 */
	public static final BitmapFont loadFont(String resourceName) {
		BitmapFont font = new BitmapFont();
		try {
			DataInputStream in = new DataInputStream(font.getClass().getResourceAsStream(resourceName));
			in.readByte();// skip header
			font.ascent = in.readByte();
			// height and lineHeight both take the ascent alone, without descent.
			font.height = font.lineHeight = font.ascent;
			font.descent = in.readByte();
			font.leading = in.readByte();
			font.spaceWidth = in.readByte();
			font.shadowOffset = in.readByte();
			in.readByte();
			font.outline = in.readByte();
			in.readByte();
			int dataSize = in.readInt();
			int glyphCount = in.readInt();
			in.readByte();
			byte[] data = new byte[dataSize];

			font.glyphs = new byte[glyphCount][];
			font.glyphWidths = new int[glyphCount];
			int glyphStart = 0;
			byte[] glyphData = data;
			int curGlyph = 0;
			int rd = in.read(data);
			// A short read is only logged; the unread tail of data stays zero and is still split
			// into glyphs.
			if (rd != dataSize)
				DebugLog.errorLog.log("Not enough data read!").flush();
			in.close();
			// Split glyphs to separate byte arrays
			for (int i = 0; i < glyphData.length; i++) {
				// Each glyph runs up to the next 127 and the outer i++ skips the delimiter, so two
				// 127 bytes in a row give an empty glyph, and a last chunk with no trailing 127
				// still becomes one.
				while (i < glyphData.length && glyphData[i] != 127)
					i++;
				byte[] elem = new byte[i - glyphStart];
				System.arraycopy(glyphData, glyphStart, elem, 0, elem.length);
				glyphStart = i+1;
				{ // correction for kerning
					if (kerning) {
						// Groups of four bytes are read with j on the second; a group whose first
						// and third differ by one and whose fourth is one above its second is
						// stretched one more step, e.g. 3,5,4,6 becomes 3,5,5,7.
						for (int j = 0; j < elem.length; j += 3) {
							j++;
							if (Math.abs(elem[j - 1] - elem[j + 1]) != 1)
								continue;
							if (elem[j] - elem[j + 2] != -1)
								continue;
							if (elem[j - 1] < elem[j + 1]) {
								elem[j + 1]++;
								if (elem[j] < elem[j + 2])
									elem[j + 2]++;
								else
									elem[j]--;
							} else {
								if (elem[j + 2] < elem[j])
									elem[j]--;
								else
									elem[j + 2]++;
								elem[j + 1]--;
							}
						}
					}
				}
				
				// More chunks than glyphCount makes this store throw, and loadFont then returns
				// null.
				font.glyphs[curGlyph++] = elem;
			}
			return font;
		} catch (Exception e) {
			// A missing resource gives a null stream, which fails at the first read.
			DebugLog.errorLog.log("Error getFont: ").log(e.toString()).flush();
		}
		return null;
	}

	public final int stringWidth(String s) {
		if (s == null)
			return 0;
		int w = 0;
		for (int i = 0, maxi = s.length(); i < maxi; i++) {
			// letterSpacing follows every character, the last included: widths 5 and 4 with
			// spacing 2 give 13.
			w += charWidth(s.charAt(i)) + letterSpacing;
		}
		return w;
	}

	private int charsWidth(char[] chars) {
		if (chars == null)
			return 0;
		int w = 0;
		for (int i = 0, maxi = chars.length; i < maxi; i++) {
			w += charWidth(chars[i]) + letterSpacing;
		}
		return w;
	}

	public final int getCharWidth(char c) {
		return charWidth(c);
	}

	public final int stringWidthWithFlags(String s, int flags) {
		int h = 0;
		// Bit 0x1000000 adds one per character, so that 13 for two characters becomes 15.
		if ((flags & 0x1000000) != 0)
			h = s.length();
		return stringWidth(s) + h;
	}

	public final int charsWidthWithFlags(char[] chars, int flags) {
		int h = 0;
		if ((flags & 0x1000000) != 0)
			h = chars.length;
		return charsWidth(chars) + h;
	}

}
