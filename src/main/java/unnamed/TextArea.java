/*
 * Wraps text into lines and shows one page of them with scrolling. layoutText derives textBounds
 * from bounds and margin, gets the wrapped lines from TextRenderer and caps visibleLines. paint
 * draws the lines from scrollTop to scrollTop + visibleLines, and onKey moves scrollTop by one
 * line within that range. With centered set, up and down arrows are drawn and 10 pixels of height
 * are held back; otherwise scrollbarWidth is taken from the width and a thumb is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wrapped, scrollable text; margin is the inset on every side.
 */
public class TextArea extends ChildSprite {

    public int lineCount;
    public int visibleLines;
    public int scrollTop;
    public boolean centered;
    public int margin;
    public String text;
    /**
     * Filled by TextRenderer.wrapLines; this class reads only lines[0].length, as the line count,
     * and passes the arrays back to drawWrapped.
     */
    public int[][] lines;
    public byte scrollbarMode;
    public byte scrollbarWidth;
    public Rect textBounds;
    private boolean remapKeys;

    public TextArea(Form2 form) {
        super(form);
        this.text = "";
        this.margin = 0;
        this.lineCount = 0;
        this.visibleLines = 0;
        this.scrollTop = 0;
        this.lineSpacing = 0;
        this.scrollbarWidth = 6;
        this.scrollbarMode = 0;
        this.textBounds = new Rect();
        this.centered = false;
    }
    
    public void setText(final String text) {
        this.text = text;
        // New text starts at its first line; the old scroll position may lie past its end.
        this.scrollTop = 0;
        this.layoutText();
    }
    
    public final void setBounds(final Rect newBounds) {
        super.setBounds(newBounds);
        this.layoutText();
    }
    
    public final void setBounds(final int left, final int top, final int width, final int height) {
        super.setBounds(left, top, width, height);
        this.layoutText();
    }
    
    /**
     * Must run again after any change to text, bounds, font, margin or centered; setText and
     * setBounds already call it.
     */
    public void layoutText() {
        // Example: bounds 0, 0, 240, 320 and margin 3 give textBounds 3, 3, 234, 314, which
        // becomes 228 wide after a 6-pixel scrollbar.
        this.textBounds.left = bounds.left + margin;
        this.textBounds.top = bounds.top + margin;
        this.textBounds.width = bounds.width - margin * 2;
        this.textBounds.height = bounds.height - margin * 2;
        
        if (!this.centered) {
            this.textBounds.width -= this.scrollbarWidth;
        }
        
        // Set before linesPerPage, which divides by font height plus lineSpacing; a leading of -1
        // packs the rows one pixel tighter.
        this.lineSpacing = this.style.font.leading;
        this.visibleLines = this.linesPerPage();
        this.lines = TextRenderer.wrapLines(this.text, this.style.font, this.textBounds.width, this.style.textFlags);
        // wrapLines has to return at least one row array, even for empty text, or this read fails.
        this.lineCount = this.lines[0].length;
        
        // Capping keeps the drawn range within the real lines when scrollTop is 0.
        if (this.visibleLines > this.lineCount) {
            this.visibleLines = this.lineCount;
        }
        
        // When bit 0x20000 is set and the page is shorter than textBounds, the box shrinks to the
        // text and moves to the middle. Example: top 3, height 314 and four lines of height 12
        // with spacing -1 give height 44 and top 138. DialogPanel's flags include this bit, so its
        // setText gets tight, centred bounds.
        if ((this.style.textFlags & 0x20000) > 0) {
            final int textHeight = this.visibleLines * (this.style.font.height + this.lineSpacing);
            
            if (textHeight < this.textBounds.height) {
                this.textBounds.top = this.textBounds.top + (this.textBounds.height >> 1) - (textHeight >> 1);
                this.textBounds.height = textHeight;
            }
        }
    }
    
    public void paint(final Graphics g) {
        super.paint(g);
        
        // lines stays null until layoutText first runs.
        if (!this.visible || this.lines == null) {
            return;
        }
        
        g.setColor(this.style.foregroundColor);
        
        if (this.centered) {
            this.paintScrollArrows(g);
            // Centred text is drawn 5 pixels lower, inside the 10 pixels that linesPerPage holds
            // back.
            TextRenderer.drawWrapped(
                    g,
                    this.style.font,
                    this.text,
                    this.lines,
                    this.scrollTop,
                    (this.scrollTop + this.visibleLines),
                    this.textBounds.left,
                    this.textBounds.top + 5,
                    this.textBounds.width,
                    this.style.textFlags);
        } else {
            TextRenderer.drawWrapped(
                    g,
                    this.style.font,
                    this.text,
                    this.lines,
                    this.scrollTop,
                    (this.scrollTop + this.visibleLines),
                    this.textBounds.left,
                    this.textBounds.top + 0,
                    this.textBounds.width,
                    this.style.textFlags);
            this.paintScrollThumb(g);
        }
    }
    
