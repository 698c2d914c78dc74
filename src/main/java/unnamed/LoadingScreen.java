/*
 * Plays a splash animation before the game starts. It fills the background once, then a repeating
 * timer calls onCommand, which steps a four-frame reel through four stages: spin up, pause, spin
 * down, and pause on the last frame. Each frame change calls invalidate, and paint clears
 * invalidated so the next change can request another repaint. The last stage switches to the
 * canvas's first screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Form2 {

    private int backgroundColor = 3030086;
    private SpriteSheet reel;
    private ScrollState reelView;
    private int reelX;
    private int reelY;
    private EventTimer timer;
    private boolean backgroundDrawn;
    private int step;

    public LoadingScreen(SpriteSheet theFaces) {
        super(null);

        this.reel = theFaces;
        // The constructor splits the given sheet into four frames before the view that steps
        // through them is built.
        this.reel.setFrameCount(4);
        this.reelView = new ScrollState();
        this.reelView.setModel(this.reel);
        this.reelView.index = 0;

        // The >> binds looser than -, so this is (screen width - frame width) / 2, centring the
        // reel; a 240-wide screen and 40-wide frame give 100.
        this.reelX = GameCanvasBase.getScreenWidth() - this.reel.frameWidth >> 1;
        this.reelY = GameCanvasBase.getScreenHeight() - this.reel.frameHeight >> 1;
        this.step = 0;
        this.reelView.setOffset(this.reelX, this.reelY);
        this.backgroundDrawn = false;
    }

    @Override
    public final void paint(Graphics theGraphics) {
        // The background is filled only on the first paint, and later paints redraw just the reel
        // over it.
        if (!this.backgroundDrawn) {
            theGraphics.setColor(this.backgroundColor);
            theGraphics.fillRect(0, 0, GameCanvasBase.getScreenWidth(), GameCanvasBase.getScreenHeight());
            this.backgroundDrawn = true;
        }
        this.reelView.paint(theGraphics);

        // Clearing invalidated lets the next invalidate() post a new repaint event, since
        // invalidate() posts only while invalidated is false.
        this.invalidated = false;
    }

    @Override
    public final void activate() {
        // Timer 1 is aimed at this screen, so its ticks arrive in onCommand, starting at a 125 ms
        // period.
        this.timer = EventTimer.getTimer(1);
        this.timer.target = this;
        this.timer.schedule(125L, true);

        invalidate();
    }

    @Override
    public final void onCommand(int theTick) {
        switch (this.step) {
            // reels are spinning up
            case 0:
                // The reel advances until its index reaches count minus 2, so with 4 frames it
                // shows 0, 1 and 2 and keeps the last frame for stage 3.
                if (this.reelView.index < this.reelView.getCount() - 2) {
                    this.reelView.advance();
                    invalidate();
                } else {
                    this.step++;
                    // The period is changed by cancelling and rescheduling: 125 ms per frame while
                    // spinning, 1000 ms for each pause.
                    this.timer.cancelTimer(false);
                    this.timer.schedule(1000L, true);
                }
                break;

            // pause end of spin
            case 1:
                this.step++;
                this.timer.cancelTimer(false);
                this.timer.schedule(125L, true);
                break;

            // reel spins back down
            case 2:
                if (this.reelView.index > 0) {
                    this.reelView.index--;
                    invalidate();
                } else {
                    this.step++;
                    // Once back at frame 0, the reel jumps to its last frame, which stays on
                    // screen during the final pause.
                    this.reelView.index = this.reelView.getCount() - 1;
                    invalidate();
                    this.timer.cancelTimer(false);
                    this.timer.schedule(1000L, true);
                }
                break;

            // pause final frame and advance to next screen
            case 3:
                // This is the only stage that passes true to cancelTimer, just before the screen
                // is left.
                this.timer.cancelTimer(true);
                StateManager.change(GameCanvasBase.getInstance().getFirstScreen());
                break;
        }
    }

    @Override
    public final void onHide() {
        // Dropping the reel and view on hide means paint and onCommand must not run again after
        // this.
        this.reel = null;
        this.reelView = null;
    }
}
