/*
 * Paints a rectangular widget from its bounds, colors, shape code, visibility flag and optional
 * sprite. paintShape draws the sprite's current frame when one is set. Otherwise it draws a filled
 * shape, picked by the shape code, using colors.foreground for the fill and colors.background for
 * the lines. drawTriangle is a standalone helper that draws small arrow tips.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A widget with bounds, a shape style and an optional sprite.
 */
public class Styled {

    /** this widget's colors. */
    public Style colors;

    /**
     * Shape code read by paintShape: 1 filled rectangle, 2 with outline, 5 with top and bottom
     * lines, 6 with left and right lines, 3 filled round rectangle, 4 with round outline; other
     * values draw nothing.
     */
    public int shape;

    /** The radius of round rectangles. */
    public int radius;

    /** the bounds of this widget. */
    public Rect bounds;

    /** if this widget is visible */
    public boolean visible = true;

    /**
     * When set, its frame is drawn at the bounds' top-left corner and the shape is skipped.
     */
    public Sprite sprite;


    public Styled ()
    {
        colors = new Style ();
        // Shape 1 is a plain filled rectangle.
        shape = 1;
        bounds = new Rect ();
        sprite = null;
    }


    public void setBounds (final int x, final int y, final int width, final int height)
    {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
    }


    public int getX ()
    {
        return bounds.x;
    }


    public int getY ()
    {
        return bounds.y;
    }


    public final int getWidth ()
    {
        return bounds.width;
    }


    public final int getHeight ()
    {
        return bounds.height;
    }


    /**
     * The base paint draws only the shape; paintShape itself is final.
     */
    public void paint (final Graphics g2d)
    {
        paintShape (g2d);
    }


    public final void paintShape (final Graphics g2d)
    {
        // A hidden widget draws nothing, not even its sprite.
        if (!  visible) {
            return;
        }

        if (sprite != null) {
            sprite.drawFrame (g2d, sprite.frame, bounds.x, bounds.y);
            return;
        }

        // Shapes are drawn only while colors.visible is false; otherwise nothing is painted here.
        if (! colors.visible) {
            if (shape == 2 || shape == 1 || shape == 5 || shape == 6) { // square
                g2d.setColor (colors.foreground);
                g2d.fillRect (bounds.x, bounds.y, bounds.width, bounds.height);
                if (shape == 2) {
                    // outline
                    g2d.setColor (colors.background);
                    // Subtracting one keeps the outline inside the filled area, since drawRect
                    // covers width plus one pixels.
                    g2d.drawRect (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
                }
                if (shape == 5) { // top and bottom lines
                    g2d.setColor (colors.background);
                    g2d.drawLine (bounds.x, bounds.y, bounds.x + bounds.width - 1, bounds.y);
                    g2d.drawLine (bounds.x, bounds.y + bounds.height - 1,
                                  bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
                }
                if (shape == 6) { // left and right lines
                    g2d.setColor (colors.background);
                    g2d.drawLine (bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1);
                    g2d.drawLine (bounds.x + bounds.width - 1, bounds.y,
                            bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
                }
            } else if (shape == 4 || shape == 3) { // round
                g2d.setColor (colors.foreground);
                g2d.fillRoundRect (bounds.x, bounds.y, bounds.width, bounds.height,
                                   radius, radius);
                // radius serves as both arc width and arc height.
                if (shape == 4) { // round rect (outline)
                    g2d.setColor (colors.background);
                    g2d.drawRoundRect (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1,
                                       radius, radius);
                }
            }
        }
    }


    /**
     * Draws a small triangle with its tip at the requested position.
     * @param angle 0 pointing left, 1 pointing right, 2 pointing up, 3 pointing down.
     */
    public static final void drawTriangle (final Graphics g2d, final int x, final int y,
            final int angle, final int color)
    {
        g2d.setColor (color);
        switch (angle) {
            case 2: {
                // Four rows each grow one pixel wider on both sides, so the triangle is 4 rows
                // tall and 7 pixels wide at its base. With tip y 10, the rows fall at y 10 to 13,
                // below the tip.
                for (int i = 0; i < 4; ++i) {
                    // up
                    g2d.drawLine (x - i, y + i, x + i, y + i);
                }
                break;
            }
            case 3: {
                for (int i = 0; i < 4; ++i) {
                    // down
                    g2d.drawLine (x - i, y - i, x + i, y - i);
                }
                break;
            }
            case 0: {
                for (int i = 0; i < 4; ++i) {
                    // left
                    g2d.drawLine (x + i, y - i, x + i, y + i);
                }
                break;
            }
            case 1: {
                // Columns step left from the tip, so the base lies to the left and the tip points
                // right.
                for (int i = 0; i < 4; ++i) {
                    // right
                    g2d.drawLine (x - i, y - i, x - i, y + i);
                }
                break;
            }
        }
    }
}
