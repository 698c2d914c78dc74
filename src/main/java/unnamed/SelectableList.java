/*
 * A scroll list whose rows are as tall as one arrow frame cut from chipAnimationImage. paint draws
 * the rows from topIndex, giving the selected row a filled background, an outline and animated
 * arrow frames on both sides. paintRowArrows then adds small arrows beside that row when its item
 * has more than one history entry. getVisibleCount decides how many rows fit, and both paint
 * methods rely on it and on the same 7-pixel top inset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectableList extends ScrollList {
    
    public GameMain theme = GameMain.instance2;
    public int rowHeight;
    public SpriteSheet arrow = new SpriteSheet();
    /**
     * Owning screens advance this value from 0 to 3 on a timer, and paint adds it to the arrow
     * frame index.
     */
    public int selectedFrame;
    public int arrowWidth;
    
    public SelectableList(Form2 form) {
        super(form);
        // Splits chipAnimationImage into 10 frames; the row height is the arrow frame height.
        arrow.setImageWithFrames(theme.chipAnimationImage, 10);
        arrowWidth = arrow.frameWidth;
        rowHeight = arrow.frameHeight;
        
        // paint uses disabledColor as the colour of disabled items.
        style.disabledColor = 0xff666666;
        
        selectedFrame = 0;
        remapKeys = false;
    }
    
    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        
        if (style.font == null || items.size == 0) {
            return;
        }
        
        Rect row = new Rect();
        Rect textBox = new Rect();
        row.copyFrom(bounds);
        row.height = rowHeight;
        // 7-pixel top inset. paintRowArrows uses the same +7 so its arrows line up with the rows.
        row.top += 7;
        paintArrows(g);
        
        // Example: topIndex 2, five visible rows and 5 items give 7, which is capped to 5, so the
        // loop stops at the last item.
        int end = topIndex + getVisibleCount();
        
        if (end > items.size - 1) {
            end = items.size;
        }
        
        textBox.copyFrom(row);
        textBox.top = row.top + 1;
        
        for (int i = topIndex; i < end; i++) {
            String str = ((InputHistory) items.get(i)).current();
            
            if (i == selectedIndex) {
                /*
                 * Background
                 */
                g.setColor(0xff144429);
                g.fillRect(row.left, row.top, row.width, row.height);
                
                /*
                 * Outline
                 */
                g.setColor(0xfff8bd20);
                // Graphics.drawRect covers width + 1 by height + 1 pixels, so subtracting one
                // keeps the outline inside the row.
                g.drawRect(row.left, row.top, row.width - 1, row.height - 1);
                
                /*
                 * Left Arrows
                 */
                arrow.drawFrame(g, 0 + selectedFrame + 1,
                        row.left - (arrowWidth - 1),
                        row.top);

                /*
                 * Right Arrows
                 */
                arrow.drawFrame(g, 5 + selectedFrame + 1,
                        row.left + row.width - 1,
                        row.top);
                TextDrawer.drawText(g,
                        str,
                        textBox,
                        style.font,
                        style.textFlags | 0x100,
                        style.selectedColor,
                        style.backgroundColor);
            } else {
                if (((InputHistory)items.get(i)).enabled) {
                    TextDrawer.drawText(g,
                            str,
                            textBox,
                            style.font,
                            (style.textFlags),
                            style.foregroundColor,
                            style.backgroundColor);
                } else {
                    TextDrawer.drawText(g,
                            str,
                            textBox,
                            style.font,
                            (style.textFlags),
                            style.disabledColor,
                            style.backgroundColor);
                }
            }
            row.top += rowHeight;
            textBox.top = row.top + 1;
        }
        
        paintRowArrows(g);
    }
    
    private void paintRowArrows(Graphics g) {
        int visibleItems = items.size;
        
        if (visibleItems > getVisibleCount()) {
            visibleItems = getVisibleCount();
        }
        
        int w = bounds.left + 1;
        int h = bounds.top + 7;
        // The arrow y sits half a font height plus one below the inset row top, and it moves down
        // by rowHeight per row, as the rows in paint do.
        int mh = h + (style.font.height >> 1) + 1;
        
        for (int i = 0; i < visibleItems; i++) {
            int row = topIndex + i;
            
            // Drawn only on the selected row, and only when its InputHistory holds more than one
            // entry.
            if (((InputHistory) items.get(row)).history.size > 1
                    && row == selectedIndex) {
                drawArrow(g, w, mh, 0x0, style.selectedColor);
                drawArrow(g, bounds.left + bounds.width - 1, mh, 0x1, style.selectedColor);
            }
            mh += rowHeight;
        }
    }
    
    public final int getVisibleCount() {
        // Example: height 80, reservedHeight 0, rowHeight 15 and lineSpacing 1 fit 5 rows.
        return (bounds.height - reservedHeight) / (rowHeight + lineSpacing);
    }
}
