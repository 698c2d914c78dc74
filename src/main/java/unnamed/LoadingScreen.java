package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen {

    private int backgroundColor = 3030086;
    private Sprite reel;
    private ReelView reelView;
    private int reelX;
    private int reelY;
    private Timer timer;
    private boolean backgroundDrawn;
    private int step;

    public LoadingScreen(Sprite theFaces) {
        super(null);

        this.reel = theFaces;
        this.reel.setFrameCount(4);
        this.reelView = new ReelView();
        this.reelView.setSprite(this.reel);
        this.reelView.frame = 0;

        // The >> binds looser than -, so this is (screen width - frame width) / 2, centring the
        // reel; a 176-wide screen and 40-wide frame give 68.
        this.reelX = BaseCanvas.screenWidth() - this.reel.frameWidth >> 1;
        this.reelY = BaseCanvas.screenHeight() - this.reel.frameHeight >> 1;
        this.step = 0;
        this.reelView.setPosition(this.reelX, this.reelY);
        this.backgroundDrawn = false;
    }

    @Override
    public final void paint(Graphics theGraphics) {
        // The background is filled once only; later repaints draw just the reel over it, so
        // anything else painted over the screen stays until the reel covers it.
        if (!this.backgroundDrawn) {
            theGraphics.setColor(this.backgroundColor);
            theGraphics.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
            this.backgroundDrawn = true;
        }
        this.reelView.paint(theGraphics);

        // Clearing shown lets the next refresh() post a new repaint event, since refresh() posts
        // only while shown is false.
        this.shown = false;
    }

    @Override
    public final void start() {
        // Each step stops and restarts this timer with a new period: 125 ms between frames, 1000
        // ms for the pauses.
        this.timer = Timer.create(1);
        this.timer.listener = this;
        this.timer.start(125L, true);

        refresh();
    }

    @Override
    public final void onTimerTick(int theTick) {
        // The steps run in order 0 to 3; step 3 stops the timer and shows the next screen, so
        // later ticks are not expected.
        switch (this.step) {
            // reels are spinning up
            case 0:
                // Spin-up stops at frame count minus 2; with 4 frames it shows frames 0, 1 and 2,
                // and the last frame is kept for step 2's end.
                if (this.reelView.frame < this.reelView.getFrameCount() - 2) {
                    this.reelView.nextFrame();
                    refresh();
                } else {
                    this.step++;
                    this.timer.stop(false);
                    this.timer.start(1000L, true);
                }
                break;

            // pause end of spin
            case 1:
                this.step++;
                this.timer.stop(false);
                this.timer.start(125L, true);
                break;

            // reel spins back down
            case 2:
                if (this.reelView.frame > 0) {
                    this.reelView.frame--;
                    refresh();
                } else {
                    this.step++;
                    // After spinning back down to frame 0, the reel jumps to the last frame, which
                    // is held for one second before the next screen.
                    this.reelView.frame = this.reelView.getFrameCount() - 1;
                    refresh();
                    this.timer.stop(false);
                    this.timer.start(1000L, true);
                }
                break;

            // pause final frame and advance to next screen
            case 3:
                this.timer.stop(true);
                Display.show(BaseCanvas.getInstance().createScreen());
                break;
        }
    }

    @Override
    public final void release() {
        // Drops the sprite references; paint or a timer tick after this would fail on the null
        // reelView.
        this.reel = null;
        this.reelView = null;
    }
}
