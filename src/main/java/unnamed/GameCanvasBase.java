package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shared canvas that routes keys into the event pump and letterboxes content of one size inside a
 * canvas of another.
 */
public abstract class GameCanvasBase extends Canvas implements CommandListener {

	/**
	 * Specifies the width of the content to display.
	 */
	public static int logicalWidth = -1;
	/**
	 * Specifies the height of the content to display.
	 */
	public static int logicalHeight = -1;
	/**
	 * Indicates the width of the canvas.
	 */
	public static int designWidth;
	/**
	 * Indicates the height of the canvas.
	 */
	public static int designHeight;
	/**
	 * Instance of the central game canvas.
	 */
	public static GameCanvasBase instance;
	/**
	 * Actual MIDlet that launched the application.
	 */
	public static MIDlet midlet;
	/**
	 * Indicates whether the -8 key code is mapped
	 * to a soft key.
	 */
	public static boolean softKeyBackEnabled;
	/**
	 * Flags whether key presses go directly to the
	 * BitFlags class instead of the event queue.
	 */
	public static boolean keysEnabled;
	/**
	 * Flag indicating whether the canvas is
	 * presently the displayed object.
	 */
	private boolean shown;
	/**
	 * Indicates whether the canvas has been
	 * initialized.
	 */
	private static boolean initialized = false;
	/**
	 * Indicates whether the application
	 * should respond to repaint() requests.
	 */
	private static boolean useRepaint = true;
	/**
	 * Default font used by new styles.
	 */
	public BitmapFont defaultFont;
	/**
	 * Reference to the graphics context
	 * used to paint the application.
	 */
	private static Graphics graphics;
	/**
	 * Indicates whether a repaint operation is
	 * in process.
	 */
	private boolean painting;

	public GameCanvasBase(MIDlet midlet) {
		this.shown = false;
		this.painting = false;
		instance = this;
		this.midlet = midlet;
		// The logs must exist before any class that logs is first used.
		DebugLog.init(Display.getDisplay(midlet));
		// Both settings default to true, so by default it starts full screen and initializes at
		// once with 240 by 320.
		boolean useSetFullScreen = AppProperties.getBooleanProperty(midlet,
				"USE_SETFULLSCREEN", true);
		boolean notCallSizeChanged = AppProperties.getBooleanProperty(midlet,
				"DOESNT_CALL_SIZECHANGED", true);
		if (useSetFullScreen == true) {
			setFullScreenMode(true);
		}
		if (notCallSizeChanged == true) {
			designWidth = 240;
			designHeight = 320;
			initDimensions();
		}
	}

	/**
	 * Initializes the canvas and event pump.
	 */
	public void initDimensions() {
		initialized = true;
		// Content size is fixed from the design size at first initialization; later size changes
		// only alter the design size.
		logicalWidth = designWidth;
		logicalHeight = designHeight;
		enableSoftKeys();
		EventQueue.start();
	}

	/**
	 * Saves the width and height parameters into
	 * the design dimensions.
	 */
	public final void sizeChanged(int w, int h) {
		// After initialization this changes only the outer size, so the difference becomes
		// letterbox margins.
		designWidth = w;
		designHeight = h;
		if (initialized == false) {
			initDimensions();
		}
	}

	/**
	 * @return width of the displayed content
	 */
	public static int getScreenWidth() {
		return logicalWidth;
	}

	/**
	 * @return height of the displayed content
	 */
	public static int getScreenHeight() {
		return logicalHeight;
	}

	/**
	 * @return canvas that is drawn to the 
	 * display device
	 */
	public static GameCanvasBase getInstance() {
		return instance;
	}

	public abstract Form2 getFirstScreen();

	/**
	 * Invoked by the system when a key is pressed.
	 * @param key value corresponding to the key pressed
	 */
	public final void keyPressed(int key) {
		// With keys enabled, presses bypass the queue and the BitFlags state changes at once on the
		// UI thread.
		if (keysEnabled == true) {
			BitFlags.setFlags(toKeyMask(key));
		} else {
			// Posted as type 8 with both the mask and the raw key code.
			EventQueue.post(8, toKeyMask(key), key);
		}
	}

	/**
	 * Invoked by the system when a key is released.
	 * @param key value corresponding to the key released
	 */
	public final void keyReleased(int key) {
		if (keysEnabled) {
			BitFlags.clearFlags(toKeyMask(key));
		}
	}

	/**
	 * Invoked by the system when the canvas is
	 * shown.
	 */
	public final void showNotify() {
		// Guarded so repeated show notifications call onShown and post event 10 only once.
		if (this.shown == false) {
			onShown();
			EventQueue.post(10, 0, 0);
			this.shown = true;
		}
	}

	public abstract void onShown();

	/**
	 * Invoked by the system when the canvas is
	 * hidden.
	 */
	public final void hideNotify() {
		if (this.shown == true) {
			onHidden();
			this.shown = false;
		}
	}

	public abstract void onHidden();

