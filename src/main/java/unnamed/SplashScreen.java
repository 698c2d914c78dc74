/*
 * Static splash holder: setImage centres an image on screen, paint draws it once set, show
 * requests a repaint and hide posts event type 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
	public static boolean shown;

	private static Image image;
	private static int imageX;
	private static int imageY;


	public static void setImage( Image firstImage ) {
		final int width = firstImage.getWidth();
		final int height = firstImage.getHeight();

		// Shifting by 1 halves the spare space: a 240-high screen and 100-high image give y 70.
		imageY = ( GameCanvasBase.getScreenHeight() - ( height ) ) >> 1;
		imageX = ( GameCanvasBase.getScreenWidth() - ( width ) ) >> 1;

		image = firstImage;
	}


	public static void paint( Graphics g ) {
		if ( image != null )
			g.drawImage( image, imageX, imageY, 0 );
	}


	public static void hide() {
		shown = false;

		EventQueue.post( 4, 0, 0 );
	}
	
	
	public static void show() {
		shown = true;
		
		GameCanvasBase.requestRepaint();
	}
}
