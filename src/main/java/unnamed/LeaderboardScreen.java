/*
 * Shows a leaderboard in three stages: the player picks a table, then a time range, and the chosen
 * pair is fetched from the leaderboard server and listed as name and score rows. The headers list
 * serves the first two stages and the sheet the results; they share the same bounds and only one
 * is visible at a time. fetchLeaderboard sends the query and sets fetchPending; onWebData fills
 * the sheet and posts event 219, after which handleEvent reveals it, or on 220 shows the error.
 * Backing out steps back one stage; leaveScreen always returns to LeaderboardMenu.
 */
package unnamed;

public final class LeaderboardScreen extends NetworkScreen implements GameStrings, GameConstants
{
    public EventTimer repaintTimer;
    public TextLabel title;
    public int stage;
    /**
     * Row indexes picked in stages 1 and 0, sent as the time and leaderboard query parameters.
     */
    public int list_time, list_tab;
    public PagedList sheet;
    public SelectableList headers;
    private String leaderboard_base;
    private boolean fetchPending = false;
    
    public final void onShow()
    {
        super.onShow();
        stage = 0;
        // Built once per show; fetchLeaderboard appends the parameters, for example base +
        // "&leaderboard=1&time=3".
        leaderboard_base = game.leaderboardServerUrl;
        leaderboard_base += "get_leaderboard/";
        leaderboard_base += "?sessionid=";
        leaderboard_base += game.sessionId;
                
        title = new TextLabel(this);
        title.style.font = game.fontSets[2];
        title.setBounds(0,106,240,16);
        title.style.textFlags = 0x1010000;
        title.style.foregroundColor = 0xffffc221;
        title.style.transparent = true;
        title.setText("Leaderboard");
        
        headers = new SelectableList(this);
        headers.wrapAround = false;
        headers.style.font = game.fontSets[2];
        headers.setBounds(40,124,160,88);
        headers.style.foregroundColor = 0xffffffff;
        headers.style.selectedColor = 0xffffffff;
        headers.style.highlightColor = 0xff00ff77;
        headers.style.transparent = true;
        headers.style.textFlags = 0x10000;
        
        sheet = new PagedList(this);
        sheet.columns = 2;
        sheet.setBounds(40,124,160,88);
        sheet.style.font = game.fontSets[0];
        sheet.style.textFlags = 0x10000;
        sheet.style.backgroundColor = 0xff062e10;
        sheet.style.foregroundColor = 0xffffc221;
        sheet.style.transparent = true;
        
        populateList(0);
        createPanels();
        setBusy(false);
        showDialog();
        
        repaintTimer = EventTimer.getTimer(5000);
        repaintTimer.schedule(300,true);
        
        state2 = 3;
        updateState(false);
        openPanels();
    }
    
    // mode 0 lists the leaderboard tables, any other mode the time ranges
    private void populateList(int mode)
    {
        headers.visible = true;
        sheet.visible = false;
        
        // Cleared before refilling, so switching mode replaces the rows instead of adding to them.
        headers.items.clear();
        if (mode == 0) {
            for (int i = 0; i < 2; i++) headers.addItem(tableWinnerLabels[i]);
        }
        else {
            for (int i = 0; i < 4; i++) headers.addItem(timeRangeLabels[i]);
        }
        
        headers.selectFirstEnabled();
        setFocus(headers);
    }

