/*
 * Draws text with a BitmapFont whose glyphs are byte arrays of line segments, and splits text into
 * lines that fit a width. wrapLines returns the end index and pixel width of each line;
 * drawWrapped takes that result and draws a range of lines left, centered or right aligned,
 * skipping lines outside the clip. drawString and drawSpan advance x character by character
 * through drawChar, which picks the glyph variant and hands it to drawGlyph for an optional shadow
 * and a second copy one pixel to the right. Widths from wrapLines match the drawn text only when
 * the same 16777216 flag bit is passed to both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /**
     * A wrapped line may end just after any of these characters.
     */
    private static final char[] BREAK_CHARS = new char[] { ' ', ',', ';', '.', '!', '?', '-' };
    /**
     * Shared by every call; used for the shadow drawn under flag 256.
     */
    public static int shadowColor = -16777216;

    /**
     * Returns the advance: character width plus letterSpacing, plus 1 when flag 16777216 adds the
     * shifted copy. Flags 33554432 and 67108864 are passed to getGlyph as its two variant
     * switches.
     */
    private static int drawChar(Graphics g, char c, BitmapFont font, int x, int y, long flags) {
      drawGlyph(g, font.getGlyph(c, (flags & 33554432L) != 0L, (flags & 67108864L) != 0L), flags, x, y);
      return font.charWidth(c) + font.letterSpacing + (((flags & 16777216L) != 0L) ? 1 : 0);
    }

    /**
     * The shadow is drawn first, at (1,1), or at (1,2) and (2,2) with the shifted copy, and the
     * previous color is restored so the main strokes cover it.
     */
    private static final void drawGlyph(Graphics g, byte[] strokes, long flags, int x, int y) {
      if (strokes == null)
        return; 
      if ((flags & 256L) != 0L) {
        int color = g.getColor();
        g.setColor(shadowColor);
        if ((flags & 16777216L) != 0L) {
          drawStrokes(g, x + 1, y + 2, strokes);
          drawStrokes(g, x + 2, y + 2, strokes);
        } else {
          drawStrokes(g, x + 1, y + 1, strokes);
        } 
        g.setColor(color);
      } 
      if ((flags & 16777216L) != 0L)
        drawStrokes(g, x + 1, y, strokes); 
      drawStrokes(g, x, y, strokes);
    }

    // Every four bytes form one line segment (x1, y1, x2, y2) relative to the origin;
    // the cases fall through so that each remaining segment is drawn.
    private static final void drawStrokes(Graphics g, int x, int y, byte[] strokes) {
      int pos = -1;
      int length;
      // The segment count is length / 4; above 11 the surplus is drawn in the loop before falling
      // into case 11, so 14 segments run the loop 3 times plus cases 11 to 1. Bytes past a
      // multiple of four are not drawn.
      switch ((length = strokes.length) >> 2) {
        case 0:
          break;
        default:
          for (int remaining = length >> 2; remaining > 11; remaining--) {
            int x1 = x + strokes[++pos];
            int y1 = y + strokes[++pos];
            int x2 = x + strokes[++pos];
            int y2 = y + strokes[++pos];
            g.drawLine(x1, y1, x2, y2);
          }
        case 11: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 10: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 9: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 8: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 7: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 6: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 5: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 4: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 3: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 2: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
        }
        case 1: {
          int x1 = x + strokes[++pos];
          int y1 = y + strokes[++pos];
          int x2 = x + strokes[++pos];
          int y2 = y + strokes[++pos];
          g.drawLine(x1, y1, x2, y2);
          break;
        }
      } 
    }

    /**
     * Draws count characters starting at startIdx, each placed after the previous one's advance.
     */
    private static void drawSpan(Graphics g, BitmapFont font, String s, int startIdx, int count, int x, int y, long flags) {
      for (int i = startIdx; i < startIdx + count; i++) {
        char c = s.charAt(i);
        x += drawChar(g, c, font, x, y, flags);
      } 
    }

    public static final void drawString(Graphics g, BitmapFont font, String s, int x, int y, long flags) {
      int k = s.length();
      for (int j = 0; j < k; j++) {
        char c = s.charAt(j);
        x += drawChar(g, c, font, x, y, flags);
      } 
    }

    /**
     * Draws lines firstLine up to but not including lastLine; line k starts where line k - 1
     * ended, or at 0 for the first. Lines above the clip are skipped but still advance start and
     * y, and drawing stops at the first line starting below the clip.
     */
    public static final void drawWrapped(Graphics g, BitmapFont font, String s, int[][] lines, int firstLine, int lastLine, int x, int y, int width, long flags) {
      int lineY = y;
      int clipY;
      int clipBottom = (clipY = g.getClipY()) + g.getClipHeight();
      int[] lineEnds = lines[0];
      int[] lineWidths = lines[1];
      int start = 0;
      if (firstLine > 0)
        start = lineEnds[firstLine - 1]; 
      for (int line = firstLine; line < lastLine; line++) {
        if (lineY > clipBottom)
          return;
        int lineX;
        // Flag 65536 centers and 0x80000 right-aligns; e.g. width 100 and a 40-pixel line center
        // it at x + 30.
        if ((flags & 65536L) != 0L) {
          lineX = x + (width - lineWidths[line] >> 1);
        } else if ((flags & 0x80000L) != 0L) {
          lineX = x + width - lineWidths[line];
        } else {
          lineX = x;
        } 
        if (lineY + font.ascent > clipY)
          drawSpan(g, font, s, start, lineEnds[line] - start, lineX, lineY, flags);
        start = lineEnds[line];
        lineY += font.ascent + font.lineGap;
      } 
    }

    private static boolean isBreakChar(char c) {
      for (int i = 0; i < BREAK_CHARS.length; i++) {
        if (c == BREAK_CHARS[i])
          return true; 
      } 
      return false;
    }

    // Returns the end index of each line in [0] and its pixel width in [1].
    public static final int[][] wrapLines(String text, BitmapFont font, int maxWidth, int flags) {
      // Null text or a width of 5 or less gives two empty arrays.
      if (text != null && maxWidth > 5) {
        ObjectList lineEnds = new ObjectList();
        ObjectList lineWidths = new ObjectList();
        int lineStart = 0;
        int lineWidth = 0;
        int spacing = font.letterSpacing;
        // Matches the extra pixel drawChar adds under the same flag, so measured and drawn widths
        // agree.
        if ((flags & 0x1000000) != 0)
          spacing++;
        int length = text.length();
        for (int i = 0; i < length; i++) {
          char c;
          // A newline or carriage return ends the line at its own index and adds no width.
          if ((c = text.charAt(i)) != '\n' && c != '\r') {
            int widthWithChar = lineWidth += font.charWidth(c) + spacing;
            // On overflow the walk goes back from the previous character looking for a break
            // character; e.g. "ab cd" overflowing at d (i 4) finds the space at 2, records end 3,
            // and scanning resumes at index 3.
            if (lineWidth > maxWidth) {
              int j = i - 1;
              boolean broken = false;
              // walk back to the last break character of this line
              while (j > lineStart) {
                lineWidth -= font.charWidth(text.charAt(j)) + spacing;
                if (!isBreakChar(text.charAt(j))) {
                  j--;
                  continue;
                }
                if (j + 1 < length)
                  j++;
                lineWidths.add(new Integer(lineWidth));
                lineEnds.add(new Integer(j));
                i = j;
                if (j > 0)
                  i--;
                lineStart = j;
                lineWidth = 0;
                broken = true;
                break;
              }
              // With no break character in the line, it is cut at the overflowing character, whose
              // width is left out of cutWidth.
              if (!broken) {
                // no break character found: cut the line here
                int cutWidth = widthWithChar - (font.charWidth(text.charAt(i--)) + spacing);
                lineWidths.add(new Integer(cutWidth));
                lineEnds.add(new Integer(i));
                lineWidth = 0;
              }
            }
          } else {
            lineEnds.add(new Integer(i));
            lineWidths.add(new Integer(lineWidth));
            lineStart = i + 1;
            lineWidth = 0;
          }
        }
        // The rest of the text always forms a final line ending at text.length(), so any non-null
        // text, even an empty one, yields at least one line.
        lineWidths.add(new Integer(lineWidth));
        lineEnds.add(new Integer(length));
        int[][] lines = new int[2][lineEnds.size];
        for (int i = 0; i < lineEnds.size; i++) {
          lines[0][i] = ((Integer) lineEnds.get(i)).intValue();
          lines[1][i] = ((Integer) lineWidths.get(i)).intValue();
        }
        lineWidths.clear();
        lineEnds.clear();
        return lines;
      }
      return new int[2][0];
    }
}
