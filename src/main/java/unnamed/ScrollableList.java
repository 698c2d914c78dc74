/*
 * Vertical list of TextCycler rows that tracks a selected row and the first visible row, and draws
 * only the rows that fit. moveUp, moveDown and setSelection each keep the selected row inside the
 * visible window, then request a repaint. handleKey builds page jumps and skips over rows by
 * calling moveUp or moveDown repeatedly. Rows whose wrapping flag is set are the ones up and down
 * keys stop on, and they are drawn in textColor, the others in unselectedColor. A row with several
 * values gets arrows on both sides, and left and right keys cycle its value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollableList extends Widget {
   public int topIndex;
   public int selectedIndex;
   /**
    * When true, moving past either end jumps to the other end; handleKey turns it off for page
    * jumps.
    */
   public boolean wrapAround;
   public boolean highlightEnabled;
   public boolean useKeyMapping;
   public boolean compact;
   public boolean scrollBar;
   public ItemStore items = new ItemStore();
   public int titleHeight;
   /**
    * Checked only when circular is false: the down arrow is hidden once selectedIndex reaches
    * itemLimit - 1.
    */
   public int itemLimit;
   public boolean circular;

   public ScrollableList(Form form) {
      super(form);
      this.lineSpacing = 0;
      this.selectedIndex = 0;
      this.wrapAround = false;
      this.useKeyMapping = true;
      this.highlightEnabled = true;
      this.topIndex = 0;
      this.compact = false;
      this.titleHeight = 12;
      this.scrollBar = false;
      this.circular = true;
      this.itemLimit = 0;
   }

   public void paint(Graphics g) {
      super.paint(g);
      ActionHandler rect = new ActionHandler();
      if(!this.visible) {
         return;
      }

      if(theme.font != null && this.items.size != 0) {
         boolean focused = true;
         // With scrollBar set, the highlight shows only while this list has the form's focus.
         if(this.scrollBar) {
            focused = this.currentForm.getFocused() == this;
         }

         rect.set(this.bounds);
         rect.height = theme.font.height;
         // A title area shifts the first row down 7 pixels; drawCheckMarks applies the same
         // offset.
         if(this.titleHeight > 0) {
            rect.y += 7;
         }

         this.drawScrollArrows(g);
         int end;
         // Caps the end at the item count. Example: with 10 items, topIndex 6 and 5 rows, 11
         // exceeds 9, so end becomes 10 and rows 6 to 9 are drawn.
         if((end = this.topIndex + this.visibleRowCount()) > this.items.size - 1) {
            end = this.items.size;
         }

         for(int index = this.topIndex; index < end; ++index) {
            String text = ((TextCycler)this.items.elementAt(index)).current();
            if(index == this.selectedIndex && focused) {
               if(this.highlightEnabled) {
                  g.setColor(theme.highlightColor);
                  g.fillRect(rect.x, rect.y, rect.width, rect.height);
               }

               TextPainter.drawText(g, text, rect, theme.font, theme.fontStyle | 16777216, theme.selectedColor, theme.background);
            } else if(((TextCycler)this.items.elementAt(index)).wrapping) {
               TextPainter.drawText(g, text, rect, theme.font, theme.fontStyle, theme.textColor, theme.background);
            } else {
               TextPainter.drawText(g, text, rect, theme.font, theme.fontStyle, theme.unselectedColor, theme.background);
            }

            // Moves down by the row's own skin font height plus lineSpacing.
            rect.y += ((TextCycler)this.items.elementAt(index)).skin.font.height + this.lineSpacing;
         }

         this.drawCheckMarks(g, focused);
      }
   }

   /**
    * An index at or beyond the item count leaves the selection alone but still clamps topIndex and
    * repaints. Example: with 5 rows, topIndex 0 and index 7, topIndex becomes 3, making row 7 the
    * last one visible.
    */
   public final void setSelection(int index) {
      int count = this.items.size;
      int rows = this.visibleRowCount();
      if(index < count) {
         this.selectedIndex = index;
         if(this.selectedIndex - this.topIndex >= rows) {
            this.topIndex = this.selectedIndex - rows + 1;
         } else if(this.topIndex > this.selectedIndex) {
            this.topIndex = this.selectedIndex;
         }
      }

      if(this.topIndex < 0) {
         this.topIndex = 0;
      }

      this.requestRepaint();
   }

   /**
    * Past the end without wrapping, the selection stays on the last item and the window shows the
    * last full page: 12 items and 5 rows give topIndex 7. With wrapping, both go back to 0.
    * topIndex is clamped at 0 when all items fit.
    */
   public final void moveDown() {
      int count = this.items.size;
      int rows = this.visibleRowCount();
      ++this.selectedIndex;
      if(this.selectedIndex >= count) {
         if(!this.wrapAround) {
            this.selectedIndex = count - 1;
            this.topIndex = count - rows;
         } else {
            this.selectedIndex = 0;
            this.topIndex = 0;
         }
      } else if(this.selectedIndex - this.topIndex >= rows) {
         this.topIndex = this.selectedIndex - rows + 1;
      }

      if(this.topIndex < 0) {
         this.topIndex = 0;
      }

      this.requestRepaint();
   }

   /**
    * Scrolls up by one when the selection moves above the window. When wrapping below 0, the
    * selection goes to the last item and the window to the last page: 12 items and 5 rows give
    * selectedIndex 11 and topIndex 7.
    */
   public final void moveUp() {
      --this.selectedIndex;
      if(this.selectedIndex < 0 && !this.wrapAround) {
         this.selectedIndex = 0;
      }

      if(this.selectedIndex < this.topIndex) {
         --this.topIndex;
      }

      if(this.selectedIndex < 0) {
         this.selectedIndex = this.items.size - 1;
      }

      if(this.topIndex < 0 && this.wrapAround) {
         this.topIndex = this.selectedIndex + 1 - this.visibleRowCount();
         if(this.topIndex < 0) {
            this.topIndex = 0;
         }
      }

      if(this.topIndex < 0 && !this.wrapAround) {
         this.topIndex = 0;
      }

      this.requestRepaint();
   }

   /**
    * The up arrow shows when rows lie above the window or wrapping is on, and only if not all
    * items fit.
    */
   public final void drawScrollArrows(Graphics g) {
      int rows = this.visibleRowCount();
      if((this.topIndex > 0 || this.wrapAround) && rows < this.items.size) {
         this.drawArrow(g, this.bounds.x + this.bounds.width / 2, this.bounds.y + 2, 2, theme.textColor);
      }

      // When circular is false, the down arrow also needs selectedIndex below itemLimit - 1.
      if(this.circular) {
         if((this.topIndex + rows < this.items.size || this.wrapAround) && rows < this.items.size) {
            this.drawArrow(g, this.bounds.x + this.bounds.width / 2, this.bounds.y + this.bounds.height - 4, 3, theme.textColor);
            return;
         }
      } else if((this.topIndex + rows < this.items.size || this.wrapAround) && rows < this.items.size && this.selectedIndex < this.itemLimit - 1) {
         this.drawArrow(g, this.bounds.x + this.bounds.width / 2, this.bounds.y + this.bounds.height - 4, 3, theme.textColor);
      }
   }

   // draws left/right arrows beside visible items that have more than one value
   public final void drawCheckMarks(Graphics g, boolean focused) {
      int shown;
      if((shown = this.items.size) > this.visibleRowCount()) {
         shown = this.visibleRowCount();
      }

      // Row spacing uses the theme font height.
      int rowHeight = theme.font.height + this.lineSpacing;
      int offset = this.titleHeight != 0 ? 7 : 0;

      for(int row = 0; row < shown; ++row) {
         int index = this.topIndex + row;
         if(((TextCycler)this.items.elementAt(index)).items.size > 1) {
            int color;
            if(index == this.selectedIndex && focused) {
               color = theme.selectedColor;
            } else {
               color = theme.textColor;
            }

            // Arrow codes 0 and 1 are drawn at the left and right edges, level with the middle of
            // the row.
            this.drawArrow(g, this.bounds.x + 1, this.bounds.y + rowHeight * row + (theme.font.height >> 1) + offset, 0, color);
            this.drawArrow(g, this.bounds.x + this.bounds.width - 1, this.bounds.y + rowHeight * row + (theme.font.height >> 1) + offset, 1, color);
         }
      }

   }

   /**
    * Keypad keys are first turned into direction bits. By the values from
    * GameScreen.keyCodeToAction, 16384 ('8') becomes DOWN, 65536 ('6') RIGHT, 131072 ('5') FIRE,
    * 262144 ('4') LEFT and 1048576 ('2') UP.
    */
   public void handleKey(int key) {
      if(this.useKeyMapping) {
         switch(key) {
         case 16384:
            key = 536870912;
            break;
         case 65536:
            key = 134217728;
            break;
         case 131072:
            key = 67108864;
            break;
         case 262144:
            key = 268435456;
            break;
         case 1048576:
            key = 1073741824;
            break;
         default:
            break;
         }
      }

      // Saved so that a search finding no row with the wrapping flag can restore the old view.
      int savedSelected = this.selectedIndex;
      int savedTop = this.topIndex;
      switch(key) {
      case 67108864:
         return;
      case 134217728:
         // RIGHT cycles the selected row's value; in compact mode it pages down by visibleRowCount
         // - 1 rows instead.
         if(!this.compact) {
            ((TextCycler)this.items.elementAt(this.selectedIndex)).next();
            this.requestRepaint();
            return;
         }

         // Wrapping is off during the page so that it stops at the last item instead of going
         // round to the top.
         if(this.wrapAround) {
            this.wrapAround = false;
            for(int n = 0; n < this.visibleRowCount() - 1; ++n) {
               this.moveDown();
            }

            this.wrapAround = true;
            return;
         }

         for(int n = 0; n < this.visibleRowCount() - 1; ++n) {
            this.moveDown();
         }
         break;
      case 268435456:
         if(!this.compact) {
            ((TextCycler)this.items.elementAt(this.selectedIndex)).previous();
            this.requestRepaint();
            return;
         }

         if(this.wrapAround) {
            this.wrapAround = false;
            for(int n = 0; n < this.visibleRowCount() - 1; ++n) {
               this.moveUp();
            }

            this.wrapAround = true;
            return;
         }

         for(int n = 0; n < this.visibleRowCount() - 1; ++n) {
            this.moveUp();
         }
         break;
      // DOWN takes at most items.size steps looking for the next row whose wrapping flag is set;
      // with wrapping off it ends on the last item.
      case 536870912:
         for(int n = 0; n < this.items.size; ++n) {
            this.moveDown();
            if(((TextCycler)this.items.elementAt(this.selectedIndex)).wrapping) {
               break;
            }
         }

         // If no such row was reached, the selection and window go back to where they were.
         if(!((TextCycler)this.items.elementAt(this.selectedIndex)).wrapping) {
            this.selectedIndex = savedSelected;
            this.topIndex = savedTop;
            return;
         }
         break;
      case 1073741824:
         for(int n = 0; n < this.items.size; ++n) {
            this.moveUp();
            if(((TextCycler)this.items.elementAt(this.selectedIndex)).wrapping) {
               break;
            }
         }

         if(!((TextCycler)this.items.elementAt(this.selectedIndex)).wrapping) {
            this.selectedIndex = savedSelected;
            this.topIndex = savedTop;
            return;
         }

         // When the row above the new selection lacks the wrapping flag and the selection is at
         // the top of the window, the window moves up one so that row stays in view.
         if(this.selectedIndex >= 1 && !((TextCycler)this.items.elementAt(this.selectedIndex - 1)).wrapping && this.topIndex >= this.selectedIndex) {
            this.topIndex = this.selectedIndex - 1;
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * A new row starts with a single value, the given text; more values added to its items make
    * left and right cycle through them.
    */
   public TextCycler addItem(String text) {
      TextCycler item;
      (item = new TextCycler()).skin.copyFrom(theme);
      item.items.addElement(text);
      this.items.addElement(item);
      return item;
   }

   /**
    * Like addItem, but stores id in the row's unused field, which selectedId and findById read.
    */
   public TextCycler addItemWithId(String text, int id) {
      TextCycler item;
      (item = new TextCycler()).skin.copyFrom(theme);
      item.items.addElement(text);
      item.unused = id;
      this.items.addElement(item);
      return item;
   }

   /**
    * Reads the backing array directly, with no check against items.size.
    */
   public final TextCycler itemAt(int index) {
      return (TextCycler)this.items.elements[index];
   }

   public final int selectedId() {
      TextCycler item;
      return (item = (TextCycler)this.items.elements[this.selectedIndex]).unused;
   }

   public final TextCycler findById(int id) {
      for(int index = 0; index < this.items.size; ++index) {
         TextCycler item;
         if((item = (TextCycler)this.items.elements[index]).unused == id) {
            return item;
         }
      }

      return null;
   }

   /**
    * Selects the first row whose wrapping flag is set; if there is none, the selection stays as it
    * was.
    */
   public final void selectFirstChecked() {
      for(int index = 0; index < this.items.size; ++index) {
         if(((TextCycler)this.items.elementAt(index)).wrapping) {
            this.setSelection(index);
            return;
         }
      }

   }

   /**
    * Example: height 72, titleHeight 12, font height 12 and lineSpacing 0 give 5 rows; a leftover
    * partial row is not counted.
    */
   public int visibleRowCount() {
      return (this.bounds.height - this.titleHeight) / (theme.font.height + this.lineSpacing);
   }
}
