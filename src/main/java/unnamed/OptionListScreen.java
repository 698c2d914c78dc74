/*
 * Shows a list of CyclicTextList entries with font slot 1 of the game. Each added item resizes the
 * bounds to fit every row and centres them vertically on the 176x208 screen. paint draws the
 * letterbox backdrop and the base list, then draws each entry's current text row by row, choosing
 * colours by whether the row is selected, enabled or disabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionListScreen extends ListScreen implements Listener {

    public GameMidlet game;
    public int padding;

    public OptionListScreen(BaseScreen theParent, boolean theShowAll) {
        super(theParent);
        this.game = GameMidlet.instance2;
        ((Styled) this).style.screen = this.game.fonts[1];
        ((Styled) this).style.screen.color = -1;
        ((Styled) this).style.background = -15839;
        ((Styled) this).style.padding = -1;
        ((Styled) this).style.foreground = -11989753;
        ((Styled) this).style.highlight = -16746497;
        ((Styled) this).style.visible = false;
        ((Styled) this).style.flags = 196608;
        ((Styled) this).lineSpacing = 5;
        this.padding = 6;
        super.wrapAround = false;
        this.bounds.x = 0;
        this.bounds.y = 0;
        this.bounds.width = 176;
        this.bounds.height = 208;

    }

    @Override
    public final CyclicTextList addItem(String theLabel, int theSubLinkID) {
        CyclicTextList cyclicTextList = super.addItem(theLabel, theSubLinkID);
        int itemCount = super.entries.count;
        int textHeight = ((Styled) this).style.screen.height;
        this.bounds.x = 0;
        this.bounds.width = 176;
        // The height is one font line per item plus padding above and below. With a 12-pixel font,
        // 4 items and padding 6, that gives 60, and y is (208 - 60) / 2 = 74.
        this.bounds.height = textHeight * itemCount + this.padding * 2;
        this.bounds.y = (208 - this.bounds.height) / 2;

        return cyclicTextList;
    }

    @Override
    public final CyclicTextList addItem(String theLabel) {
        // This repeats the resize that the other addItem overload does, so both ways of adding
        // keep the bounds current.
        CyclicTextList cyclicTextList = super.addItem(theLabel);
        int itemCount = super.entries.count;
        int textHeight = ((Styled) this).style.screen.height;
        this.bounds.x = 0;
        this.bounds.width = 176;
        this.bounds.height = textHeight * itemCount + this.padding * 2;
        this.bounds.y = (208 - this.bounds.height) / 2;

        return cyclicTextList;
    }

    @Override
    public final void paint(Graphics theGraphics) {

        // Nothing is drawn unless the list has focus and holds at least one entry.
        if (this.focused && super.entries.count > 0) {
            GameMidlet.drawLetterbox(theGraphics);
            super.paintList(theGraphics);
            Rect rect = new Rect();
            int itemCount = super.entries.count;
            int textHeight = ((Styled) this).style.screen.height;
            rect.copyFrom(this.bounds);
            rect.height = textHeight;
            // The first row starts padding pixels below the top of the bounds, and each row is one
            // font height tall.
            rect.y += this.padding;

            for (int i = 0; i < itemCount; ++i) {
                String text = ((CyclicTextList) super.entries.get(i)).current();
                // The selected row adds flag 256 and passes style.padding (-1) as its text colour.
                // Enabled rows use style.background as text colour and disabled rows use
                // style.selected, while every row passes style.foreground as the background
                // argument.
                if (i == super.selected) {
                    TextRenderer2.drawTextInRect(theGraphics, text, rect, ((Styled) this).style.screen, ((Styled) this).style.flags | 256, ((Styled) this).style.padding, ((Styled) this).style.foreground);
                } else if (((CyclicTextList) super.entries.get(i)).enabled) {
                    TextRenderer2.drawTextInRect(theGraphics, text, rect, ((Styled) this).style.screen, ((Styled) this).style.flags, ((Styled) this).style.background, ((Styled) this).style.foreground);
                } else {
                    TextRenderer2.drawTextInRect(theGraphics, text, rect, ((Styled) this).style.screen, ((Styled) this).style.flags, ((Styled) this).style.selected, ((Styled) this).style.foreground);
                }

                this.paintCursor(theGraphics, true);
                // Rows follow one font height apart, in the same order as the entries.
                rect.y += textHeight;
            }
        }
    }
}
