/*
 * A popup list that sizes itself to its items: each addItem call recomputes the bounds so the list
 * is full width, as tall as its rows plus padding, and vertically centred on the 320-pixel screen.
 * paint draws the letterbox and shape, then one font-height row per item, with the selected row in
 * selectedColor and the others in the foreground or disabled colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListScreen extends ScrollList implements GameConstants {
    
    public GameMain theme = GameMain.instance2;
    /**
     * The inset above the first row and below the last, so it is added twice to the height.
     */
    public int padding;
    
    public ListScreen(final Form2 form, final boolean usesVScroll) {
        super(form);
        style.font = theme.fontSets[1];
        style.font.leading = -1;
        style.foregroundColor = 0xffffc221;
        style.selectedColor = 0xffffffff;
        style.backgroundColor = 0xff490d07;
        style.highlightColor = 0xff0077ff;
        style.transparent = false;
        style.textFlags = 0x30000;
        lineSpacing = 5;
        padding = 6;
        
        wrapAround = false;
        
        //set minimum defaults
        bounds.left = 0;
        bounds.top = 0;
        bounds.width = 240;
        bounds.height = 320;
    }
    
    public final InputHistory addItem(String name, int id) {
        InputHistory item = super.addItem(name, id);
        
        int itemCount = items.size;
        int fontHeight = this.style.font.height;
        
        bounds.left = 0;
        bounds.width = 240;
        // Example: font height 12, four items and padding 6 give height 60 and top 130.
        bounds.height = fontHeight * itemCount + this.padding * 2;
        
        bounds.top = (320 - bounds.height) / 2;
        
        return item;
    }
    
    /**
     * Repeats the sizing done by the id overload; a change to one must also be made in the other.
     */
    public final InputHistory addItem(String name) {
        InputHistory item = super.addItem(name);
        
        int itemCount = items.size;
        int fontHeight = this.style.font.height;
        
        bounds.left = 0;
        bounds.width = 240;
        bounds.height = fontHeight * itemCount + this.padding * 2;
        
        bounds.top = (320 - bounds.height) / 2;
        
        return item;
    }
    
    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        
        // An empty list draws nothing, not even the letterbox.
        if (!(this.items.size > 0)) {
            return;
        }
        
        GameMain.drawLetterbox(g);
        
        paintShape(g);
        
        Rect itemArea = new Rect();
        int itemCount = items.size;
        int fontHeight = style.font.height;
        
        itemArea.copyFrom(bounds);
        
        itemArea.height = fontHeight;
        // Each row is one font height tall, and the first row starts padding pixels below the top.
        itemArea.top += padding;
        
        for (int i = 0; i < itemCount; i++) {
            String data = ((InputHistory) items.get(i)).current();
            
            // The selected row is drawn in selectedColor even when its item is disabled.
            if (i == selectedIndex) {
                // Bit 0x100 marks the selected row; disabled items use disabledColor, which this
                // class does not set.
                TextDrawer.drawText(g, data, itemArea, style.font, style.textFlags | 0x100,
                        style.selectedColor, style.backgroundColor);
            } else {
                if (((InputHistory) items.get(i)).enabled) {
                    TextDrawer.drawText(g, data, itemArea, style.font, style.textFlags,
                            style.foregroundColor, style.backgroundColor);
                } else {
                    TextDrawer.drawText(g, data, itemArea, style.font, style.textFlags,
                            style.disabledColor, style.backgroundColor);
                }
            }
            paintSideArrows(g, true);
            itemArea.top += fontHeight;
        }
    }
}
