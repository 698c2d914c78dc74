/*
 * Single-line text sprite that recomputes its cached text width on every setText and draws the
 * text inside its bounds with the shared style. fitText shortens a string, adding "..." plus a
 * suffix placed before or after, until it fits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends ChildSprite {
   public String text = "";
   public int textWidth = 0;

   public TextLabel(Form2 form) {
      super(form);
   }

   public final void setText(String text) {
      this.text = text;
      this.measure();
   }

   public final String getText() {
      return this.text;
   }

   private void measure() {
      this.textWidth = style.font.stringWidthWithFlags(this.text, style.textFlags);
   }

   public final void paint(Graphics g) {
      super.paint(g);
      if(this.visible) {
         TextDrawer.drawText(g, this.text, this.bounds, style.font, style.textFlags, style.foregroundColor, style.backgroundColor);
      }
   }

   public final boolean isWiderThan(int width) {
      if(this.textWidth > width) {
         return true;
      } else {
         return false;
      }
   }

   public final void fitText(String text, int maxWidth, String suffix, boolean suffixAtEnd) {
      String candidate = null;
      if(text.length() <= 3) {
         return;
      }

      // Tries lengths from text.length() - 2 down to 2, and a candidate fits only when strictly
      // narrower than maxWidth. If even the 2-character form is too wide, it is used anyway. Texts
      // of 3 characters or fewer return before this loop and keep the current text.
      for(int length = text.length() - 2; length > 1; --length) {
         if(suffixAtEnd) {
            candidate = (new StringBuffer()).append(text.substring(0, length)).append("...").append(suffix).toString();
         } else {
            candidate = (new StringBuffer()).append(suffix).append(text.substring(0, length)).append("...").toString();
         }

         if(style.font.stringWidthWithFlags(candidate, style.textFlags) < maxWidth) {
            break;
         }
      }

      this.setText(candidate);
   }
}
