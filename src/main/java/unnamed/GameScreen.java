/*
 * Full-screen canvas base that holds the single static instance, fixes the view size, turns key
 * presses into single-bit actions posted as events, and paints the whole frame. The view size is
 * set when layout runs, either in the constructor at 176x208 or on the first sizeChanged. Later
 * size changes move only canvasWidth and canvasHeight, so painting then centres the view and
 * blacks out the margins. Subclasses supply createState, onShow and onHide; shutdown stops the
 * framework before the timer thread.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends FullCanvas implements CommandListener {
   public static MIDlet midlet;
   public ItemList currentState;
   public static GameScreen instance;
   public static int viewWidth = -1;
   public static int viewHeight = -1;
   public static int canvasWidth;
   public static int canvasHeight;
   private boolean shown = false;
   public static boolean initialized;
   public static boolean shuttingDown;
   private static Graphics screenGraphics;
   private static boolean layoutDone = false;
   private static boolean useRepaint = true;
   private boolean painting = false;

   public GameScreen(MIDlet midlet) {
      instance = this;
      GameScreen.midlet = midlet;
      // devices that never call sizeChanged get a fixed 176x208 layout
      if(Settings.getBoolean(midlet, "DOESNT_CALL_SIZECHANGED", true)) {
         canvasWidth = 176;
         canvasHeight = 208;
         this.layout();
      }

   }

   public void layout() {
      layoutDone = true;
      viewWidth = canvasWidth;
      viewHeight = canvasHeight;
      markInitialized();
      Framework.initialize();
   }

   /**
    * Only the first call lays out; later calls keep the view size. Example: a 176x208 view on a
    * 240x320 canvas is drawn offset by (32, 56).
    */
   public void sizeChanged(int w, int h) {
      canvasWidth = w;
      canvasHeight = h;
      if(!layoutDone) {
         this.layout();
      }

   }

   public static int getViewWidth() {
      return viewWidth;
   }

   public static int getViewHeight() {
      return viewHeight;
   }

   public static GameScreen getInstance() {
      return instance;
   }

   public abstract Form createState();

   /**
    * While shuttingDown is set, presses go to Vibration instead of the queue; otherwise event 8
    * carries the action bit and the raw code.
    */
   public final void pressKey(int keyCode) {
      if(shuttingDown) {
         Vibration.press(this.keyCodeToAction(keyCode));
         return;
      }

      Framework.postEvent(8, this.keyCodeToAction(keyCode), keyCode);
   }

   public final void releaseKey(int keyCode) {
      if(shuttingDown) {
         Vibration.release(this.keyCodeToAction(keyCode));
      }

   }

   /**
    * The shown flag makes onShow and event 10 happen once per showing, until hideNotify clears it.
    */
   public void showNotify() {
      if(!this.shown) {
         this.onShow();
         Framework.postEvent(10, 0, 0);
         this.shown = true;
      }
   }

   public abstract void onShow();

   public void hideNotify() {
      if(this.shown) {
         this.onHide();
         this.shown = false;
      }
   }

   public abstract void onHide();

   /**
    * The repaint path goes through paint, and serviceRepaints waits for it to finish. The other
    * path draws into the Graphics saved by the first paint and does nothing before any paint has
    * run.
    */
   public static void flushFrame() {
      if(useRepaint) {
         instance.repaint();
         instance.serviceRepaints();
      } else {
         if(screenGraphics == null) {
            return;
         }

         instance.renderAll(screenGraphics);
         instance.flushRepaint();
      }

   }

   public void paint(Graphics g) {
      if(this.painting) {
         return;
      }

      // The first Graphics is kept for direct drawing and shifted once to the view's centre.
      if(screenGraphics == null) {
         screenGraphics = g;
         if(viewWidth != canvasWidth || viewHeight != canvasHeight) {
            screenGraphics.translate(canvasWidth - viewWidth >> 1, canvasHeight - viewHeight >> 1);
         }
      }

      this.painting = true;
      if(!useRepaint) {
         return;
      }

      try {
         // Clears any leftover translation so the centring offset is not applied twice.
         g.translate(-g.getTranslateX(), -g.getTranslateY());
         if(viewWidth != canvasWidth || viewHeight != canvasHeight) {
            g.translate(canvasWidth - viewWidth >> 1, canvasHeight - viewHeight >> 1);
         }

         this.renderAll(g);
      } catch (Exception e) {
         ;
      }

      g.translate(-g.getTranslateX(), -g.getTranslateY());
      this.painting = false;
   }

   /**
    * Fills the four margins in black with the translation removed, then puts the translation back.
    * An odd difference puts the extra pixel on the right or bottom: a canvas width of 177 with a
    * view of 176 gives a left strip of 0 and a right strip of 1.
    */
   private static void drawLetterbox(Graphics g) {
      if(viewWidth != canvasWidth || viewHeight != canvasHeight) {
         int tx = g.getTranslateX();
         int ty = g.getTranslateY();
         g.translate(-tx, -ty);
         g.setColor(0);
         g.setClip(0, 0, canvasWidth, canvasHeight);
         int side = canvasWidth - viewWidth >> 1;
         int band = canvasHeight - viewHeight >> 1;
         g.fillRect(0, 0, side, canvasHeight);
         side += canvasWidth - viewWidth & 1;
         g.fillRect(canvasWidth - side, 0, side, canvasHeight);
         g.fillRect(0, 0, canvasWidth, band);
         band += canvasHeight - viewHeight & 1;
         g.fillRect(0, canvasHeight - band, canvasWidth, band);
         g.translate(tx, ty);
      }

   }

   public final void renderAll(Graphics g) {
      ScreenManager.paint(g);
      if(ImageOverlay.visible) {
         ImageOverlay.draw(g);
      }

      // Drawn last so the margins cover anything painted outside the view.
      drawLetterbox(g);
   }

   public static void shutdown() {
      Framework.stop();
      CallbackTimer.shutdown();
   }

   /**
    * Returns a single bit or 0. ASCII digits 0 to 9 give 4194304 down to 8192, '*' gives 4096 and
    * '#' gives 2048. The Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE give bits 30, 28, 27,
    * 29 and 26. Code -8 maps only once markInitialized has run.
    */
   public final int keyCodeToAction(int keyCode) {
      if(keyCode >= 48 && keyCode <= 57) {
         return 4194304 >> keyCode - 48;
      } else if(keyCode == 42) {
         return 4096;
      } else if(keyCode == 35) {
         return 2048;
      } else if(initialized && keyCode == -8) {
         return 33554432;
      } else if(keyCode == -7) {
         return 8388608;
      } else if(keyCode == -6) {
         return 16777216;
      } else {
         switch(this.getGameAction(keyCode)) {
         case 1:
            return 1073741824;
         case 2:
            return 268435456;
         case 3:
         case 4:
         case 7:
         default:
            return 0;
         case 5:
            return 134217728;
         case 6:
            return 536870912;
         case 8:
            return 67108864;
         }
      }
   }

   public static void markInitialized() {
      initialized = true;
   }

   public final void flushRepaint() {
      this.repaint();
      this.serviceRepaints();
   }

   public void commandAction(Command command, Displayable displayable) {
   }

   public void keyPressed(int keyCode) {
      this.pressKey(KeyMap.translate(keyCode));
   }

   public void keyReleased(int keyCode) {
      this.releaseKey(KeyMap.translate(keyCode));
   }
}
