/*
 * Static helpers that draw a string with a BitmapFont inside a box, steered by flag bits. Bit 4
 * selects wrapped text. Bit 1 fills a background unless its low 24 bits equal 16711935, and bit
 * 256 makes that fill the full box size. Bit 131072 centres the text vertically, 65536 centres it
 * horizontally and 524288 aligns it right. drawText passes a zero-sized box, so alignment centres
 * or right-aligns on the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer2 {
    private static void drawTextColored(Graphics theGraphics, String theText, int theX, int theY, BitmapFont theFont, int theFlags, int theColor) {
        theGraphics.setColor(theColor);
        TextRenderer.drawString(theGraphics, theFont, theText, theX, theY, theFlags);
    }

    private static void drawTextBox(Graphics theGraphics, String theText, int theBoxX, int theBoxY, int theBoxWidth, int theBoxHeight, BitmapFont theFont, int theFlags, int theColor,
                                    int theBgColor) {
        // The wrapped path uses only the box width. It applies no vertical alignment and no
        // background fill, and draws lines from 0 to lines[0].length.
        if ((theFlags & 4) != 0) {
            int[][] lines = TextRenderer.wrapLines(theText, theFont, theBoxWidth, theFlags);
            theGraphics.setColor(theColor);
            TextRenderer.drawWrapped(theGraphics, theFont, theText, lines, 0, lines[0].length, theBoxX, theBoxY, theBoxWidth, theFlags);
        } else {
            int lineX = computeTextX(theText, theBoxX, theBoxWidth, theFont, theFlags);
            int lineY = alignVertical(theBoxY, theBoxHeight, theFont, theFlags);

            // fill background if not transparent pink
            if ((theFlags & 1) != 0) {
                if ((theBgColor & 0xffffff) != 16711935) {
                    // The fill starts at the aligned text position, not at the box origin. Without
                    // bit 256 it is one pixel narrower and shorter than the box.
                    if ((theFlags & 256) != 0) {
                        fillRect(theGraphics, lineX, lineY, theBoxWidth, theBoxHeight, theBgColor);
                    } else {
                        fillRect(theGraphics, lineX, lineY, theBoxWidth - 1, theBoxHeight - 1, theBgColor);
                    }
                }
            }
            drawTextColored(theGraphics, theText, lineX, lineY, theFont, theFlags, theColor);
        }
    }

    private static int alignVertical(int theValue, int theSize, BitmapFont theFont, int theFlags) {
        if ((theFlags & 131072) != 0) {
            // Centring adds half the spare height: a 20-pixel box with a 12-pixel font moves the
            // text down 4. In a zero-height box the text centres on y.
            theValue += (theSize - theFont.height) / 2;
        }
        return theValue;
    }

    private static int computeTextX(String theText, int theX, int theMaxWidth, BitmapFont theFont, int theFlags) {
        // 589824 is 65536 plus 524288, so this runs only when horizontal centring or right
        // alignment is asked for.
        if ((theFlags & 589824) != 0) {
            int textWidth = theFont.stringWidthWithFlags(theText, theFlags);
            // Text wider than a positive box is clamped to the box width, so the offset never goes
            // negative. For example, a 40-pixel text in a 100-pixel box gets +30 when centred and
            // +60 when right-aligned. With width 0 it gets -20 or -40 instead, which centres it on
            // x or ends it at x.
            if (theMaxWidth > 0 && textWidth > theMaxWidth) {
                textWidth = theMaxWidth;
            }
            if ((theFlags & 65536) != 0) {
                theX += (theMaxWidth - textWidth) / 2;
            } else if ((theFlags & 524288) != 0) {
                theX += theMaxWidth - textWidth;
            }
        }
        return theX;
    }

    public static final void drawTextInRect(Graphics theGraphics, String theText, Rect theRect, BitmapFont theFont, int theFlags, int theColor) {
        // This overload passes 0 as the background colour.
        drawTextInRect(theGraphics, theText, theRect, theFont, theFlags, theColor, 0);
    }

    public static final void drawTextInRect(Graphics theGraphics, String theText, Rect theRect, BitmapFont theFont, int theFlags, int theColor, int theBgColor) {
        // The box comes from the rectangle's left, top, width and height.
        drawTextBox(theGraphics, theText, theRect.left, theRect.top, theRect.width, theRect.height, theFont, theFlags, theColor, theBgColor);
    }

    public static final void drawText(Graphics theGraphics, String theText, int theX, int theY, BitmapFont theFont, int theFlags, int theColor) {
        // This overload passes 0 as the background colour.
        drawText(theGraphics, theText, theX, theY, theFont, theFlags, theColor, 0);
    }

    private static void drawText(Graphics theGraphics, String theText, int theX, int theY, BitmapFont theFont, int theFlags, int theColor, int theBgColor) {
        drawTextBox(theGraphics, theText, theX, theY, 0, 0, theFont, theFlags, theColor, theBgColor);
    }

    private static void fillRect(Graphics theGraphics, int theX, int theY, int theWidth, int theHeight, int theColor) {
        theGraphics.setColor(theColor);
        theGraphics.fillRect(theX, theY, theWidth, theHeight);
    }
}