	/**
	 * Repaints the canvas as soon as possible
	 * by calling repaint() followed by
	 * serviceRepaints().
	 */
	public static void requestRepaint() {
		if (useRepaint == true) {
			instance.repaint();
			instance.serviceRepaints();
		} else {
			// Do nothing if there is no graphics
			if (graphics == null) return;
			// Draw to the stored graphics context
			instance.paintContent(graphics);
			// Now flush the display
			instance.flushDisplay();
		}
	}

	/**
	 * Renders the canvas and all other visual
	 * components to the graphics display.
	 */
	public final void paint(Graphics g) {
		// Do not paint recursively
		if (this.painting) return;
		// Keep the first graphics reference
		if (graphics == null) {
			// The first graphics context is kept for painting outside repaint when repainting is
			// disabled.
			graphics = g;
			// Adjust origin for letterboxed display
			if (logicalWidth != designWidth
					|| logicalHeight != designHeight) {
				// Centres the content; for example a 304 by 432 canvas with 240 by 320 content
				// gives an offset of 32, 56.
				graphics.translate(
						(designWidth - logicalWidth) >> 1,
						(designHeight - logicalHeight) >> 1);
			}
		}
		// Do not render if not using repaints
		this.painting = true;
		// Returns with painting still true, so later paint calls return at once.
		if (useRepaint == false) return;
		try {
			// Resets any leftover translation before applying the centring offset.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			if (logicalWidth != designWidth
					|| logicalHeight != designHeight) {
				g.translate((designWidth - logicalWidth) >> 1,
						(designHeight - logicalHeight) >> 1);
			}
			paintContent(g);
		} catch (Exception e) {}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		this.painting = false;
	}

	/**
	 * Draws the letterbox around a non-standard display
	 * so that only the portion to use is visible.
	 */
	private static void drawLetterbox(Graphics g) {
		// Do nothing if drawing to the correct size
		if (logicalWidth == designWidth
				&& logicalHeight == designHeight) {
			return;
		}
		// Get current offset
		int offsetX = g.getTranslateX();
		int offsetY = g.getTranslateY();
		// Change origin and then render background
		g.translate(-offsetX, -offsetY);
		g.setColor(0);
		// Clip covers the whole canvas so the bars can be drawn outside the content area.
		g.setClip(0, 0, designWidth, designHeight);
		final int marginX = ((designWidth - logicalWidth) >> 1);
		final int marginY = ((designHeight - logicalHeight) >> 1);
		g.fillRect(0, 0, marginX, designHeight);
		int viewWidth = marginX +
				((designWidth - logicalWidth) & 1);
		g.fillRect(designWidth - viewWidth, 0,
				viewWidth, designHeight);
		g.fillRect(0, 0, designWidth, marginY);
		int viewHeight = marginY +
				((designHeight - logicalHeight) & 1);
		g.fillRect(0, designHeight - viewHeight,
				designWidth, viewHeight);
		// Restores the caller's translation.
		g.translate(offsetX, offsetY);
	}

	/**
	 * Calls the paint method of the StateManager class to
	 * paint all visible components, then draws the
	 * splash image and the letterbox.
	 */
	public final void paintContent(Graphics g) {
		// Draw all visible components
		StateManager.paint(g);
		// Draw splash image if shown
		if (SplashScreen.shown) {
			SplashScreen.paint(g);
		}
		drawLetterbox(g);
	}

	/**
	 * Stops all engines and pools responsible for 
	 * processing events and handling Timers.
	 */
	public static void cleanup() {
		EventQueue.stop();
		EventTimer.shutdown();
		NetworkQueue.shutdown();
	}

	/**
	 * Translates the keyCode parameter passed on
	 * a keyboard event and converts it to a key
	 * mask bit to signal the BitFlags management class.
	 */
	public final int toKeyMask(int keyCode) {
		if (keyCode >= 0x30 && keyCode <= 0x39) {
			// Digit keys map to one bit each: '0' to 0x400000, down to '9' to 0x400000 shifted
			// right 9 places, which is 0x2000.
			return (0x400000 >> (keyCode - 0x30));
		}
		if (keyCode == '*') {
			return 0x1000;
		}
		if (keyCode == '#') {
			return 0x0800;
		}
		if (softKeyBackEnabled == true) {
			if (keyCode == -8) {
				return 0x2000000;
			}
		}
		if (keyCode == -203) {
			return 0x800000;
		}
		if (keyCode == -202) {
			return 0x1000000;
		}
		// MicroEmulator and most handsets send -7 and -6 for the two soft keys.
		if (keyCode == -7) {
			return 0x800000;
		}
		if (keyCode == -6) {
			return 0x1000000;
		}
		// Other keys fall back to the platform game actions; unmapped keys give 0.
		switch(getGameAction(keyCode)) {
			case UP:
				return 0x40000000;
			case LEFT:
				return 0x10000000;
			case RIGHT:
				return 0x8000000;
			case DOWN:
				return 0x20000000;
			case FIRE:
				return 0x4000000;
			default:
				return 0x0;
		}
	}

	/**
	 * Sets the softKeyBackEnabled flag to true.
	 */
	public static void enableSoftKeys() {
		softKeyBackEnabled = true;
	}

	public final void flushDisplay() {
		repaint();
		serviceRepaints();
	}

	public final void commandAction(Command command, Displayable component) {}
}
