/*
 * Draws one image centred on the screen over the frame, but GameScreen.renderAll calls draw only
 * while visible is true. show stores the image and its position without setting visible; hide
 * clears visible and posts event 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageOverlay {
   public static boolean visible;
   private static Image overlayImage;
   private static int overlayX;
   private static int overlayY;

   public static void show(Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      overlayY = GameCanvasBase.getScreenHeight() - height >> 1;
      overlayX = GameCanvasBase.getScreenWidth() - width >> 1;
      overlayImage = image;
   }

   public static void draw(Graphics g) {
      if(overlayImage != null) {
         g.drawImage(overlayImage, overlayX, overlayY, 0);
      }

   }

   public static void hide() {
      visible = false;
      EventQueue.post(4, 0, 0);
   }
}