    // stage: 0 = choosing a table, 1 = choosing a time range, 2 = showing the results
    public final void onKey(int key)
    {
        // fetchPending is set while a fetch is in flight, and every key is dropped until event 219 or 220
        // clears it.
        if (fetchPending) return;
        // In stage 2, until the results are shown and with no message up, there is nothing to act
        // on, so keys are ignored.
        if (stage == 2 && !sheet.visible && !busy) return;
        super.onKey(key);
        
        if (state2 != 0) return;
        
        if (busy)
        {
            switch (key)
            {
            case 8388608:
            case 67108864:
                setBusy(false);
                stage = 1;
                populateList(1);
                GameMain.setSoftKeys(4, 3);
                return;
                
            case 16777216:
            case 33554432:
                // An empty errorMessage means there is nothing to show again, so the message
                // closes and the time-range list returns; otherwise the message is shown again.
                if (errorMessage.equals("")) {
                    setBusy(false);
                    stage = 1;
                    populateList(1);
                    GameMain.setSoftKeys(4, 3);
                    return;
                }
                showMessage(errorMessage);
                setBusyWithCommand(true, 4, -1);
                return;
                
            default:
                break;
            }
        }
        
        switch (key)
        {
        case 8388608:
        case 67108864:
            // The results stage only responds to the back codes.
            if (stage == 2) return;
            exitRequested = false;
            stopLoading();
            if (stage == 1)
            {
                list_time = headers.selectedIndex;
                stage = 2;
                fetchLeaderboard();
            }
            else {
                list_tab = headers.selectedIndex;
                stage = 1;
                populateList(1);
            }
            invalidate();
            break;
            
        case 16777216:
        case 33554432:
            exitRequested = true;
            if (stage == 2) 
            {
                stopLoading();
                populateList(1);
                stage = 1;
                // fetchLeaderboard blanked the soft keys, so they are restored on the way back.
                GameMain.setSoftKeys(4, 3);
                showSoftKeyBar();
                invalidate();
                return;
            }
            else if (stage == 1)
            {
                stopLoading();
                populateList(0);
                stage = 0;
                invalidate();
                return;
            }
            // Only from stage 0 does going back close the screen.
            hideSoftKeyBar();
            hideDialog();
            closePanels();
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
        repaintTimer.cancel();
        super.leaveScreen();
        StateManager.change(new LeaderboardMenu());
    }
    public final void onCommand(int command)
    {
        if (command == 5001) updateState(true);
        // Command 5000, the same number the timer is obtained with, cycles the highlight frame
        // through 0 to 3.
        if (command == 5000) {
            headers.selectedFrame = (headers.selectedFrame + 1) & 3;
            invalidate();
        }
    }
    
    private void fetchLeaderboard()
    {
        // Soft keys are blanked while the query runs; handleEvent sets them again on event 219.
        GameMain.setSoftKeys(-1, -1);
        showSoftKeyBar();
        headers.visible = false;
        
        String param = leaderboard_base;
        param += "&leaderboard=";
        param += list_tab;
        param += "&time=";
        param += list_time;
        
        networkQueue.query(param,this);
        
        fetchPending = true;
        startLoading();
    }
    
    public final void handleEvent(int eventType, int id, int tag)
    {
        super.handleEvent(eventType, id, tag);

        switch (eventType)
        {
            case 219:
                fetchPending = false;
                stopLoading();
                // The sheet is revealed only if the screen is still on the results stage.
                if (stage == 2)
                {
                    setFocus(sheet);
                    sheet.visible = true;
                    invalidate();
                    GameMain.setSoftKeys(-1, 3);
                    showSoftKeyBar();
                }
                break;

            case 220:
                fetchPending = false;
                stopLoading();
                if (stage == 2)
                {
                    // Error text that starts with a Java class name is replaced by a general
                    // connection message.
                    if (errorMessage.startsWith("java.")) errorMessage = "Server Connection Error.";
                    showMessage(errorMessage);
                    setFocus(null);
                    setBusyWithCommand(true, 4, -1);
                }
                break;
        }
    }
    
    public final void onWebData(Request request, TlvNode tree) throws Exception
    {
        sheet.clear();        
        // The header row is added while the flags are 0x3010000; the data rows that follow use
        // 0x10000.
        sheet.style.textFlags = 0x3010000;
        sheet.addItem(0,"NAME");
        sheet.addItem(1,"SCORE");
        sheet.style.textFlags = 0x10000;
        
        TlvNode node, sub;
        
        // Tag 131 holds the table: tag 5 gives the row count and each tag 128 child a row, with
        // the nickname in tag 1 and the score in tag 3. A missing row adds nothing.
        if ((node = tree.getChildByTag(131)) != null)
        {
            int count = node.getChildByTag(5).getIntValue();
            sub = null;
            
            for (int i = 0; i < count; i++)
            {
                if ((sub = node.getNextChildByTag(128, sub)) != null)
                {
                    String nickname = sub.getChildByTag(1).value;
                    // On screens 128 pixels wide or less, nicknames over 10 characters are cut, so
                    // a 12-character name becomes 10 characters plus "...".
                    if (GameMain.getScreenWidth() <= 128 && nickname.length() > 10) nickname = nickname.substring(0,10) + "...";
                    String score = sub.getChildByTag(3).value;
                    sheet.addItem(0, nickname);
                    sheet.addItem(1, score);
                }
            }
        }
        
        // Posted even when tag 131 is absent, so the sheet still shows, holding only the header
        // row.
        EventQueue.post(219, 0, 0);
    }
}
