package unnamed;

public final class OptionsScreen extends NetworkScreen
implements GameStrings, GameConstants {

    public InputHistory currentItem;
    public SelectableList optionsMenu;
    public TextLabel titleBar;
    public EventTimer menuTimer;
    public byte savedSound;
    public byte savedVibration;
    public byte savedSoundPrompt;
    public byte savedMode;

    /**
     * Snapshots the stored options so a discarding exit can restore them, then builds the title
     * bar and the menu.
     */
    public final void onShow() {
        super.onShow();

        // These copies are written back to gameData in leaveScreen when exitRequested is true.
        savedSound = app.gameData.soundMode;
        savedSoundPrompt = app.gameData.soundPrompt;
        savedVibration = app.gameData.vibration;
        savedMode = app.gameData.ignoreChat;

        titleBar = new TextLabel(this);
        titleBar.style.font = app.fontSets[2];
        int titleHeight = titleBar.style.font.ascent;
        int titleY = 4 + app.gameAreaTop;
        // The menu is inset by the panel width plus 4 on each side and centred, so a 20-pixel
        // panel gives width 192 at x 24. chipAnimationImage is set in initButtons, which must have run
        // before this screen is shown.
        int menuWidth = 240 - (app.chipAnimationImage.getWidth() + 4) * 2;
        int menuX = (240 - menuWidth) / 2;
        titleBar.setBounds(0, titleY, 240, titleHeight);
        titleBar.style.textFlags = 16842752;
        titleBar.style.foregroundColor = -15839;
        titleBar.style.transparent = true;
        titleBar.setText("OPTIONS");
        int menuY = titleY + titleHeight;
        // usedHeight is always 4 plus the title ascent; with gameAreaHeight 137 from layoutSizes
        // and an ascent of 12, the menu is 121 high.
        int usedHeight = menuY - app.gameAreaTop;
        int menuHeight = app.gameAreaHeight - usedHeight;
        optionsMenu = new SelectableList(this);
        optionsMenu.wrapAround = false;
        optionsMenu.style.font = app.fontSets[2];
        optionsMenu.setBounds(menuX, menuY, menuWidth, menuHeight);
        optionsMenu.style.foregroundColor = -1;
        optionsMenu.style.selectedColor = -1;
        optionsMenu.style.highlightColor = -16711817;
        optionsMenu.style.transparent = true;
        optionsMenu.style.textFlags = 65536;

        // Sound rows exist only when the carrier is not "spri", and every later use of items 0 and
        // 1 sits under the same test.
        if (!app.carrierName.equals("spri")) {
            currentItem = optionsMenu.addItem("Sound OFF", 0);
            currentItem.push("Sound ON");
            currentItem.push("Sound IN-GAME");
            currentItem = optionsMenu.addItem("Sound Prompt OFF", 1);
            currentItem.push("Sound Prompt ON");
        }
        currentItem = optionsMenu.addItem("Vibration OFF", 2);
        currentItem.push("Vibration ON");

        /* sound, prompt, vibration */
        if (!app.carrierName.equals("spri")) {
            optionsMenu.getItem(0).value = app.gameData.soundMode;
            optionsMenu.getItem(1).value = app.gameData.soundPrompt;
        }
        // This runs before the value is set, so a device without vibration shows OFF on a
        // disabled row.
        if (!app.vibrationAvailable) {
            app.gameData.vibration = 0;
            optionsMenu.getItem(2).enabled = false;
        }
        optionsMenu.getItem(2).value = app.gameData.vibration;
        createPanels();
        // The timer is created with 5000, the value onCommand treats as a highlight-frame step;
        // the 300 with true asks for repeats.
        menuTimer = EventTimer.getTimer(5000);
        menuTimer.schedule(300, true);
        // While state2 is non-zero, onKey ignores all input.
        state2 = 3;
        updateState(false);
        openPanels();
    }

    public final void onKey(int key) {
        if (state2 != 0)
            return;

        super.onKey(key);

        /* Proceed according to keys */
        switch (key) {
            /* leave and keep the changes */
            case 8388608:
            case 67108864:
                // False keeps the menu choices: leaveScreen copies them into gameData and saves
                // them.
                exitRequested = false;
                hideSoftKeyBar();
                closePanels();
                break;
            /* leave and discard the changes */
            case 16777216:
            case 33554432:
                // True makes leaveScreen restore the values snapshotted in onShow.
                exitRequested = true;
                hideSoftKeyBar();
                closePanels();
                break;

            case 134217728:
            case 268435456:
                // Only sound (id 0) and vibration (id 2) take effect at once; the prompt row is
                // applied only on a keeping exit.
                int item = optionsMenu.getSelectedItem().value;
                int id = optionsMenu.getSelectedId();

                if (id == 0) {
                    app.gameData.soundMode = (byte) item;
                    applySoundOption();
                }

                if (id == 2) {
                    app.gameData.vibration = (byte) item;
                    // vibrate acts only when speed is exactly 1.
                    if (item > 0)
                        app.vibrate();
                }

                break;
            default:
        }
    }

    public final void onStart() {
        setFocus(optionsMenu);
        // GameMain.setSoftKeys only sets soft keys 4 and 2.
        GameMain.setSoftKeys(4, 2);
        showSoftKeyBar();
        invalidate();
    }

    public final void leaveScreen() {
        // The repeating timer is stopped before the screen is torn down.
        menuTimer.cancel();
        super.leaveScreen();

        if (exitRequested == true) {
            app.gameData.soundMode = savedSound;
            app.gameData.soundPrompt = savedSoundPrompt;
            app.gameData.vibration = savedVibration;
            app.gameData.ignoreChat = savedMode;
        } else {
            /* Set options based on selected item */
            if (!app.carrierName.equals("spri")) {
                int soundValue = optionsMenu.getItem(0).value;
                app.gameData.soundMode = (byte) soundValue;
                // Leaving with sound ON plays effect 2 with loop -1.
                if (soundValue == 1)
                    app.playSoundEffect(2, -1);
                int promptValue = optionsMenu.getItem(1).value;
                app.gameData.soundPrompt = (byte) promptValue;
            }
            int vibrationValue = optionsMenu.getItem(2).value;
            app.gameData.vibration = (byte) vibrationValue;
            app.saveOptions();
        }
        // Both exits return to the main menu.
        StateManager.change(new MainMenuScreen());
    }

    public final void onCommand(int key) {
        if (key == 5001) {
            updateState(true);
        }
        if (key == 5000) {
            // Cycles through 0..3: 3 + 1 = 4, and 4 & 3 = 0.
            optionsMenu.selectedFrame++;
            optionsMenu.selectedFrame &= 3;
            invalidate();
        }
    }

    private void applySoundOption() {
        // The running clip is stopped first so switching modes never leaves it playing; effect 0
        // then plays only for a mode above 0.
        GameMain.stopSounds();
        if (!app.carrierName.equals("spri")) {
            if (app.gameData.soundMode > 0) {
                app.playSoundEffect(0, 1);
            }
        }
    }
}
