/*
 * Draws a button either from an image sprite or as a filled rectangle. The caption is drawn over
 * the bounds when there is no sprite, or when there is a sprite and the centered flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonWidget extends Styled {

    public Command command;
    public String caption;
    public boolean enabledFlag;
    public boolean centered;

    public ButtonWidget(String text, boolean flag, Image btnImage, boolean flag1) {
        caption = text;
        enabledFlag = flag;

        // flag1 is stored only together with an image, because paint reads centered only on the
        // sprite path.
        if (btnImage != null) {
            sprite = new Sprite();
            sprite.setImage(btnImage);
            centered = flag1;
        }
    }

    public final void paint(Graphics graphics) {
        // A button that has a command attached draws nothing at all.
        if (command != null) {
            return;
        }

        if (sprite == null) {
            if (!colors.filled) {
                graphics.setColor(colors.backgroundColor);
                bounds.fill(graphics);
            }
        } else {
            sprite.draw(graphics, 0, bounds.x, bounds.y);

            if (!centered) {
                return;
            }
        }

        TextRenderer2.drawTextInRect(graphics, caption, bounds, colors.font, colors.fontStyle, colors.foreground);
    }
}
