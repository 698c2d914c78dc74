/*
 * A full-screen text box for messages: setText lays the text out over the whole 240x320 screen and
 * then shrinks the bounds around it, paint draws the letterbox, the box shape and the wrapped
 * text, and setActive shows or hides the box and, with restoresState, swaps the soft keys in and
 * back out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPanel extends TextArea implements GameConstants {
    
    //font
    public GameMain theme = GameMain.instance2;
    public int savedRightKey;
    public int savedLeftKey;
    public boolean restoresState;
    
    public DialogPanel(Form2 form, boolean restoresState) {
        super(form);
        
        // style.font refers to the same object as theme.fontSets[1], so setting leading to -1
        // changes that shared font for everything that uses it; ListScreen makes the same change.
        style.font = theme.fontSets[1];
        style.font.leading = -1;
        style.foregroundColor = 0xffffc221;
        style.backgroundColor = 0xff490d07;
        style.selectedColor = style.foregroundColor;
        style.highlightColor = style.backgroundColor;
        style.transparent = false;
        // A zero width keeps layoutText from narrowing the text for a scrollbar and makes
        // paintScrollThumb return at once.
        scrollbarWidth = 0;
        style.textFlags = 0x30000;
        lineSpacing = 5;
        margin = 3;
        
        //set minimum defaults
        bounds.left = 0;
        bounds.top = 0;
        bounds.width = 240;
        bounds.height = 320;
        centered = false;
        this.restoresState = restoresState;
    }
    
    /**
     * Lays text out against the full 240x320 first, then shrinks the bounds to the text plus the
     * margin. Example: text top 100, height 60, margin 3 gives top 97, height 68.
     */
    public final void setText(String text) {
        bounds.top = 0;
        bounds.height = 320;
        super.setText(text);
        bounds.top = this.textBounds.top - margin;
        bounds.height = this.textBounds.height + margin * 2 + 2;
        this.visible = true;
    }
    
    public final void clearText() {
        // Assigning this literal makes paint's != "" test skip the text; lines and bounds keep
        // what the last setText produced.
        this.text = "";
    }
    
    /**
     * Replaces TextArea.paint without calling it, so no scroll arrows or thumb are drawn; only
     * visibleLines lines, starting at scrollTop, are shown.
     */
    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        
        GameMain.drawLetterbox(g);
        this.paintShape(g);
        
        if (this.text != null && this.text != "") {
            g.setColor(this.style.foregroundColor);
            TextRenderer.drawWrapped(
                    g,
                    this.style.font,
                    this.text,
                    this.lines,
                    this.scrollTop,
                    (this.scrollTop + this.visibleLines),
                    this.textBounds.left,
                    this.textBounds.top,
                    this.textBounds.width,
                    this.style.textFlags);
        }
    }
    
    /**
     * With restoresState, the soft key indices are saved on show and passed back to setSoftKeys on
     * hide.
     */
    public final void setActive(final boolean active, final int rightKey, final int leftKey) {
        visible = active;
        
        if (restoresState) {
            if (active) {
                savedRightKey = SoftKeyBar.getRightIndex();
                savedLeftKey = SoftKeyBar.getLeftIndex();
                GameMain.setSoftKeys(rightKey, leftKey);
            } else {
                GameMain.setSoftKeys(savedRightKey, savedLeftKey);
            }
        }
        
        // Hiding clears the text whether or not restoresState is set.
        if (!visible) {
            text = "";
        }
    }
}
