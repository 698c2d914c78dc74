/*
 * Help menu screen listing five topics; choosing one opens HelpTextScreen with the list index, and
 * backing out returns to MainMenuScreen. While shown, a repeating 300 ms timer with id 5000 drives
 * onCommand to step the selection frame.
 */
package unnamed;

public final class HelpMenuScreen extends NetworkScreen implements GameStrings, GameConstants {

    public TextLabel titleLabel;
    public SelectableList menuList;
    public EventTimer refreshTimer;

    public final void onShow() {
        super.onShow();

        titleLabel = new TextLabel(this);
        titleLabel.style.font = app.fontSets[2];
        int lineHeight = titleLabel.style.font.ascent;
        int textY = app.gameAreaTop + 4;
        // The list width is the screen width less two chip images plus padding, then centred: a
        // chip 20 pixels wide gives menuW 192 and menuX 24.
        int menuX = 240 - (app.chipAnimationImage.getWidth() + 4) * 2;
        int menuW = menuX;
        menuX = (240 - menuW) / 2;
        titleLabel.setBounds(0, textY, 240, lineHeight);
        titleLabel.style.textFlags = 65536;
        titleLabel.style.foregroundColor = 0xFFFFC221;
        titleLabel.style.transparent = true;
        String labelText = "Help";
        labelText = "Help".toUpperCase();
        titleLabel.setText(labelText);

        menuList = new SelectableList(this);

        int menuY = textY + lineHeight;
        int menuH = app.gameAreaHeight - (menuY - app.gameAreaTop);

        menuList.wrapAround = false;
        menuList.setBounds(menuX, menuY, menuW, menuH);
        menuList.style.font = app.fontSets[2];
        menuList.style.foregroundColor = 0xFFFFFFFF;
        menuList.style.transparent = true;
        menuList.state = 1;
        menuList.style.selectedColor = 0xFFFFFFFF;
        menuList.style.highlightColor = 0xFF00FF77;
        menuList.style.textFlags = 65536;

        // The order of these items is the index HelpTextScreen switches on: 0 Controls through 4
        // Play Tiers.
        menuList.addItem("Controls");
        menuList.addItem("How To Play");
        menuList.addItem("Game Menu");
        menuList.addItem("Terminology");
        menuList.addItem("Play Tiers");

        createPanels();

        // Id 5000 is the command number handled in onCommand; getTimer returns the same timer on
        // later visits.
        refreshTimer = EventTimer.getTimer(5000);
        refreshTimer.schedule(300, true);

        setFocus(menuList);
        state2 = 3;
        updateState(false);
        openPanels();
    }

    public final void onKey(int key) {
        super.onKey(key);
        if (state2 != 0) {
            return;
        }

        switch (key) {
            case 16777216:
            case 33554432:
                exitRequested = true;
                hideSoftKeyBar();
                closePanels();
                break;
            // These keys choose the highlighted topic; leaveScreen reads exitRequested to pick the
            // next screen.
            case 8388608:
            case 67108864:
                exitRequested = false;
                hideSoftKeyBar();
                closePanels();
                break;
        }

    }

    public final void onStart() {
        GameMain.setSoftKeys(4, 3);
        showSoftKeyBar();
        invalidate();
    }

    public final void leaveScreen() {
        // Stops the repeating frame timer before leaving so it no longer ticks for this screen.
        refreshTimer.cancel();

        super.leaveScreen();
        if (exitRequested) {
            StateManager.change(new MainMenuScreen());
        } else {
            int index = menuList.selectedIndex;

            StateManager.change(new HelpTextScreen(index));
        }
    }

    public final void onCommand(int command) {
        switch (command) {
            case 5001:
                updateState(true);
                break;
        }
        switch (command) {
            case 5000:
                // Masking with 3 cycles the frame 0, 1, 2, 3, 0 on each timer tick.
                menuList.selectedFrame = (menuList.selectedFrame + 1) & 3;
                invalidate();
                break;
        }
    }
}
