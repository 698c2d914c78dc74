/*
 * Builds and runs the profile screen where the player browses seven preset avatars or a custom
 * one, sees the offline and online bank, and can reset either bank. onShow lays out the widgets,
 * restores the chosen avatar and opens the panels. onKey previews avatars and, for the two reset
 * rows, raises a confirmation that onKey's busy branch then resolves. An online reset goes through
 * requestReset to the server; onWebData stores the new balance and posts event 219, which
 * handleEvent shows, while event 220 reports a failure. leaveScreen restores the shared font,
 * stops the timer, saves the avatar and picks the next screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AvatarScreen extends NetworkScreen implements GameStrings, GameConstants {
    public ChildSprite panel;
    public TextLabel titleLabel;
    public ChildSprite avatarPreview;
    public EventTimer timer7;
    /**
     * Set only when the profile has a downloaded avatar; showAvatar reads it to choose between the
     * player's own sprite and the placeholder sprite 49 with the create hint.
     */
    public boolean hasSavedAvatar;
    /**
     * Values 0 to 6 are presets; leaveScreen saves any other value as avatarIndex 50.
     */
    public byte selectedAvatar;
    public TextLabel pinLabel, urlLabel;
    /**
     * Row 0's entries: addItem makes the first and the loop below pushes six more, seven in all,
     * matching the preset indexes 0 to 6 that showAvatar accepts.
     */
    public InputHistory slotGrid;
    public TextArea createButton;
    public int savedLineGap;
    public TextLabel[] bankLabels;
    public ChildSprite header, body, footer;
    public SelectableList avatarList;
    /**
     * Static, so the choice made in confirmReset is still known when the confirmation is accepted
     * in onKey.
     */
    private static boolean onlineReset;

    public final void onShow() {
        super.onShow();
        style.backgroundColor = 0xff061e10;
        style.transparent = false;
        header = new ChildSprite(this);
        header.icon = game.topGreenSprite;
        header.setBounds(0,0,240,23);
        header.style.transparent = false;
        footer = new ChildSprite(this); footer.icon = this.game.tableTopSprite;
        footer.setBounds(0,164,240,9);
        footer.style.transparent = false;
        body = new ChildSprite(this);
        body.setBounds(0,24,240,140);
        body.style.backgroundColor = 0xff490d07;
        body.style.transparent = false;
        body.shapeType = 1;
        // If chipAnimationImage is 20 wide, border is 24, content is 192 and contentX is (240-192)>>1 =
        // 24; the shift binds after the subtraction.
        final int borderWidth = game.chipAnimationImage.getWidth() + 4;
        final int contentWidth = 240 - (borderWidth * 2);
        final int contentX = 240 - contentWidth >> 1;
        avatarList = new SelectableList(this);
        avatarList.wrapAround = false;
        // The list sits at y 176, below the body area that ends at 164 and the footer.
        avatarList.setBounds(contentX,176,contentWidth,101);
        avatarList.style.font = game.fontSets[2];
        avatarList.style.foregroundColor = 0xffffffff;
        avatarList.style.transparent = false;
        avatarList.state = 1;
        avatarList.style.selectedColor = 0xffffffff;
        avatarList.style.highlightColor = 0xff00ff77;
        avatarList.style.textFlags = 0x10000;
        avatarList.icon = this.game.tableTopSprite;
        
        slotGrid = avatarList.addItem("Character",0);
        
        int i;
        // Starts at 1 because addItem above already created the first entry.
        for (i = 1; i < 7; i++) {
            slotGrid.push("Character");
        }
        // The rows the key handler and leaveScreen route: 1 the quick chat phrases
        // (NameEntryScreen), 3 the server's bank reset (not for a guest), 4 the offline bank reset.
        avatarList.addItem("Quick Chats",1);
        if (!game.guestMode) avatarList.addItem("Reset Online Bank",3);
        avatarList.addItem("Reset Bank",4);
        panel = new ChildSprite(this);
        panel.setBounds(10,52,130,90);
        panel.style.foregroundColor = 0xffffc221;
        panel.style.backgroundColor = 0xff144629;
        panel.style.transparent = false;
        panel.shapeType = 2;
        titleLabel = new TextLabel(this);
        titleLabel.style.foregroundColor = 0xffffffff;
        titleLabel.style.transparent = true;
        titleLabel.style.font = game.fontSets[2];
        titleLabel.setBounds(6,4,160,12);
        titleLabel.style.textFlags = 0x1030100;
        titleLabel.setText(" " + this.game.gameData.tourney.playerName);
        // Labels alternate caption and amount: even indexes take the captions set below, odd ones
        // the formatted sums, each in its own colour and alignment flag.
        boolean odd = false;
        bankLabels = new TextLabel[4];
        for (i = 0; i < this.bankLabels.length; i++) {
            bankLabels[i] = new TextLabel(this);
            bankLabels[i].style.font = this.game.fontSets[0];
            bankLabels[i].style.foregroundColor = odd ? 0xfff8bd20 : 0xffffffff;
            bankLabels[i].style.transparent = true;
            bankLabels[i].style.textFlags = 0x100 | (odd ? 0x80000 : 0x40000);
            bankLabels[i].setBounds(30,Assets.bankLabelY[i],90,14);
            odd = !odd;
        }
        bankLabels[0].setText("Bank");
        bankLabels[1].setText(GameMain.formatMoney(game.gameData.bank));
        // The second pair shows the online bank, which only a connected player has.
        if (!game.guestMode) {
            bankLabels[2].setText("Online Bank");
            bankLabels[3].setText(GameMain.formatMoney(game.gameData.onlineBank));
        }
        avatarPreview = new ChildSprite(this);
        avatarPreview.setBounds(138,26,105,148);
        // A preview made in onKey is kept as pending and takes precedence over the saved index;
        // clearing it here means it is used for one show only.
        if (game.avatarPending) {
            selectedAvatar = (byte)game.pendingAvatarIndex;
            game.avatarPending = false;
            game.pendingAvatarIndex = -1;
        }
        else selectedAvatar = this.game.gameData.avatarIndex;
        // A custom avatar (50) stays selected; the list, which holds the presets alone, rests on 6.
        if (selectedAvatar < 50) {
            avatarList.getItem(0).value = this.selectedAvatar;
        }
        else {
            avatarList.getItem(0).value = 6;
        }
        // Only profiles with a downloaded avatar set hasSavedAvatar and load the saved or fallback
        // avatar.
        if (game.gameData.avatarDownloaded) {
            if (game.loadAvatar(1)) {
                hasSavedAvatar = true;
            }
            else {
                hasSavedAvatar = false;
                game.ownAvatarSprite = game.loadSprite(49);
            }
        }
        createButton = new TextArea(this);
        createButton.setBounds(158,40,75,90);
        createButton.style.transparent = true;
        createButton.style.font = game.fontSets[0];
        createButton.style.foregroundColor = 0xffffc221;
        createButton.style.selectedColor = createButton.style.foregroundColor;
        createButton.style.highlightColor = createButton.style.backgroundColor;
        createButton.style.textFlags = 0x1010100;
        createButton.setText("Create a custom avatar");
        createButton.scrollTop = 0;
        createButton.scrollbarWidth = 0;
        // lineGap belongs to the shared font. savedLineGap keeps the old value so leaveScreen can
        // restore it after it is zeroed here.
        savedLineGap = createButton.style.font.lineGap;
        createButton.style.font.lineGap = 0;
        // Hidden until showAvatar decides whether the custom-avatar hint applies.
        createButton.visible = false;
        pinLabel = new TextLabel(this);
        pinLabel.setBounds(0,274,240,10);
        pinLabel.style.transparent = true;
        pinLabel.style.font = game.fontSets[1];
        pinLabel.style.foregroundColor = 0xffffffff;
        pinLabel.style.textFlags = 0x10000;
        pinLabel.setText("Use PIN "+ game.gameData.tableName + " at:");
        urlLabel = new TextLabel(this);
        urlLabel.setBounds(0,284,240,10);
        urlLabel.style.transparent = true;
        urlLabel.style.font = game.fontSets[1];
        urlLabel.style.foregroundColor = 0xffffc221;
        urlLabel.style.textFlags = 0x10000;
        urlLabel.setText("www.avatars.example");
        // Must run after createButton, pinLabel and urlLabel exist, since showAvatar sets their
        // visibility.
        showAvatar(this.selectedAvatar);
        setBusy(false);
        showDialog();
        final int alertWidth = this.game.dialogState.getWidth();
        final int alertHeight = this.game.dialogState.getHeight();
        // Centres the dialog on a 240 by 320 area; a 200 by 100 dialog lands at (20, 110).
        this.game.dialogState.setBounds((240 - alertWidth) / 2, (320 - alertHeight) / 2, alertWidth, alertHeight);
        createPanels();
        // onCommand handles command 5000, the same number the timer is obtained with, and advances
        // the list's highlight frame each time it arrives.
        timer7 = EventTimer.getTimer(5000);
        timer7.schedule(300,true);
        this.setFocus(avatarList);
        state2 = 3;

        updateState(false);
        openPanelsFully();
    }
    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onKey(int keyCode)
    {
        super.onKey(keyCode);
        // Keys are acted on only once the state has reached 4; super.onKey has already seen the
        // key.
        if (state2 != 4) return;
        // Busy means a message is up: either the reset confirmation or the communication error.
        if (busy)
        {
            switch (keyCode)
            {
            case 8388608:
            case 67108864:
                // handleEvent sets exitRequested together with the error message, so in that case
                // accepting only dismisses the message and returns focus to the list.
                if (exitRequested)
                {
                    exitRequested = false;
                    this.setFocus(avatarList);
                    setBusy(false);
                    break;
                }
                else
                {
                    // onlineReset picks a server reset; otherwise the balance is set locally to
                    // LEVEL_THRESHOLDS[0]. Either way the case falls through to close the dialog.
                    if (onlineReset)
                    {
                        requestReset();
                    }
                    else this.game.gameData.bank = LEVEL_THRESHOLDS[0];
                    // Saved at once on both paths; for an online reset this happens before the
                    // server's reply arrives.
                    this.game.saveOptions();
                    // showBalance refreshes only the offline amount; the online amount is
                    // refreshed when event 219 arrives.
                    showBalance();
                }
                // falls through to close the dialog

            case 16777216:
            case 33554432:
                this.setFocus(avatarList);
                setBusy(false);
                break;
            }
            return;
        }
        switch (keyCode)
        {
            case 8388608:
            case 67108864:
                // Rows 3 and 4 open the confirmation and keep the screen open; any other row
                // closes it with exitRequested false, so leaveScreen acts on the selected row.
                switch (avatarList.getSelectedId())
                {
                case 3:
                    confirmReset(true);
                    return;
                    
                case 4:
                    confirmReset(false);
                    return;
                }
                exitRequested = false;
                hideSoftKeyBar();
                hideDialog();
                closePanels();
                return;

            case 16777216:
            case 33554432:
                // With exitRequested set, leaveScreen goes straight to the main menu without
                // saving the avatar.
                exitRequested = true;
                hideSoftKeyBar();
                hideDialog();
                closePanels();
                return;

            case 134217728:
                int row = avatarList.selectedIndex;
                if (row == 0)
                {
                    // Marking the value as pending makes the next onShow start from this preview
                    // rather than from the saved index.
                    this.game.avatarPending = true;
                    this.game.pendingAvatarIndex = avatarList.getItem(0).value;
                    showAvatar(this.avatarList.getItem(0).value);
                }
                break;

            case 268435456:
                row = avatarList.selectedIndex;
                if (row == 0)
                {
                    this.game.avatarPending = true;
                    this.game.pendingAvatarIndex = avatarList.getItem(0).value;
                    showAvatar(this.avatarList.getItem(0).value);
                    return;
                }
                break;
        }
    }
    
    /**
     * Indexes 0 to 6 load sprite 43 + index, so 2 loads sprite 45; every other index shows the
     * player's own avatar. The hint widgets are hidden first and shown again only for the
     * placeholder case.
     */
    private void showAvatar(int index)
    {
        this.selectedAvatar = (byte)index;
        createButton.visible = false;
        pinLabel.visible = false;
        urlLabel.visible = false;
        if (index >= 0 && index < 7)
        {
            avatarPreview.icon = null;
            avatarPreview.icon = this.game.loadSprite(43 + index);
        }
        else
        {
            avatarPreview.icon = null;
            avatarPreview.icon = this.game.ownAvatarSprite;
            // Without a saved avatar, placeholder sprite 49 is shown together with the create
            // hint, the PIN line and the address line.
            if (!hasSavedAvatar)
            {
                avatarPreview.icon = this.game.loadSprite(49);
                createButton.visible = true;
                pinLabel.visible = true;
                urlLabel.visible = true;
            }
        }
        invalidate();
    }
    
    public final void onStart()
    {
        GameMain.setSoftKeys(4, 3);
        showSoftKeyBar();
        invalidate();
    }
    public final void leaveScreen()
    {
        // The font is shared, so its line gap is restored before leaving; skipping this would
        // leave it at 0 for every later user of that font.
        createButton.style.font.lineGap = savedLineGap;
        timer7.cancel();
        super.leaveScreen();
        // Exiting goes to the main menu whether or not avatarRequested is set.
        if (exitRequested)
        {
            if (this.game.avatarRequested)
            {
                StateManager.change(new MainMenuScreen());
                return;
            }
            StateManager.change(new MainMenuScreen());
            return;
        }
        switch (avatarList.getSelectedId())
        {
        case 0:
            // A preset such as 4 is saved as 4; any index outside 0 to 6 is saved as 50.
            if (this.selectedAvatar >= 0 && this.selectedAvatar < 7) this.game.gameData.avatarIndex = this.selectedAvatar;
            else this.game.gameData.avatarIndex = 50;
            this.game.saveOptions();
            StateManager.change(new MainMenuScreen());
            return;

        case 1:
            StateManager.change(new NameEntryScreen());
            return;

        case 2:
            StateManager.change(new MainMenuScreen());
            return;
        }
    }
    
    private void showBalance()
    {
        this.bankLabels[1].setText(GameMain.formatMoney(this.game.gameData.bank));
        invalidate();
    }
    
    private void confirmReset(boolean online)
    {
        // Remembered until the confirmation is answered in onKey.
        AvatarScreen.onlineReset = online;
        this.showMessage("Are you sure you want to reset your bank?");
        setFocus(null);
        setBusyWithCommand(true, 4, 2);
    }
    
    public final void onCommand(int command)
    {
        if (command == 5001)
        {
            updateState(true);
        }
        if (command == 5000)
        {
            // Cycles the highlight frame through 0 to 3; the mask turns 3 + 1 back into 0.
            avatarList.selectedFrame = (avatarList.selectedFrame + 1) & 3;
            invalidate();
        }
    }
    
    private void requestReset()
    {
        // The URL is the game server address, the app key, "/reset_bank/" and the session id as
        // the sessionid parameter.
        String request = game.gameServerUrl;
        request += game.appKey;
        request += "/reset_bank/";
        request += "?sessionid=";
        request += game.sessionId;
        networkQueue.query(request,this);
        // The loading state runs until handleEvent receives 219 or 220 and calls stopLoading.
        startLoading();
    }
    
    public final void handleEvent(int eventType, int id, int subtype)
    {
        super.handleEvent(eventType, id, subtype);
        switch (eventType) {
            // Event 219 is posted by onWebData once the reply has been read.
            case 219:
                stopLoading();
                // The online reset's reply has set the online bank.
                bankLabels[3].setText(GameMain.formatMoney(game.gameData.onlineBank));
                invalidate();
                break;

            case 220:
                stopLoading();
                showDialog();
                // Setting exitRequested makes accepting this message only dismiss it, through the
                // first branch of onKey's busy handling.
                exitRequested = true;
                this.showMessage("Communication Error.");
                this.setFocus(null);
                this.setBusyWithCommand(true, 4, -1);
                break;
        }
    }
    
    public final void onWebData(Request request, TlvNode tree) throws Exception
    {
        TlvNode node;
        // The online bank changes only when tag 3 is present. 219 is posted either way.
        if ((node = tree.getChildByTag(3)) != null) {
            this.game.gameData.onlineBank = node.getIntValue();
        }
        EventQueue.post(219, 0, 0);
    }
}
