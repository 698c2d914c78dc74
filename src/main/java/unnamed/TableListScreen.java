package unnamed;

/**
 * Online table list for the game type and level chosen in TourneyBuyInScreen; joining a table
 * opens it through GameMain.showTable.
 * Request: GAME_SERVER + APPKEY + "/get_table_list/?sessionid=" + sessionId + "&gametype=" +
 * gametype (0 or 1) + "&level=" + level id (tag 1 of the get_level_list entry).
 * Reply: tag 1 status, then one container 0x80 per table (at most 10 are read), each with 1 table
 * id (sent as the game id of the UDP join), 2 table name, 3 players seated, 4 seats. A table with
 * 3 equal to 4 is full and cannot be chosen.
 */
public final class TableListScreen extends NetworkScreen implements GameStrings, GameConstants {
    public SelectableList tableList;
    public EventTimer repaintTimer;
    public TextLabel titleLabel;
    public short[] tableIds;
    public byte tableCount;
    private boolean requestPending = false;

    public final void onShow() {
        super.onShow();
        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fontSets[1];
        titleLabel.setBounds(0, 106, 240, 14);
        titleLabel.style.textFlags = 65536;
        titleLabel.style.foregroundColor = -256;
        titleLabel.style.transparent = true;
        titleLabel.setText("Tables");
        tableList = new SelectableList(this);
        tableList.wrapAround = false;
        tableList.setBounds(40, 122, 160, 90);
        tableList.style.font = game.fontSets[2];
        tableList.style.foregroundColor = -1;
        tableList.style.transparent = true;
        tableList.state = 1;
        tableList.style.selectedColor = -1;
        tableList.style.highlightColor = -16711817;
        tableList.style.disabledColor = -8355712;
        tableList.style.textFlags = 65536;
        tableIds = new short[10];
        tableCount = 0;
        createPanels();
        repaintTimer = EventTimer.getTimer(5000);
        repaintTimer.schedule(300L, true);
        setBusy(false);
        showDialog();
        // Like TourneyBuyInScreen, this screen opens without a slide.
        state2 = 0;
        updateState(false);
        onStart();
    }

    public final void onStart() {
        GameMain.setSoftKeys(-1, -1);
        showSoftKeyBar();
        String url = game.gameServerUrl + game.appKey + "/get_table_list/" + "?sessionid=" + game.sessionId
                + "&gametype=" + game.gameData.tourney.gameType + "&level=" + game.gameData.tourney.level;
        networkQueue.query(url, this);
        // Keys are dropped until event 219 or 220 arrives.
        requestPending = true;
        startLoading();
        invalidate();
    }

    public final void onKey(int keyCode) {
        if (requestPending) {
            return;
        }
        super.onKey(keyCode);
        if (state2 != 0) {
            return;
        }
        // While the error dialog is up, confirming it leaves for the buy-in screen.
        if (busy) {
            switch (keyCode) {
                case 8388608:
                case 67108864:
                    setBusy(false);
                    exitRequested = true;
                    hideSoftKeyBar();
                    leaveScreen();
                    break;
            }
            return;
        }
        switch (keyCode) {
            case 8388608:
            case 67108864:
                // A full table cannot be chosen.
                if (tableCount > 0 && tableList.getSelectedItem().enabled) {
                    exitRequested = false;
                    hideSoftKeyBar();
                    leaveScreen();
                }
                break;
            case 16777216:
            case 33554432:
                exitRequested = true;
                hideSoftKeyBar();
                leaveScreen();
                break;
        }
    }

    public final void leaveScreen() {
        repaintTimer.cancel();
        super.leaveScreen();
        if (exitRequested) {
            StateManager.change(new TourneyBuyInScreen());
            return;
        }
        // The buy-in chosen on the level list is taken from the online bank, as SearchScreen does
        // with the join cost.
        game.gameId = tableIds[tableList.getSelectedId()];
        game.gameData.onlineBank -= game.selectedBuyIn;
        game.showTable();
    }

    public final void onCommand(int commandId) {
        if (commandId == 5001) {
            updateState(true);
        }
        if (commandId == 5000) {
            // Cycles the highlight frame through 0 to 3.
            tableList.selectedFrame = tableList.selectedFrame + 1 & 3;
            invalidate();
        }
    }

    public final void handleEvent(int eventType, int param1, int param2) {
        super.handleEvent(eventType, param1, param2);
        switch (eventType) {
            case 219:
                requestPending = false;
                stopLoading();
                GameMain.setSoftKeys(4, 3);
                showSoftKeyBar();
                tableList.selectFirstEnabled();
                setFocusChild(tableList);
                invalidate();
                break;
            case 220:
                requestPending = false;
                stopLoading();
                if (errorMessage.startsWith("java.")) {
                    errorMessage = "Server Connection Error.";
                }
                showMessage(errorMessage);
                setFocusChild(null);
                setBusyWithCommand(true, 4, -1);
                break;
        }
    }

    public final void onWebData(Request request, TlvNode response) throws Exception {
        TlvNode previous = null;
        TlvNode entry;
        tableCount = 0;
        while ((entry = response.getNextChildByTag(128, previous)) != null && tableCount < tableIds.length) {
            int seated = entry.getChildByTag(3).getIntValue();
            int seats = entry.getChildByTag(4).getIntValue();
            tableIds[tableCount] = (short) entry.getChildByTag(1).getIntValue();
            // The item id is the row, which indexes tableIds.
            tableList.addItem(entry.getChildByTag(2).value + " " + seated + "/" + seats, tableCount);
            if (seated >= seats) {
                tableList.getItem(tableCount).enabled = false;
            }
            tableCount++;
            previous = entry;
        }
        EventQueue.post(219, 0, 0);
    }
}
