/*
 * A text label that recomputes its text's pixel width on every setText and draws the text inside
 * its bounds. setTruncatedText shortens a long text with "..." and a suffix until it fits a width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelWidget extends Region {

    public String text;
    public int textWidth;

    public LabelWidget(BaseScreen screen) {
        super(screen);
        text = "";
        textWidth = 0;
    }

    public final void setText(String text) {
        this.text = text;
        measureText();
    }

    private void measureText() {
        textWidth = colors.font.stringWidth(text, colors.fontStyle);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (visible) {
            TextRenderer2.drawTextInRect(graphics, text, bounds, colors.font, colors.fontStyle, colors.foreground, colors.backgroundColor);
        }
    }

    public final boolean fitsWidth(int totalWidth) {
        // Returns true when the cached width exceeds totalWidth, so callers truncate the text on
        // true.
        return textWidth > totalWidth ? true : false;
    }

    public final void setTruncatedText(String text, int maxWidth, String suffix, boolean posFlag) {
        String partialText = null;

        if (text.length() <= 3) {
            return;
        }

        // Prefixes are tried from length minus 2 down to 2 characters; for a 9-character text the
        // first try keeps 7. The first candidate narrower than maxWidth wins. If none fits, the
        // 2-character version is still set. Texts of 3 or fewer characters are left unchanged.
        for (int i = text.length() - 2; i > 1; --i) {
            if (posFlag) {
                partialText = new StringBuffer().append(text.substring(0, i)).append("...").append(suffix).toString();
            } else {
                partialText = new StringBuffer().append(suffix).append(text.substring(0, i)).append("...").toString();
            }

            if (colors.font.stringWidth(partialText, colors.fontStyle) < maxWidth) {
                break;
            }
        }

        setText(partialText);
    }
}
