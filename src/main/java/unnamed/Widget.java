/*
 * Base drawable element with a TextStyle, bounds in a Rect, an optional SpriteSheet icon and a
 * shape type. paint draws through paintShape, which shows the icon frame if one is set; otherwise
 * it draws the background shape chosen by shapeType, unless the style is transparent. Types 1, 2,
 * 5 and 6 are filled rectangles with optional edge lines, and types 3 and 4 are rounded
 * rectangles; the constructor picks type 1. drawArrow is a separate static helper for small
 * triangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget
{

    public TextStyle style;
    public Rect bounds;
    public boolean visible = true;
    public SpriteSheet icon;
    /**
     * Used as both the arc width and the arc height for shape types 3 and 4; it stays 0 unless
     * set.
     */
    public int cornerRadius;
    public int shapeType;

    public Widget()
    {
        this.style = new TextStyle();
        this.shapeType = 1;
        this.bounds = new Rect();
        this.icon = null;
    }

    public void setBounds(Rect rect)
    {
        // Copies the values, so later changes to the passed Rect do not move this widget.
        this.bounds.copyFrom(rect);
    }

    /**
     * Stores the values without checks.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        this.bounds.left = x;
        this.bounds.top = y;
        this.bounds.width = width;
        this.bounds.height = height;
    }

    public int getX()
    {
        return bounds.left;
    }

    public int getY()
    {
        return bounds.top;
    }

    public final int getWidth()
    {
        return this.bounds.width;
    }

    public final int getHeight()
    {
        return this.bounds.height;
    }

    /**
     * Subclasses can override this; the base version draws only the shape or icon.
     */
    public void paint(Graphics graphics)
    {
        paintShape(graphics);
    }

    public final void paintShape(Graphics graphics)
    {
        if (!this.visible)
        {
            return;
        }
        if (this.icon != null)
        {
            // The icon is drawn at its current frame at the top-left of the bounds, and the shape
            // and transparency settings are not used.
            this.icon.drawFrame(graphics, this.icon.currentFrame, this.bounds.left, this.bounds.top);
            return;
        }
        // Shapes are drawn only when style.transparent is false. When it is true and there is no icon,
        // nothing is drawn.
        if (!this.style.transparent)
        {
            // The fill uses style.backgroundColor and outlines use style.foregroundColor. Type 2 adds a
            // full border, 5 top and bottom lines, and 6 left and right lines.
            if ((this.shapeType == 2) || (this.shapeType == 1) || (this.shapeType == 5) || (this.shapeType == 6))
            {
                graphics.setColor(this.style.backgroundColor);
                graphics.fillRect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
                if (this.shapeType == 2)
                {
                    graphics.setColor(this.style.foregroundColor);
                    // drawRect covers width + 1 by height + 1 pixels, so the 1 is subtracted to
                    // keep the outline inside the bounds.
                    graphics.drawRect(this.bounds.left, this.bounds.top, this.bounds.width - 1, this.bounds.height - 1);
                }
                if (this.shapeType == 5)
                {
                    graphics.setColor(this.style.foregroundColor);
                    graphics.drawLine(this.bounds.left, this.bounds.top, this.bounds.left + this.bounds.width - 1, this.bounds.top);
                    graphics.drawLine(this.bounds.left, this.bounds.top + this.bounds.height - 1, this.bounds.left + this.bounds.width - 1, this.bounds.top + this.bounds.height - 1);
                }
                if (this.shapeType == 6)
                {
                    graphics.setColor(this.style.foregroundColor);
                    graphics.drawLine(this.bounds.left, this.bounds.top, this.bounds.left, this.bounds.top + this.bounds.height - 1);
                    graphics.drawLine(this.bounds.left + this.bounds.width - 1, this.bounds.top, this.bounds.left + this.bounds.width - 1, this.bounds.top + this.bounds.height - 1);
                }
            }
            else if ((this.shapeType == 4) || (this.shapeType == 3))
            {
                // Both rounded types are filled; only type 4 adds an outline.
                graphics.setColor(this.style.backgroundColor);
                graphics.fillRoundRect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height, this.cornerRadius, this.cornerRadius);
                if (this.shapeType == 4)
                {
                    graphics.setColor(this.style.foregroundColor);
                    graphics.drawRoundRect(this.bounds.left, this.bounds.top, this.bounds.width - 1, this.bounds.height - 1, this.cornerRadius, this.cornerRadius);
                }
            }
        }
    }

    // Draws a small 4-pixel triangle in the given colour; direction selects its orientation.
    public static final void drawArrow(Graphics graphics, int x, int y, int direction, int color)
    {
        graphics.setColor(color);
        switch (direction)
        {
            // Each of the four rows is one pixel wider on each side than the one before, from a
            // single point at (x, y) to 7 pixels. Direction 3 points the tip down, 2 up, 1 right
            // and 0 left; any other value draws nothing.
            case 3:
                for (int i = 0; i < 4; i++)
                {
                    graphics.drawLine(x - i, y - i, x + i, y - i);
                }
                break;
            case 1:
                for (int i = 0; i < 4; i++)
                {
                    graphics.drawLine(x - i, y - i, x - i, y + i);
                }
                break;
            case 0:
                for (int i = 0; i < 4; i++)
                {
                    graphics.drawLine(x + i, y - i, x + i, y + i);
                }
                break;
            case 2:
                for (int i = 0; i < 4; i++)
                {
                    graphics.drawLine(x - i, y + i, x + i, y + i);
                }
        }
    }
}