    public final void paintScrollArrows(final Graphics g) {
        // Each arrow appears only when the text is longer than a page and there are hidden lines
        // on that side.
        if (this.scrollTop > 0 && this.visibleLines < this.lineCount) {
            this.drawArrow(g, bounds.left + bounds.width / 2, bounds.top + 2, 2, this.style.foregroundColor);
        }
        
        if (this.scrollTop + this.visibleLines < this.lineCount && this.visibleLines < this.lineCount) {
            this.drawArrow(g, bounds.left + bounds.width / 2, bounds.top + bounds.height - 4, 3, this.style.foregroundColor);
        }
    }
    
    public final void paintScrollThumb(final Graphics g) {
        if (this.lineCount <= this.visibleLines) {
            return;
        }
        
        if (this.scrollbarWidth == 0) {
            return;
        }
        
        if (this.scrollbarMode == 0) {
            // The track is the right-hand column of bounds, scrollbarWidth wide and full height;
            // the thumb then sits one pixel inside it on every side.
            final Rect track = bounds.copy();
            track.left = bounds.left;
            track.left += bounds.width;
            track.left -= this.scrollbarWidth;
            track.width = this.scrollbarWidth;
            g.setColor(this.style.highlightColor);
            g.fillRect(track.left, track.top, track.width, track.height);
            ++track.left;
            track.width -= 2;
            ++track.top;
            track.height -= 2;
            final Rect thumb = track.copy();
            
            int pageBuffer = 1;
            
            // This is always true after the early return, so pageBuffer is at least 1 and the
            // division below never divides by zero.
            if (this.lineCount > this.visibleLines) {
                pageBuffer = this.lineCount - this.visibleLines;
            }
            
            // The thumb shrinks by one pixel per hidden line and is clamped between 4 and the
            // track height.
            thumb.height -= pageBuffer;
            
            if (thumb.height < 4) {
                thumb.height = 4;
            }
            
            if (thumb.height > track.height) {
                thumb.height = track.height;
            }
            
            final int scrollSteps = track.height - thumb.height;
            // Scaling by 100 keeps the fraction in integer maths. Example: track 98, thumb 78 and
            // 20 hidden lines give a step of 100, so scrollTop 5 moves the thumb down 5 pixels and
            // scrollTop 20 puts it at the bottom.
            final int scrollStep = scrollSteps * 100 / pageBuffer;
            final int thumbOffset = this.scrollTop * scrollStep;
            thumb.top += thumbOffset / 100;
            g.setColor(this.style.selectedColor);
            g.fillRect(thumb.left, thumb.top, thumb.width, thumb.height);
        }
    }
    
    public final void onKey(int key) {
        // Five key codes are translated before the scroll test only when remapKeys is set; only
        // 0x20000000 and 0x40000000 move the text.
        if (this.remapKeys) {
            switch (key) {
                default:
                    break;
                case 0x4000:
                    key = 0x20000000;
                    break;
                case 0x10000:
                    key = 0x08000000;
                    break;
                case 0x20000:
                    key = 0x04000000;
                    break;
                case 0x40000:
                    key = 0x10000000;
                    break;
                case 0x100000:
                    key = 0x40000000;
            }
        }
        
        switch (key) {
            case 0x20000000:
                // Keeps scrollTop at most lineCount - visibleLines; for example, 12 lines with 5
                // visible stop at 7.
                if (this.scrollTop + this.visibleLines < this.lineCount) {
                    ++this.scrollTop;
                    
                    // The parent is asked to repaint only when scrollTop has actually changed.
                    if (this.parent != null) {
                        this.parent.invalidate();
                    }
                }
                
                break;
            case 0x40000000:
                if (this.scrollTop > 0) {
                    --this.scrollTop;
                    
                    if (this.parent != null) {
                        this.parent.invalidate();
                    }
                }
                
                break;
        }
    }
    
    public final int linesPerPage() {
        int buffer;
        
        if (this.centered) {
            buffer = 10;
        } else {
            buffer = 0;
        }
        
        // Example: height 100, font height 12 and spacing -1 fit 9 lines, or 8 when centered; font
        // height plus lineSpacing must stay above 0.
        return (bounds.height - buffer) / (this.style.font.height + this.lineSpacing);
    }
}
