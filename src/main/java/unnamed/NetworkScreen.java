package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * state 1 slides from step 7 down to 3 and then becomes 0; state 2 slides up to 7, then passes
 * through state 7 to 3; state 5 slides down to 0 and then becomes 4; states 3 and 4 hold the
 * panels at steps 7 and 0.
 */
public class Screen extends Displayable2 implements Listener {
    public BackgroundPanel background;
    public BackgroundPanel foreground;
    public boolean showing;
    public int state;
    public int step;
    public boolean busy;
    public boolean dirty;
    public boolean pendingAction;
    public String message;
    public Timer animTimer;

    public void onEnter() {
        super.onEnter();
        // subclasses that want the panels at another step set state after calling this.
        state = 0;
        step = 0;
        colors.backgroundColor = -16777216;
        colors.filled = false;
        colors.foreground = -1;
        colors.textColor = -1;
        colors.highlight = -256;
        colors.font = ((BaseCanvas) app).font;
        GameMidlet.setSoftKeys(false, 0);
        busy = false;
        dirty = false;
    }

    public final void createPanels() {
        background = new BackgroundPanel(this, (byte) 0);
        background.sprite = app.menuIcon;
        background.setBounds(0, 0, app.menuIcon.width, app.menuIcon.height);
        foreground = new BackgroundPanel(this, (byte) 1);
        foreground.sprite = app.helpIcon;
        foreground.setBounds(0, 208 - app.helpIcon.height, app.helpIcon.width, app.helpIcon.height);
    }

    public final void hideBanner() {
        GameMidlet.stopAudio();
    }

    public final void setBusy(boolean flag) {
        setBusyWithOptions(flag, -1, -1);
    }

    public final void setBusyWithOptions(boolean flag, int idx1, int idx2) {
        app.softKeys.setSoftKeys(flag, idx1, idx2);
        // showing stays true while the soft key dialog is up; screens route keys to the dialog by
        // it.
        showing = flag;
        refresh();
    }

    public final void showMessage(String s) {
        app.softKeys.showMessage(s);
    }

    // moves the top and bottom panels one step of the slide animation
    public final void advanceStep(boolean flag) {
        int offset = 0;
        boolean moved = false;

        // state 7 lasts one tick after step 7 is reached, so the last position is drawn before
        // collectGarbage runs.
        if (state == 7) {
            state = 3;
            animTimer.cancel();
            animTimer = null;
            collectGarbage();
            offset = 7;
        } else if (state == 0) {
            offset = 3;
        } else if (state == 3) {
            offset = 7;
        } else if (state == 4) {
            offset = 0;
        } else if (state == 1) {
            moved = true;
            step--;
            offset = step;

            // at step 3 the timer stops and onExit runs once.
            if (step == 3) {
                state = 0;
                animTimer.cancel();
                animTimer = null;
                onExit();
            }
        } else if (state == 2) {
            moved = true;
            step++;
            offset = step;

            if (step == 7) {
                state = 7;
            }
        } else if (state == 5) {
            moved = true;
            step--;
            offset = step;

            if (step == 0) {
                state = 4;
                animTimer.cancel();
                animTimer = null;
                onExit();
            }
        }

        // offset must stay within 0 to 7 to index both tables.
        background.setPosition(TableLayout.blindLevels[offset]);
        foreground.setPosition(TableLayout.blindOffsets[offset]);

        // only moving states repaint, and only when flag is true; onEnter passes false.
        if (moved && flag) {
            refresh();
        }
    }

    public final void startTransitionIn() {
        // focus is taken away so keys reach no widget during the slide.
        addWidget((Region) null);

        if (animTimer != null) {
            animTimer = null;
        }

        // from state 4 the slide starts at step 0, otherwise at step 3.
        if (state == 4) {
            step = 0;
        } else {
            step = 3;
        }

        state = 2;
        animTimer = Timer.start(5001);
        animTimer.schedule(200L, true);
    }

    public final void startTransitionOut() {
        if (animTimer != null) {
            animTimer = null;
        }

        step = 7;
        state = 1;
        animTimer = Timer.start(5001);
        animTimer.schedule(200L, true);
    }

    public void onTimer(int eventType) {
        if (eventType == 5001) {
            advanceStep(true);
        }
    }

    public final void restoreSound() {
        // busy makes the widget hide only once after muteSound has shown it.
        if (busy) {
            hideWidget(GameMidlet.restoreSoundState());
            busy = false;
        }
    }

    public final void muteSound() {
        showWidget(GameMidlet.restoreSoundState());
        busy = true;
    }

    public final void restoreSoundState() {
        // dirty pairs with muteSoundState in the same way for the soft keys.
        if (dirty) {
            hideWidget(app.softKeys);
            dirty = false;
        }
    }

    public final void muteSoundState() {
        showWidget(app.softKeys);
        dirty = true;
    }

    public void onExit() {}

    public void collectGarbage() {
        System.gc();
    }

    public void paint(Graphics graphics) {
        super.graphics = graphics;
        super.paint(graphics);
    }
}
