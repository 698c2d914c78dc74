/*
 * Screen base that lays out with fixed theme settings and animates its two soft keys through icon
 * frames 0 to 7 of IconTable. openMenu and closeMenu start the timer with id 5001, repeating every
 * 200 ms. Each onTimer for that id calls stepTransition, which moves one frame, swaps both icons,
 * and at the end stops the timer and calls onClosed or onOpened. The save and restore pairs add
 * the menu widget or the title bar, and remove it only if it was added.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseCanvas implements GameConstants {
   public SoftKey leftSoftKey;
   public SoftKey rightSoftKey;
   public boolean keepOpen;
   public int state;
   public int step;
   public boolean pendingOpen;
   public boolean pendingClose;
   public boolean pendingLeft;
   public CallbackTimer transitionTimer;
   public String title;

   public void layout() {
      super.layout();
      this.state = 0;
      this.step = 0;
      theme.background = -16777216;
      theme.shadowEnabled = false;
      theme.textColor = -1;
      theme.selectedColor = -1;
      theme.highlightColor = -256;
      theme.font = ((GameScreen)this.canvas).currentState;
      GameMidletScreen.setIndicator(false, 0);
      this.pendingLeft = false;
      this.pendingClose = false;
   }

   /**
    * The left key sits at the top-left corner and the right key at the bottom-left, placed for a
    * screen height of 208.
    */
   public final void createSoftKeys() {
      this.leftSoftKey = new SoftKey(this, (byte)0);
      this.leftSoftKey.graphic = this.canvas.leftKeyGraphic;
      this.leftSoftKey.setBounds(0, 0, this.canvas.leftKeyGraphic.width, this.canvas.leftKeyGraphic.height);
      this.rightSoftKey = new SoftKey(this, (byte)1);
      this.rightSoftKey.graphic = this.canvas.rightKeyGraphic;
      this.rightSoftKey.setBounds(0, 208 - this.canvas.rightKeyGraphic.height, this.canvas.rightKeyGraphic.width, this.canvas.rightKeyGraphic.height);
   }

   public final void disposeSoftKeys() {
      GameMidletScreen.disposeSoftKeys();
   }

   public final void setSelected(boolean selected) {
      this.setSelectedIndex(selected, -1, -1);
   }

   public final void setSelectedIndex(boolean selected, int first, int second) {
      this.canvas.titleBar.setState(selected, first, second);
      this.keepOpen = selected;
      this.requestRepaint();
   }

   public final void setTitle(String text) {
      this.canvas.titleBar.setText(text);
   }

   // advances the soft key animation by one step and picks the icons for the new step
   public final void stepTransition(boolean repaint) {
      int frame = 0;
      boolean changed = false;
      // State 2 sets state 7 on reaching step 7; the tick after that ends the animation on frame
      // 7.
      if(this.state == 7) {
         this.state = 3;
         this.transitionTimer.stop();
         this.transitionTimer = null;
         this.onClosed();
         frame = 7;
      } else if(this.state == 0) {
         frame = 3;
      } else if(this.state == 3) {
         frame = 7;
      } else if(this.state == 4) {
         frame = 0;
      } else if(this.state == 1) {
         changed = true;
         frame = --this.step;
         if(this.step == 3) {
            this.state = 0;
            this.transitionTimer.stop();
            this.transitionTimer = null;
            this.onOpened();
         }
      } else if(this.state == 2) {
         changed = true;
         frame = ++this.step;
         if(this.step == 7) {
            this.state = 7;
         }
      } else if(this.state == 5) {
         changed = true;
         frame = --this.step;
         if(this.step == 0) {
            this.state = 4;
            this.transitionTimer.stop();
            this.transitionTimer = null;
            this.onOpened();
         }
      }

      this.leftSoftKey.setIcon(IconTable.leftIcons[frame]);
      this.rightSoftKey.setIcon(IconTable.rightIcons[frame]);
      if(changed && repaint) {
         this.requestRepaint();
      }

   }

   public void onClosed() {
      MemoryUtil.collectGarbage();
   }

   public void onOpened() {
   }

   /**
    * findOrCreate returns the timer already holding id 5001 when it still has a slot, so
    * scheduling it restarts that timer rather than adding a second one.
    */
   public final void openMenu() {
      this.setFocus((Widget)null);
      if(this.transitionTimer != null) {
         this.transitionTimer = null;
      }

      if(this.state == 4) {
         this.step = 0;
      } else {
         this.step = 3;
      }

      this.state = 2;
      this.transitionTimer = CallbackTimer.findOrCreate(5001);
      this.transitionTimer.schedule(200L, true);
   }

   public final void closeMenu() {
      if(this.transitionTimer != null) {
         this.transitionTimer = null;
      }

      this.step = 7;
      this.state = 1;
      this.transitionTimer = CallbackTimer.findOrCreate(5001);
      this.transitionTimer.schedule(200L, true);
   }

   public void onTimer(int id) {
      if(id == 5001) {
         this.stepTransition(true);
      }

   }

   /**
    * Removes the menu widget only if saveLeft added it, so a second call does nothing.
    */
   public final void restoreLeft() {
      if(this.pendingLeft) {
         this.remove(GameMidletScreen.getMenu());
         this.pendingLeft = false;
      }
   }

   public final void saveLeft() {
      this.add(GameMidletScreen.getMenu());
      this.pendingLeft = true;
   }

   public final void restoreRight() {
      if(this.pendingClose) {
         this.remove(this.canvas.titleBar);
         this.pendingClose = false;
      }
   }

   public final void saveRight() {
      this.add(this.canvas.titleBar);
      this.pendingClose = true;
   }

   public void paint(Graphics g) {
      this.graphics = g;
      super.paint(g);
   }
}
