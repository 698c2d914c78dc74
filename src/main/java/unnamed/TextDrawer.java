/*
 * Draws bitmap-font text at a point or inside a box, using flag bits to choose wrapping,
 * horizontal and vertical alignment and a background fill. Every public drawText ends in
 * drawTextInBox, and the point form passes a zero-size box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDrawer
{    
    private static void drawText2(Graphics g, String message, int x, int y, BitmapFont font, int flags, int color)
    {
        g.setColor(color);
        TextRenderer.drawString(g,font,message,x,y,flags);
    }
    
    private static void drawTextInBox(Graphics g, String message, int x, int y, int width, int height, BitmapFont font, int flags, int color, int bg)
    {
        // Flag 4 wraps the text to the box width and draws every line, skipping alignment and the
        // background fill.
        if ((flags & 4) != 0)
        {
            int[][] pos = TextRenderer.wrapLines(message,font,width,flags);
            g.setColor(color);
            TextRenderer.drawWrapped(g,font,message,pos,0,pos[0].length,x,y,width,flags);
            return;
        }
        
        x = alignX(message,x,width,font,flags);
        y = alignY(y,height,font,flags);

        // Flag 1 fills the background, except when the colour's RGB is 0xff00ff. drawText without
        // a background passes 0, so flag 1 there fills with 0.
        if ((flags & 1) != 0 && (bg & 0xffffff) != 0xff00ff)
        {
            // With flag 0x100 the fill covers the full box; otherwise it is one pixel narrower and
            // shorter.
            if ((flags & 0x100) != 0) fillRectColor(g,x,y,width,height,bg);
            else fillRectColor(g,x,y,width-1,height-1,bg);
        }
        drawText2(g, message, x, y, font, flags, color);
    }
    
    private static int alignY(int dy, int height, BitmapFont font, int flags)
    {
        // Flag 0x20000 centres vertically: a box 20 high with ascent 10 moves the text down by 5.
        if ((flags & 0x20000) != 0)
        {
            dy += (height - font.ascent) / 2;
        }
        return dy;
    }
    private static int alignX(String message, int dx, int width, BitmapFont font, int flags)
    {
        // Flag 0x10000 centres and 0x80000 right-aligns, with the width clamped to the box. With a
        // zero-width box, as the point form uses, a 40-pixel string is centred on x by moving it
        // 20 left, or ends at x when right-aligned.
        if ((flags & 0x90000) != 0 )
        {
            int len = font.stringWidthWithFlags(message,flags);
            if (width > 0 && len > width) len = width;
            
            if ((flags & 0x10000) != 0)
            {
                dx += (width - len) / 2;
            }
            else if ((flags & 0x80000) != 0)
            {
                dx += width - len;
            }
        }
        return dx;
    }
    public static final void drawText(Graphics g, String message, Rect bounds, BitmapFont font, int flags, int textColour)
    {
        drawText(g, message, bounds, font, flags, textColour, 0);
    }
    public static final void drawText(Graphics g, String message, Rect bounds, BitmapFont font, int flags, int textColour, int bgColour)
    {
        drawTextInBox(g, message, bounds.left, bounds.top, bounds.width, bounds.height, font, flags, textColour, bgColour);
    }
    
    public static final void drawText(Graphics g, String message, int x, int y, BitmapFont font, int flags, int color)
    {
        drawTextAt(g, message, x, y, font, flags, color, 0);
    }
    private static void drawTextAt(Graphics g, String message, int x, int y, BitmapFont font, int flags, int color, int bg)
    {
        drawTextInBox(g, message, x, y, 0, 0, font, flags, color, bg);
    }
    
    private static void fillRectColor(Graphics g, int x, int y, int width, int height, int c) 
    {
        g.setColor(c); g.fillRect(x, y, width, height);
    }
}
