/*
 * Screen for searching for another player by name, showing which table they are at and offering to
 * join it. onShow builds the labels, a framed field and a text input, then focuses the input. In
 * searchState 0, keys 8388608 or 67108864 check that the name has 5-14 characters and call
 * sendFindRequest, which sends the server query and blocks keys through searchPending. onWebData
 * reads the reply into table fields, builds the message text and posts event 219 or 220, and
 * handleEvent shows that message in a busy dialog. When the screen is left, leaveScreen either
 * opens the table or goes to LeaderboardMenu.
 */
package unnamed;

public final class SearchScreen extends NetworkScreen implements GameStrings, GameConstants
{
    
    public TextLabel titleLabel;
    public TextLabel hintLabel;
    public ChildSprite nameField;
    public TextInput nameInput;
    public String searchName;
    /**
     * 0 is name entry, 1 means the request was sent, 2 means the reply is shown.
     */
    public byte searchState;
    public int tableIndex;
    public int seatedCount;
    public int tableCapacity;
    public int joinCost;
    public String tableName;
    public String tableTag;
    public boolean canJoin;
    /**
     * Set only when the reply message is confirmed; it leads to a join only together with canJoin.
     */
    public boolean joinRequested;
    /**
     * True from sendFindRequest until event 219 or 220 is handled; onKey drops every key while it
     * is set.
     */
    private boolean searchPending = false;
	
    public final void onShow()
    {
        super.onShow();
        
        // These are reset on each show, so a join from an earlier search cannot carry over.
        searchState = 0;
        canJoin = false;
        joinRequested = false;
        
        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fontSets[2];
        titleLabel.setBounds(0, 106, 240, 16);
        titleLabel.style.textFlags = 0x01010100;
        titleLabel.style.foregroundColor = 0xFFFFC221;
        titleLabel.style.transparent = true;
        titleLabel.setText("PLAYER SEARCH");
        
        hintLabel = new TextLabel(this);
        hintLabel.style.font = game.fontSets[1];
        hintLabel.setBounds(0, 126, 240, 16);
        hintLabel.style.textFlags = 0x00010000;
        hintLabel.style.foregroundColor = 0xffffff00;
        hintLabel.style.transparent = true;
        hintLabel.setText("Player Name (5-14 char.)");
        
        nameField = new ChildSprite(this);
        nameField.style.font = game.fontSets[2];
        nameField.setBounds(20, 146, 200, 20);
        nameField.style.foregroundColor = 0xFF000000;
        nameField.style.backgroundColor = 0xFFFFFFFF;
        nameField.shapeType = 2;
        
        nameInput = new TextInput(this);
        nameInput.style.font = this.game.fontSets[2];
        nameInput.setBounds(22, 148, 196, 16);
        nameInput.style.foregroundColor = 0xFF000000;
        nameInput.style.selectedColor = 0xFFFF0000;
        nameInput.style.transparent = true;
        nameInput.showHint = true;
        nameInput.setText("");
        // The limit of 14 matches the top of the length check in onKey.
        nameInput.maxLength = 14;
        nameInput.mode = 1;
        
        setHandleSoftKeys();
        setBusy(false);
        showDialog();
        
        searchName = "";
        
        setFocus(nameInput);
        state2 = 3;
        updateState(false);
        openPanels();
    }
	
    public final void onKey(int key)
    {
        // Keys are dropped here, before the superclass sees them, while a query is running.
        if (searchPending)
        {
            return;
        }
        
        super.onKey(key);
        
        // Keys reach this screen's logic only when state2 is back to 0.
        if (state2 != 0)
        {
            return;
        }
        if (busy)
        {
            switch (key)
            {
                case 8388608:
                case 67108864:
                    setBusy(false);
                    // Confirming the message in state 0 returns to name entry. In any later state
                    // it marks the join as wanted, which leaveScreen acts on only if canJoin is
                    // also set.
                    if (searchState == 0)
                    {
                        setFocus(nameInput);
                    }
                    else
                    {
                        joinRequested = true;
                        resetSearchState();
                    }
                    return;
                case 16777216:
                case 33554432:
                    // In state 0 with an empty errorMessage, as the length check leaves it, this
                    // returns to the input; otherwise the stored message is shown again.
                    if (searchState == 0)
                    {
                        if (errorMessage.equals(""))
                        {
                            setFocus(nameInput);
                            setBusy(false);
                        }
                        else
                        {
                            showMessage(errorMessage);
                            setBusyWithCommand(true, 4, -1);
                        }
                    }
                    else
                    {
                        setBusy(false);
                        resetSearchState();
                    }
                    return;
            }
        }
        switch (key)
        {
            case 33554432:
                if ((searchState == 1) || (searchState == 2))
                {
                    resetSearchState();
                }
                else if (nameInput.lengthBeforeDelete == 0)
                {
                    if (searchState == 0)
                    {
                        resetSearchState();
                    }
                }
                break;
            case 16777216:
                if ((searchState == 0) || (searchState == 1) || (searchState == 2))
                {
                    resetSearchState();
                }
                break;
            case 8388608:
            case 67108864:
                if (searchState == 0)
                {
                    // The name is stored before the check; for example "abcd" has length 4 and
                    // gets the error, while "abcde" is sent.
                    searchName = nameInput.text;
                    int i;
                    if (((i = nameInput.getTextLength()) < 5) ||
                            (i > 14))
                    {
                        // An empty errorMessage makes the second key pair on this dialog return to
                        // the input rather than show the message again.
                        errorMessage = "";
                        showMessage("The username must be 5-14 characters.");
                        setFocus(null);
                        setBusyWithCommand(true, 4, -1);
                        return;
                    }
                    sendFindRequest();
                }
                break;
        }
    }
	
