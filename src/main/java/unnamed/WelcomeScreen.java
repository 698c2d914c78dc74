package unnamed;

/**
 * Lets the player choose between creating an account and playing as guest.
 */
public final class WelcomeScreen extends NetworkScreen implements GameStrings, GameConstants {
    
    /*
     * Instance Vars
     */
    public EventTimer timer4;
    public SelectableList menu;

    /**
     * Index 0 must stay "Create Account" and index 1 "Play as Guest", because leaveScreen
     * branches on selectedIndex.
     */
    public final void onShow() {
        super.onShow();

        this.menu = new SelectableList(this);
        this.menu.wrapAround = false;
        this.menu.style.font = theme.fontSets[2];
        this.menu.setBounds(40, 126, 160, 80);
        this.menu.style.foregroundColor = 0xffffffff;
        this.menu.style.selectedColor = 0xffffffff;
        this.menu.style.highlightColor = 0xff00ff77;
        this.menu.style.transparent = true;
        this.menu.style.textFlags = 0x10000;

        this.menu.addItem("Create Account");
        this.menu.addItem("Play as Guest");

        this.createPanels();

        // Timer 5000 repeats and drives the arrow animation in onCommand. leaveScreen cancels
        // it, so it has to exist before that runs.
        this.timer4 = EventTimer.getTimer(5000);
        this.timer4.schedule(300, true);

        this.setFocus(this.menu);
        this.state2 = 3;
        this.updateState(false);

        this.setBusy(false);
        this.showDialog();
        this.openPanels();
    }

    public final void onKey(int key) {
        super.onKey(key);

        // Keys are ignored until state2 returns to 0; onShow sets it to 3.
        if (this.state2 != 0) {
            return;
        }

        // While the leave prompt is up, the first pair of keys exits the application and the
        // second pair dismisses the prompt.
        if (this.busy) {
            switch (key) {
                default:
                    break;
                case 0x00800000:
                case 0x04000000:
                    this.setBusy(false);
                    this.exitRequested = true;
                    this.hideSoftKeyBar();
                    this.hideDialog();
                    theme.exitApp();
                    return;
                case 0x01000000:
                case 0x02000000:
                    this.setBusy(false);
                    this.setFocus(this.menu);
            }
            return;
        }

        switch (key) {
            default:
                break;
            case 0x00800000:
            case 0x04000000:
                // With exitRequested false, leaveScreen follows the menu selection.
                this.exitRequested = false;
                this.hideSoftKeyBar();
                this.closePanels();
                return;
            case 0x01000000:
            case 0x02000000:
                // Other carriers leave at once, and exitRequested sends leaveScreen to
                // SoundSetupScreen. On "spri" the player confirms first.
                if (!theme.carrierName.equals("spri")) {
                    this.exitRequested = true;
                    this.hideSoftKeyBar();
                    this.closePanels();
                    break;
                }
                this.confirmLeave();
        }
    }

    public final void onStart() {
        GameMain.setSoftKeys(4, 3);

        this.showSoftKeyBar();
        this.invalidate();
    }

    public final void leaveScreen() {
        this.timer4.cancel();
        super.leaveScreen();

        if (this.exitRequested) {
            StateManager.change(new SoundSetupScreen());
            return;
        }

        // 0 means Create Account; any other index plays as guest.
        final int selected = this.menu.selectedIndex;

        if (selected == 0) {
            theme.guestMode = false;
            StateManager.change(new SignUpScreen());
            return;
        }

        theme.guestMode = true;
        theme.gameData.tourney.playerName = "Guest";
        StateManager.change(new AvatarScreen());
    }

    public final void onCommand(final int id) {
        if (id == 5001) {
            this.updateState(true);
        }

        // timer tick: advance the selection arrow animation
        if (id == 5000) {
            // Cycles 0..3. SelectableList draws frames 1-4 on the left and 6-9 on the right.
            this.menu.selectedFrame = (this.menu.selectedFrame + 1) & 0x3;
            this.invalidate();
        }
    }

    private void confirmLeave() {
        this.showMessage("Are you sure you wish to leave the game?");
        this.setFocus(null);
        this.setBusyWithCommand(true, 4, 2);
    }
}
