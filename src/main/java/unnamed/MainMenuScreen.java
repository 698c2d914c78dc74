/*
 * The main menu screen. When shown, it plays a sound in sound mode 1, lays out a centred
 * SelectableList of options, gets and schedules timer 5000, and opens the dialog and panels. A
 * confirming key either starts the closing transition for the selected item or asks to confirm
 * exit. leaveScreen then acts on exitRequested and the selected id. onCommand cycles the selection
 * frame and handles replaying the sound three seconds after sounds are stopped.
 */
package unnamed;

public final class MainMenuScreen extends NetworkScreen implements GameStrings, GameConstants {
    public SelectableList menu;
    public EventTimer arrowTimer;
    private long soundsStoppedAt = -1;

    public final void onShow() {
        super.onShow();
        DebugLog.v1Log.append6("OnCreate start").flush();
        // The carrierName "spri" suppresses this opening sound.
        if (app.gameData.soundMode == 1 && !app.carrierName.equals("spri")) {
            app.playSoundEffect(2, -1);
        }
        int myY = app.gameAreaTop + 2;
        // Leaves room for the chip image plus 4 pixels on each side of a 240-pixel layout. A
        // 20-pixel image gives 240 - 48 = 192, and x = (240 - 192) / 2 = 24 centres the list.
        int myWidth = 240 - ((app.chipAnimationImage.getWidth() + 4) * 2);
        this.menu = new SelectableList(this);
        this.menu.wrapAround = false;
        this.menu.setBounds(((240 - myWidth) / 2) + 0, myY, myWidth, app.gameAreaHeight - 4);
        this.menu.style.font = app.fontSets[2];
        this.menu.style.foregroundColor = -1;
        this.menu.style.transparent = true;
        this.menu.state = 1;
        this.menu.style.selectedColor = -1;
        this.menu.style.highlightColor = -16711817;
        this.menu.style.disabledColor = -8355712;
        this.menu.style.textFlags = 65536;
        // The online items (ids 0 and 2) are listed only for a connected player, not a guest.
        if (!app.guestMode)
            this.menu.addItem("Play Online", 0);
        this.menu.addItem("Play", 1);
        if (!app.guestMode)
            this.menu.addItem(app.getCarrierLabel(), 2);
        this.menu.addItem("Profile", 3);
        this.menu.addItem("Options", 4);
        this.menu.addItem("Help", 5);
        this.menu.addItem("About", 6);
        this.menu.addItem("Exit", 7);
        this.menu.selectFirstEnabled();
        createPanels();
        this.arrowTimer = EventTimer.getTimer(5000);
        this.arrowTimer.schedule(300, true);
        setBusy(false);
        showDialog();
        int dw = app.dialogState.getWidth();
        int dh = app.dialogState.getHeight();
        // Centres the dialog horizontally at the top of the game area, keeping its own size.
        app.dialogState.setBounds(((240 - dw) / 2) + 0, app.gameAreaTop, dw, dh);
        setFocus(this.menu);
        // onKey ignores every key while state2 is not 0, so this value blocks input until it is
        // changed again.
        this.state2 = 3;
        updateState(false);
        openPanels();
    }

    public final void onStart() {
        GameMain.setSoftKeys(4, 5);
        showSoftKeyBar();
        invalidate();
    }

    public final void onKey(int key) {
        if (this.state2 != 0) {
            return;
        }
        // busy is set by confirmExit. Keys 8388608 and 67108864 confirm: exitRequested is set and
        // the screen closes. Keys 16777216 and 33554432 cancel and give focus back to the menu.
        if (this.busy) {
            switch (key) {
                case 8388608:
                case 67108864:
                    setBusy(false);
                    this.exitRequested = true;
                    hideSoftKeyBar();
                    hideDialog();
                    closePanels();
                    break;
                case 16777216:
                case 33554432:
                    setBusy(false);
                    setFocus(this.menu);
                    break;
            }
            return;
        }
        super.onKey(key);
        switch (key) {
            case 8388608:
            case 67108864:
                int onOption = this.menu.getSelectedId();
                // Any option but Exit (id 7) plays the out transition with exitRequested cleared.
                // leaveScreen then opens the chosen screen.
                if (onOption != 7) {
                    this.exitRequested = false;
                    hideSoftKeyBar();
                    hideDialog();
                    closePanels();
                    return;
                }
                confirmExit();
                return;
            case 16777216:
            case 33554432:
                // The back-type keys ask to confirm exit whatever item is selected.
                confirmExit();
                return;
            default:
                return;
        }
    }

    public final void leaveScreen() {
        // Cancelled first, so the timer stops once the screen is left, whichever branch follows.
        this.arrowTimer.cancel();
        super.leaveScreen();
        if (this.exitRequested) {
            app.exitApp();
            return;
        }
        int selected = this.menu.getSelectedId();
        switch (selected) {
            // Ids 0 and 1 both open table selection. Only 0 plays online.
            case 0:
            case 1:
                app.gameData.tourney.online = selected == 0;
                app.gameActive = true;
                StateManager.change(new TableSelectScreen());
                return;
            case 2:
                StateManager.change(new LeaderboardMenu());
                return;
            case 3:
                // The flag is set before the avatar screen is created.
                app.avatarRequested = true;
                StateManager.change(new AvatarScreen());
                return;
            case 4:
                StateManager.change(new OptionsScreen());
                return;
            case 5:
                StateManager.change(new HelpMenuScreen());
                return;
            case 6:
                StateManager.change(new HelpTextScreen(99));
                return;
            default:
                return;
        }
    }

    /**
     * After the question is shown, the menu loses focus and busy mode starts with arguments 4 and
     * 2. The answer comes through the busy branch of onKey.
     */
    private void confirmExit() {
        showMessage("Are you sure you wish to leave the game?");
        setFocus((ChildSprite) null);
        setBusyWithCommand(true, 4, 2);
    }

    public final void onCommand(int command) {
        // 5001 refreshes the state with true. 5000 steps selectedFrame through 0 to 3 and back,
        // since (3 + 1) & 3 = 0.
        if (command == 5001) {
            updateState(true);
        }
        if (command == 5000) {
            this.menu.selectedFrame = (this.menu.selectedFrame + 1) & 3;
            invalidate();
        }
        // soundsStoppedAt is -1 when nothing is pending. Three seconds after sounds were stopped
        // below, the event is sent once and the timer resets.
        if (this.soundsStoppedAt != -1 && System.currentTimeMillis() - this.soundsStoppedAt >= 3000) {
            this.soundsStoppedAt = -1L;
            app.playSoundEffect(2, -1);
        }
        // Stops sounds and records the time, which arms the replay above. The replay check runs
        // first, so it can only fire on a later command.
        if (app.gameData.soundMode == 1 && app.stopSoundsPending) {
            app.stopSoundsPending = false;
            GameMain.stopSounds();
            this.soundsStoppedAt = System.currentTimeMillis();
        }
    }
}