    public final void onStart()
    {
        GameMain.setSoftKeys(4, 3);
        
        showSoftKeyBar();
        
        invalidate();
    }
	
    public final void leaveScreen()
    {
        super.leaveScreen();
        
        // Both flags are needed: canJoin comes from the server reply and joinRequested from the
        // player's confirmation. joinCost is taken from the online bank before the table opens,
        // and a table with capacity 2 sets gameType 1.
        if ((canJoin) && (joinRequested))
        {
            game.pendingUrl = tableName;
            game.pendingText = tableTag;
            game.gameId = (short) tableIndex;
            game.gameData.onlineBank -= joinCost;
            ScoreEntry tourney = game.gameData.tourney;
            tourney.online = true;
            if (tableCapacity == 2)
            {
                tourney.gameType = 1;
            }
            game.showTable();
            return;
        }
        StateManager.change(new LeaderboardMenu());
    }
	
    /**
     * The query URL is built from the server URL, app key, session id and searched name, and the
     * reply comes back through onWebData. Soft keys are cleared and loading is shown until
     * handleEvent stops it.
     */
    private void sendFindRequest()
    {
        searchState = 1;
        canJoin = false;
        joinRequested = false;
        String url = game.gameServerUrl + game.appKey + "/find_player/" + "?sessionid=" + game.sessionId + "&username=" + searchName;
        networkQueue.query(url, this);
        searchPending = true;
        GameMain.setSoftKeys(-1, -1);
        showSoftKeyBar();
        startLoading();
    }
	
    /**
     * Closes the dialog, soft keys and panels; it leaves searchState unchanged.
     */
    private void resetSearchState()
    {
        stopLoading();
        nameInput.cancelTimer();
        hideSoftKeyBar();
        hideDialog();
        closePanels();
    }
	
    public final void handleEvent(int eventType, int value, int extra)
    {
        super.handleEvent(eventType, value, extra);
        switch (eventType)
        {
            // A found player (219) and a missing result (220) are shown the same way; canJoin
            // picks 2 or -1 as the last argument of the dialog command.
            case 219:
            case 220:
                searchPending = false;
                searchState = 2;
                stopLoading();
                // A message starting with "java.", such as an exception's text, is replaced with a
                // generic connection error.
                if (errorMessage.substring(0, 5).equals("java."))
                {
                    errorMessage = "Server Connection Error.";
                }
                showMessage(errorMessage);
                setFocus(null);
                if (canJoin)
                {
                    setBusyWithCommand(true, 4, 2);
                }
                else
                {
                    setBusyWithCommand(true, 4, -1);
                }
                break;
        }
    }
	
    /**
     * The first child tagged 128 holds the result. Its tag 1 child is read but not kept; 8 is the
     * table index, 3 and 4 are the name and tag used to join, 5 is seated players, 6 is capacity
     * and 7 is the join cost.
     */
    public final void onWebData(Request request, TlvNode root)
            throws Exception
    {
        TlvNode node;
        if ((node = root.getNextChildByTag(128, null)) != null)
        {
            node.getChildByTag(1).getIntValue();
            tableIndex = node.getChildByTag(8).getIntValue();
            tableName = node.getChildByTag(3).value;
            tableTag = node.getChildByTag(4).value;
            seatedCount = node.getChildByTag(5).getIntValue();
            tableCapacity = node.getChildByTag(6).getIntValue();
            joinCost = node.getChildByTag(7).getIntValue();
            errorMessage = "Player '";
            errorMessage += searchName;
            errorMessage += "' is currently on Table #";
            // The index is shown 1-based: index 4 gives "Table #5".
            errorMessage += tableIndex + 1;
            errorMessage += ".";
            // Fullness is checked before cost, so a table with capacity 4 and 4 seated is reported
            // full even when the player could pay.
            if (seatedCount == tableCapacity)
            {
                errorMessage += " That table is full.";
            }
            else if (joinCost > game.gameData.onlineBank)
            {
                errorMessage += " You did not have enough money in your Online Bank to join.";
            }
            else
            {
                errorMessage += " Would you like to join?";
                canJoin = true;
            }
            EventQueue.post(219, 0, 0);
        }
        else
        {
            errorMessage = "Unknown Error";
            EventQueue.post(220, 0, 0);
        }
    }
}
