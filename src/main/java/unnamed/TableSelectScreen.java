/*
 * Game type menu. A yellow header shows the player name with the online or offline bank, and a
 * list offers Table Play and Head-To-Head, plus Tournament only offline and outside guest mode. A
 * 300 ms timer sends command 5000 to animate the highlight. OK stores the chosen index as
 * tourney.gameType and opens the buy-in screen; the back keys set exitRequested and close the
 * panels, and leaveScreen then returns to the main menu.
 */
package unnamed;

public final class TableSelectScreen extends NetworkScreen implements
        GameStrings, GameConstants {

    public TableSelectScreen() {
    }

    public final void onShow() {
        super.onShow();
        String s;
        if (game.gameData.tourney.online) {
            int i = game.gameData.onlineBank;
            // For the online bank, " (online)" is added after the formatted amount.
            s = (new StringBuffer()).append(GameMain.formatMoney(i)).append(
                    " (").append("online").append(")").toString();
        } else {
            int j = game.gameData.bank;
            s = GameMain.formatMoney(j);
        }
        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fontSets[1];
        titleLabel.setBounds(0, 106, 240, 14);
        titleLabel.style.textFlags = 65536;
        titleLabel.style.foregroundColor = 0xffffff00;
        titleLabel.style.transparent = true;
        titleLabel.setText((new StringBuffer()).append(game.gameData.tourney.playerName)
                .append(" ").append(s).toString());
        // A header wider than 240 px is refitted with fitText, which gets the name apart from the
        // money suffix.
        if (titleLabel.isWiderThan(240))
            titleLabel.fitText(game.gameData.tourney.playerName, 240,
                    (new StringBuffer()).append(" ").append(s).toString(), true);
        gameTypeList = new SelectableList(this);
        gameTypeList.wrapAround = false;
        gameTypeList.setBounds(40, 138, 160, 74);
        gameTypeList.style.font = game.fontSets[2];
        gameTypeList.style.foregroundColor = 0xffffffff;
        gameTypeList.style.transparent = true;
        gameTypeList.state = 1;
        gameTypeList.style.selectedColor = 0xffffffff;
        gameTypeList.style.highlightColor = 0xff00ff77;
        gameTypeList.style.textFlags = 65536;
        gameTypeList.addItem("Table Play");
        gameTypeList.addItem("Head-To-Head");
        // Order matters, since leaveScreen stores selectedIndex as gameType: 0 Table Play, 1
        // Head-To-Head, 2 Tournament.
        if (!game.gameData.tourney.online && !game.guestMode)
            gameTypeList.addItem("Tournament");
        createPanels();
        repaintTimer = EventTimer.getTimer(5000);
        repaintTimer.schedule(300L, true);
        showChild(gameTypeList);
        // Coming from the main menu the panels slide open; back from the buy-in screen the menu
        // shows at once.
        if (game.gameActive) {
            state2 = 3;
            updateState(false);
            openPanels();
        } else {
            state2 = 0;
            updateState(false);
            onStart();
        }
    }

    public final void onKey(int i) {
        super.onKey(i);
        // Keys act only while state2 is 0.
        if (state2 != 0) {
            return;
        }
        switch (i) {
        default:
            break;

        case 8388608:
        case 67108864:
            // exitRequested decides in leaveScreen whether to go back to the main menu or on to
            // the buy-in screen.
            exitRequested = false;
            hideSoftKeyBar();
            leaveScreen();
            break;

        case 16777216:
        case 33554432:
            exitRequested = true;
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
        // The repaint timer is cancelled before the switch so it stops sending 5000 here.
        repaintTimer.cancel();
        super.leaveScreen();
        if (exitRequested) {
            StateManager.change(new MainMenuScreen());
        } else {
            game.gameData.tourney.gameType = (byte) gameTypeList.selectedIndex;
            StateManager.change(new TourneyBuyInScreen());
        }
    }

    public final void onCommand(int i) {
        if (i == 5001)
            updateState(true);
        if (i == 5000) {
            // cycles the highlight animation frame
            gameTypeList.selectedFrame = gameTypeList.selectedFrame + 1 & 3;
            invalidate();
        }
    }

    public SelectableList gameTypeList;
    public EventTimer repaintTimer;
    public TextLabel titleLabel;
}
