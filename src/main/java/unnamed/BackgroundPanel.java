/*
 * Covers the screen outside a panel with a solid fill and draws the panel's icon: position 0 fills
 * the 240-pixel-wide strip above bounds.top, and any other position fills from the panel's bottom
 * edge down to y 320.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BackgroundPanel extends ChildSprite implements GameConstants {
    
    public byte position;
    
    public BackgroundPanel(Form2 form, byte position) {
        super(form);
        this.position = position;
    }
    
    public final void paint(Graphics g) {
        int tableHeight = bounds.top;
        
        if (visible) {
            if (position == 0) {
                if (tableHeight > 0) {
                    g.setColor(0xff061410);
                    g.fillRect(0, 0, 240, tableHeight);
                }
                
                if (icon != null) {
                    icon.drawFrame(g, 0, 0, tableHeight);
                }
            } else {
                // Example: top 100 and height 150 put the fill at y 250 with height 70; a panel
                // that reaches 320 or lower fills nothing.
                int restTop = bounds.top + bounds.height;
                int restHeight = 320 - restTop;
                
                if (restHeight > 0) {
                    g.setColor(0xff061410);
                    g.fillRect(0, restTop, 240, restHeight);
                }
                
                if (icon != null) {
                    icon.drawFrame(g, 0, 0, bounds.top);
                }
            }
        }
    }
    
    public final void setY(final int y) {
        super.setY(y);
    }
}
