package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the menu screens: the sliding top and bottom panels, the dialog and soft keys, and the
 * replies of the web requests. state2 1 slides from step 7 down to 3 and then becomes 0; state2 2
 * slides up to 7, then passes through state2 7 to 3; state2 5 slides down to 0 and then becomes 4;
 * states 3 and 4 hold the panels at steps 7 and 0.
 */
public class NetworkScreen extends Form2 implements Filter {
    public GameMain game = GameMain.instance2;
    public GameMain app = game;
    public GameMain theme = game;
    public NetworkQueue networkQueue = NetworkQueue.getInstance();
    public NetworkQueue webClient = networkQueue;
    public NetworkQueue network = networkQueue;
    public BackgroundPanel background;
    public BackgroundPanel foreground;
    public boolean busy;
    public boolean softKeysEnabled;
    public byte state2;
    public int step;
    public boolean barShown;
    public boolean dialogShown;
    public boolean exitRequested;
    public String errorMessage;
    public EventTimer animTimer;

    public NetworkScreen() {
        super(null);
        setBounds(0, 0, 240, 320);
    }

    public void onShow() {
        super.onShow();
        // subclasses that want the panels at another step set state2 after calling this.
        state2 = 0;
        step = 0;
        style.foregroundColor = -1;
        style.transparent = false;
        style.selectedColor = -1;
        style.backgroundColor = -16777216;
        style.highlightColor = -256;
        style.font = game.defaultFont;
        GameMain.setSoftKeys(-1, -1);
        barShown = false;
        dialogShown = false;
    }

    public final void createPanels() {
        background = new BackgroundPanel(this, (byte) 0);
        background.icon = game.titleSprite;
        background.setBounds(0, 0, game.titleSprite.frameWidth, game.titleSprite.frameHeight);
        foreground = new BackgroundPanel(this, (byte) 1);
        foreground.icon = game.nameBarSprite;
        foreground.setBounds(0, 320 - game.nameBarSprite.frameHeight, game.nameBarSprite.frameWidth, game.nameBarSprite.frameHeight);
    }

    public final void setHandleSoftKeys() {
        createPanels();
    }

    public final void startLoading() {
        GameMain.showSplash();
    }

    public final void stopLoading() {
        GameMain.hideSplash();
    }

    public final void setBusy(boolean flag) {
        setBusyWithCommand(flag, -1, -1);
    }

    public final void setBusyWithCommand(boolean flag, int rightKey, int leftKey) {
        game.dialogState.setActive(flag, rightKey, leftKey);
        // busy stays true while the dialog is up; screens route keys to the dialog by it.
        busy = softKeysEnabled = flag;
        invalidate();
    }

    public final void showMessage(String s) {
        game.dialogState.setText(s);
    }

    // moves the top and bottom panels one step of the slide animation
    public final void updateState(boolean flag) {
        int offset = 0;
        boolean moved = false;

        // state2 7 lasts one tick after step 7 is reached, so the last position is drawn before
        // leaveScreen runs.
        if (state2 == 7) {
            state2 = 3;
            animTimer.cancel();
            animTimer = null;
            leaveScreen();
            offset = 7;
        } else if (state2 == 0) {
            offset = 3;
        } else if (state2 == 3) {
            offset = 7;
        } else if (state2 == 4) {
            offset = 0;
        } else if (state2 == 1) {
            moved = true;
            step--;
            offset = step;

            // at step 3 the timer stops and onStart runs once.
            if (step == 3) {
                state2 = 0;
                animTimer.cancel();
                animTimer = null;
                onStart();
            }
        } else if (state2 == 2) {
            moved = true;
            step++;
            offset = step;

            if (step == 7) {
                state2 = 7;
            }
        } else if (state2 == 5) {
            moved = true;
            step--;
            offset = step;

            if (step == 0) {
                state2 = 4;
                animTimer.cancel();
                animTimer = null;
                onStart();
            }
        }

        // offset must stay within 0 to 7 to index both tables.
        background.setY(Assets.topPanelY[offset]);
        foreground.setY(Assets.bottomPanelY[offset]);

        // only moving states repaint, and only when flag is true; onShow passes false.
        if (moved && flag) {
            invalidate();
        }
    }

    public final void closePanels() {
        // focus is taken away so keys reach no widget during the slide.
        setFocus((ChildSprite) null);

        if (animTimer != null) {
            animTimer = null;
        }

        // from state2 4 the slide starts at step 0, otherwise at step 3.
        if (state2 == 4) {
            step = 0;
        } else {
            step = 3;
        }

        state2 = 2;
        animTimer = EventTimer.getTimer(5001);
        animTimer.schedule(200L, true);
    }

    public final void openPanels() {
        if (animTimer != null) {
            animTimer = null;
        }

        step = 7;
        state2 = 1;
        animTimer = EventTimer.getTimer(5001);
        animTimer.schedule(200L, true);
    }

    // the state2 5 slide: from step 7 down to 0, then state2 4 and onStart.
    public final void openPanelsFully() {
        openPanels();
        state2 = 5;
    }

    public void onCommand(int eventType) {
        if (eventType == 5001) {
            updateState(true);
        }
    }

    public final void hideSoftKeyBar() {
        // barShown makes the soft key bar hide only once after showSoftKeyBar has shown it.
        if (barShown) {
            removeChild(SoftKeyBar.getInstance());
            barShown = false;
        }
    }

    public final void showSoftKeyBar() {
        addChild(SoftKeyBar.getInstance());
        barShown = true;
    }

    public final void hideDialog() {
        // dialogShown pairs with showDialog in the same way for the dialog.
        if (dialogShown) {
            removeChild(game.dialogState);
            dialogShown = false;
        }
    }

    public final void showDialog() {
        addChild(game.dialogState);
        dialogShown = true;
    }

    public final void showChild(ChildSprite child) {
        setFocus(child);
    }

    public final void setFocusChild(ChildSprite child) {
        setFocus(child);
    }

    public final void attachChild(ChildSprite child) {
        setFocus(child);
    }

    public void onStart() {}

    public void leaveScreen() {
        System.gc();
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
    }

    /**
     * A reply that fails, or that onWebData rejects, stores its message in errorMessage and posts
     * event 220; a screen that takes the reply posts 219 itself.
     */
    public boolean accept(Request request) {
        try {
            onWebData(request, GameMain.parseResponse(request));
        } catch (Exception e) {
            errorMessage = e.getMessage();
            EventQueue.post(220, 0, 0);
        }
        return false;
    }

    public void onWebData(Request request, TlvNode response) throws Exception {}
}
