/*
 * Draws a vertical list of InputHistory items, each showing its current() text, and keeps a
 * selected row (selectedIndex) and a first drawn row (topIndex) in step as the selection moves.
 * setY, selectNext and selectPrevious move selectedIndex and scroll topIndex so the selection
 * stays inside the window of getVisibleCount rows. onKey builds on them to skip disabled items and
 * to page, or, when paged is off, cycles the selected item's own history. paint draws the scroll
 * arrows, then the rows from topIndex, then paintSideArrows marks rows whose history holds more
 * than one entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollList extends ChildSprite
{
    /**
     * Holds InputHistory objects; every accessor in this class casts to that type.
     */
    public ObjectList items = new ObjectList();
    public int selectedIndex;
    /**
     * Index of the first row drawn; the move methods keep selectedIndex - topIndex within 0 to
     * getVisibleCount() - 1.
     */
    public int topIndex;
    /**
     * When set, moving past either end jumps to the other end, and both scroll arrows are drawn
     * whenever the list has more items than fit.
     */
    public boolean wrapAround;
    /**
     * When false, the selected row still gets selectedColor text but no highlight bar.
     */
    public boolean selectionVisible;
    public boolean remapKeys;
    /**
     * When set, the two keys that otherwise cycle the selected item's history move the selection
     * by getVisibleCount() - 1 rows instead.
     */
    public boolean paged;
    /**
     * When false, paintArrows also requires selectedIndex < itemLimit - 1 before drawing the
     * bottom arrow.
     */
    public boolean bottomArrowAlways;
    /**
     * When set, the selection is shown only while the parent's active child is this list.
     */
    public boolean focusGated;
    /**
     * Pixels taken from bounds.height before rows are counted; any non-zero value also shifts rows
     * and side arrows down 7 pixels.
     */
    public int reservedHeight;
    /**
     * Read only by paintArrows when bottomArrowAlways is false.
     */
    public int itemLimit;
    
    /**
     * Defaults: no wrapping, keys remapped, selection shown, 12 pixels reserved, bottom arrow not
     * tied to itemLimit.
     */
    public ScrollList(final Form2 parent) {
        super(parent);
        this.lineSpacing = 0;
        this.selectedIndex = 0;
        this.wrapAround = false;
        this.remapKeys = true;
        this.selectionVisible = true;
        this.topIndex = 0;
        this.paged = false;
        this.reservedHeight = 12;
        this.focusGated = false;
        this.bottomArrowAlways = true;
        this.itemLimit = 0;
    }
    
    @Override
    public void paint(final Graphics g) {
        super.paint(g);
        Rect textRect = new Rect();
        if (!this.visible) {
            return;
        }
        // Returning on an empty list also keeps the items.get calls below within range.
        if (this.style.font == null || this.items.size == 0) {
            return;
        }
        boolean inFocus = true;
        if (this.focusGated) {
            inFocus = (this.parent.getActiveChild() == this);
        }
        // Each row starts as the full list width with a height of one style ascent.
        textRect.copyFrom(this.bounds);
        textRect.height = this.style.font.ascent;
        // The 7-pixel shift must match yOffset in paintSideArrows so that the side arrows line up with
        // the text rows.
        if (this.reservedHeight > 0) {
            textRect.top += 7;
        }
        this.paintArrows(g);
        // endIndex is clamped to items.size; e.g. 10 items, topIndex 8 and 4 visible rows give 12,
        // clamped to 10, so rows 8 and 9 are drawn.
        int endIndex = this.topIndex + this.getVisibleCount();
        if (endIndex > this.items.size - 1) {
            endIndex = this.items.size;
        }
        for (int i = this.topIndex; i < endIndex; ++i) {
            final String text = ((InputHistory)this.items.get(i)).current();
            // The selected row is marked only while inFocus; other rows pick foregroundColor or
            // disabledColor by their enabled flag.
            if (i == this.selectedIndex && inFocus) {
                if (this.selectionVisible) {
                    g.setColor(this.style.highlightColor);
                    g.fillRect(textRect.left, textRect.top, textRect.width, textRect.height);
                }
                TextDrawer.drawText(g, text, textRect, this.style.font, this.style.textFlags | 0x1000000, this.style.selectedColor, this.style.backgroundColor);
            }
            else if (((InputHistory)this.items.get(i)).enabled) {
                TextDrawer.drawText(g, text, textRect, this.style.font, this.style.textFlags, this.style.foregroundColor, this.style.backgroundColor);
            }
            else {
                TextDrawer.drawText(g, text, textRect, this.style.font, this.style.textFlags, this.style.disabledColor, this.style.backgroundColor);
            }
            // Rows advance by the item's own font ascent, while getVisibleCount and
            // paintSideArrows use the list style's ascent; the two agree only while items keep the
            // font copied from style in addItem.
            textRect.top += ((InputHistory)this.items.get(i)).colors.font.ascent + this.lineSpacing;
        }
        this.paintSideArrows(g, inFocus);
    }
    
    /**
     * Selects row y and scrolls only as far as needed to show it; e.g. 4 visible rows, topIndex 0
     * and y 6 give topIndex 3, showing rows 3 to 6. A y at or past items.size leaves the selection
     * as it was, though invalidate still runs.
     */
    public final void setY(final int y) {
        final int itemCount = this.items.size;
        final int windowSize = this.getVisibleCount();
        if (y < itemCount) {
            this.selectedIndex = y;
            if (this.selectedIndex - this.topIndex >= windowSize) {
                this.topIndex = this.selectedIndex - windowSize + 1;
            }
            else if (this.topIndex > this.selectedIndex) {
                this.topIndex = this.selectedIndex;
            }
        }
        if (this.topIndex < 0) {
            this.topIndex = 0;
        }
        this.invalidate();
    }
    
    /**
     * Past the end, the selection either stays on the last row with the window pinned to the end
     * (10 items, 4 rows: selectedIndex 9, topIndex 6) or, with wrapAround, returns to row 0 at the
     * top.
     */
    public final void selectNext() {
        final int itemCount = this.items.size;
        final int windowSize = this.getVisibleCount();
        ++this.selectedIndex;
        if (this.selectedIndex >= itemCount) {
            if (!this.wrapAround) {
                this.selectedIndex = itemCount - 1;
                this.topIndex = itemCount - windowSize;
            }
            else {
                this.selectedIndex = 0;
                this.topIndex = 0;
            }
        }
        else if (this.selectedIndex - this.topIndex >= windowSize) {
            this.topIndex = this.selectedIndex - windowSize + 1;
        }
        // topIndex goes negative when fewer items exist than rows fit (3 items, 4 rows give -1),
        // so it is clamped.
        if (this.topIndex < 0) {
            this.topIndex = 0;
        }
        this.invalidate();
    }
    
    /**
     * Without wrapAround, the selection stops at row 0; with it, stepping below 0 selects the last
     * item and places it on the bottom visible row.
     */
    public final void selectPrevious() {
        --this.selectedIndex;
        if (this.selectedIndex < 0 && !this.wrapAround) {
            this.selectedIndex = 0;
        }
        // When wrapping from row 0 this makes topIndex -1, which the branch below takes as the cue
        // to move the window to the end; e.g. 10 items and 4 rows give topIndex 6.
        if (this.selectedIndex < this.topIndex) {
            --this.topIndex;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = this.items.size - 1;
        }
        if (this.topIndex < 0 && this.wrapAround) {
            this.topIndex = this.selectedIndex + 1 - this.getVisibleCount();
            if (this.topIndex < 0) {
                this.topIndex = 0;
            }
        }
        if (this.topIndex < 0 && !this.wrapAround) {
            this.topIndex = 0;
        }
        this.invalidate();
    }
    
    @Override
    public final void onKey(int key) {
        // While remapKeys is set, five incoming key codes are rewritten to the codes the second
        // switch acts on.
        if (this.remapKeys) {
            switch (key) {
                case 16384: {
                    key = 536870912;
                    break;
                }
                case 65536: {
                    key = 134217728;
                    break;
                }
                case 131072: {
                    key = 67108864;
                    break;
                }
                case 262144: {
                    key = 268435456;
                    break;
                }
                case 1048576: {
                    key = 1073741824;
                    break;
                }
            }
        }
        // Kept so a move that finds no enabled item can be undone.
        final int sel = this.selectedIndex;
        final int top = this.topIndex;
        switch (key) {
            // Steps forward with selectNext up to items.size times until an enabled item is
            // selected; if none is found, selection and scroll are restored.
            case 536870912: {
                for (int r = 0; r < this.items.size; ++r) {
                    this.selectNext();
                    if (((InputHistory)this.items.get(this.selectedIndex)).enabled) {
                        break;
                    }
                }
                if (((InputHistory)this.items.get(this.selectedIndex)).enabled) {
                    break;
                }
                this.selectedIndex = sel;
                this.topIndex = top;
                break;
            }
            // Same search backwards through selectPrevious.
            case 1073741824: {
                for (int r = 0; r < this.items.size; ++r) {
                    this.selectPrevious();
                    if (((InputHistory)this.items.get(this.selectedIndex)).enabled) {
                        break;
                    }
                }
                if (!((InputHistory)this.items.get(this.selectedIndex)).enabled) {
                    this.selectedIndex = sel;
                    this.topIndex = top;
                    break;
                }
                // If the item just above the new selection is disabled and the window top sits at
                // the selection, the window scrolls up one more row so that item is shown too.
                if (this.selectedIndex >= 1 && !((InputHistory)this.items.get(this.selectedIndex - 1)).enabled && this.topIndex >= this.selectedIndex) {
                    this.topIndex = this.selectedIndex - 1;
                    break;
                }
                break;
            }
            case 67108864: {
                break;
            }
            // Without paged, this key cycles the selected item's history forward rather than
            // moving rows.
            case 134217728: {
                if (!this.paged) {
                    ((InputHistory)this.items.get(this.selectedIndex)).next();
                    this.invalidate();
                    break;
                }
                // A page moves getVisibleCount() - 1 rows; wrapAround is switched off during the
                // steps so a page stops at the last row instead of jumping to the top, then
                // switched back on.
                if (this.wrapAround) {
                    this.wrapAround = false;
                    for (int r = 0; r < this.getVisibleCount() - 1; ++r) {
                        this.selectNext();
                    }
                    this.wrapAround = true;
                    break;
                }
                for (int r = 0; r < this.getVisibleCount() - 1; ++r) {
                    this.selectNext();
                }
                break;
            }
            case 268435456: {
                // Without paged, this key cycles the selected item's history backward.
                if (!this.paged) {
                    ((InputHistory)this.items.get(this.selectedIndex)).previous();
                    this.invalidate();
                    break;
                }
                if (this.wrapAround) {
                    this.wrapAround = false;
                    for (int r = 0; r < this.getVisibleCount() - 1; ++r) {
                        this.selectPrevious();
                    }
                    this.wrapAround = true;
                    break;
                }
                for (int r = 0; r < this.getVisibleCount() - 1; ++r) {
                    this.selectPrevious();
                }
                break;
            }
        }
    }
    
    /**
     * The new item's colors copy the list style, s is pushed into its history, and it is appended
     * after the existing items.
     */
    public InputHistory addItem(final String s) {
        final InputHistory item = new InputHistory();
        item.colors.copyFrom(this.style);
        item.push(s);
        this.items.add(item);
        return item;
    }
    
    /**
     * id is what getSelectedId returns and findItemById matches.
     */
    public InputHistory addItem(final String s, final int id) {
        final InputHistory item = new InputHistory();
        item.colors.copyFrom(this.style);
        item.push(s);
        // The id is kept in the item's limit field.
        item.limit = id;
        this.items.add(item);
        return item;
    }
    
    /**
     * The top arrow needs rows hidden above (or wrapAround), the bottom arrow rows hidden below
     * (or wrapAround), and both need more items than fit; they are centered, 2 pixels below the
     * top and 4 above the bottom.
     */
    public final void paintArrows(final Graphics g) {
        final int visible = this.getVisibleCount();
        if ((this.topIndex > 0 || this.wrapAround) && visible < this.items.size) {
            this.drawArrow(g, this.bounds.left + this.bounds.width / 2, this.bounds.top + 2, 2, this.style.foregroundColor);
        }
        if (this.bottomArrowAlways) {
            if (((this.topIndex + visible < this.items.size) || this.wrapAround) && visible < this.items.size) {
                this.drawArrow(g, this.bounds.left + this.bounds.width / 2, this.bounds.top + this.bounds.height - 4, 3, this.style.foregroundColor);
            }
        }
        else if (((this.topIndex + visible < this.items.size) || this.wrapAround) && visible < this.items.size && this.selectedIndex < this.itemLimit - 1) {
            this.drawArrow(g, this.bounds.left + this.bounds.width / 2, this.bounds.top + this.bounds.height - 4, 3, this.style.foregroundColor);
        }
    }
    
    /**
     * Draws a left and a right arrow on each visible row whose item has more than one history
     * entry, in selectedColor for the focused selection and foregroundColor otherwise.
     */
    public final void paintSideArrows(final Graphics g, final boolean inFocus) {
        int itemCount = this.items.size;
        if (itemCount > this.getVisibleCount()) {
            itemCount = this.getVisibleCount();
        }
        final int h = this.style.font.ascent + this.lineSpacing;
        int yOffset = (this.reservedHeight != 0) ? 7 : 0;
        for (int i = 0; i < itemCount; ++i) {
            final int index = this.topIndex + i;
            if (((InputHistory)this.items.get(index)).history.size > 1) {
                int c;
                if (index == this.selectedIndex && inFocus) {
                    c = this.style.selectedColor;
                }
                else {
                    c = this.style.foregroundColor;
                }
                // Arrow center y is the row offset plus half the ascent plus yOffset; e.g. ascent
                // 12, lineSpacing 2, row 1, reservedHeight 12: 14 + 6 + 7 = 27 below bounds.top.
                this.drawArrow(g, this.bounds.left + 1, this.bounds.top + h * i + (this.style.font.ascent >> 1) + yOffset, 0, c);
                this.drawArrow(g, this.bounds.left + this.bounds.width - 1, this.bounds.top + h * i + (this.style.font.ascent >> 1) + yOffset, 1, c);
            }
        }
    }
    
    /**
     * Integer division drops a partial row; e.g. height 100, reserved 12, ascent 12, spacing 2
     * give 88 / 14 = 6.
     */
    public int getVisibleCount() {
        return (this.bounds.height - this.reservedHeight) / (this.style.font.ascent + this.lineSpacing);
    }
    
    public final InputHistory getItem(final int index) {
        return (InputHistory)this.items.items[index];
    }
    
    public final InputHistory getSelectedItem() {
        return (InputHistory)this.items.items[this.selectedIndex];
    }
    
    /**
     * Returns the id stored by the two-argument addItem.
     */
    public final int getSelectedId() {
        return ((InputHistory)this.items.items[this.selectedIndex]).limit;
    }
    
    /**
     * Linear search returning the first item whose limit equals id, or null if there is none.
     */
    public final InputHistory findItemById(final int id) {
        for (int i = 0; i < this.items.size; ++i) {
            final InputHistory h = (InputHistory)this.items.items[i];
            if (h.limit == id) {
                return h;
            }
        }
        return null;
    }
    
    /**
     * Goes through setY so the window scrolls to the lowest-index enabled item; with none enabled
     * nothing changes.
     */
    public final void selectFirstEnabled() {
        for (int i = 0; i < this.items.size; ++i) {
            if (((InputHistory)this.items.get(i)).enabled) {
                this.setY(i);
                return;
            }
        }
    }
}
