/*
 * Runs the bank and level selection screen. onEnter builds a balance label, a blind and buy-in
 * label, and a list of six levels, with a Reset Bank item added first when the bank is below the
 * lowest threshold. It disables the levels the bank cannot cover and starts repeating timer 5000
 * to animate the list. Confirm and back keys either answer a pending dialog or leave through
 * collectGarbage, which charges the chosen level's threshold to the stored bank. Events 219 and
 * 220 bring an online bank or an error message into the same flow.
 */
package unnamed;

public final class TableScreen extends Screen implements TextTables, Listener {

    public TextPanel bankPanel;
    public Timer timer;
    public LabelWidget balanceLabel;
    public LabelWidget stackLabel;
    public boolean lowBank;
    public boolean resetPending;
    public int blindTable[];
    public byte levelCount;
    public boolean waitingOnline;
    public boolean ready;
    public boolean bankTooLow;
    public int bankLevel;
    public String bankText;

    public TableScreen() {
        state = 3;
        ready = false;
    }

    public final void onEnter() {
        super.onEnter();
        lowBank = false;
        resetPending = false;
        bankTooLow = false;
        bankLevel = app.playerData.level;

        // lowBank is set when the stored level is below the first threshold, 1000, and that adds
        // the Reset Bank item with id 98.
        if (bankLevel < Listener.bankThresholds[0]) {
            lowBank = true;
        }

        bankText = GameMidlet.formatCompact(bankLevel);
        balanceLabel = new LabelWidget(this);
        balanceLabel.colors.font = app.fonts[1];
        balanceLabel.setBounds(0, 65, 176, 14);
        balanceLabel.colors.fontStyle = 65536;
        balanceLabel.colors.foreground = -256;
        balanceLabel.colors.filled = true;
        balanceLabel.setText(new StringBuffer().append(app.playerData.profile.name).append(" ").append(bankText).toString());

        // A true result means the text is too wide. Only the name is then shortened, and the space
        // plus the amount are kept whole as the suffix.
        if (balanceLabel.fitsWidth(176)) {
            balanceLabel.setTruncatedText(app.playerData.profile.name, 176, new StringBuffer().append(" ").append(bankText).toString(), true);
        }

        stackLabel = new LabelWidget(this);
        stackLabel.colors.font = app.fonts[1];
        stackLabel.setBounds(0, 79, 176, 14);
        stackLabel.colors.fontStyle = 65536;
        stackLabel.colors.foreground = -1;
        stackLabel.colors.filled = true;
        updateBlindLabel();
        bankPanel = new TextPanel(this);
        bankPanel.enabled = false;
        bankPanel.setBounds(22, 93, 132, 65);
        bankPanel.colors.font = app.fonts[2];
        bankPanel.colors.foreground = -1;
        bankPanel.colors.filled = true;
        bankPanel.columns = 1;
        bankPanel.colors.textColor = -1;
        bankPanel.colors.highlight = -16711817;
        bankPanel.colors.disabled = -8355712;
        bankPanel.colors.fontStyle = 65536;
        int itemOffset = 0;

        // itemOffset shifts list positions by one when Reset Bank is the first item, because
        // itemAt works by position.
        if (lowBank) {
            bankPanel.addItem("Reset Bank", 98);
            itemOffset = 1;
        }

        bankPanel.addItem("Fish", 0);
        bankPanel.addItem("Rookie", 1);
        bankPanel.addItem("Rounder", 2);
        bankPanel.addItem("Pro", 3);
        bankPanel.addItem("High-Roller", 4);
        bankPanel.addItem("Legend", 5);

        // levels the bank cannot cover are not selectable
        for (byte i = 5; i >= 0; --i) {
            // The loop walks down from the top level and stops at the first threshold the bank
            // reaches. With bank 12000, levels 5, 4 and 3 are disabled, and selected ends at 3.
            byte itemIndex = (byte) (i + itemOffset);

            if (bankLevel >= Listener.bankThresholds[i]) {
                break;
            } else {
                bankPanel.itemAt(itemIndex).selectable = false;
                bankPanel.selected = i;
                bankPanel.locked = false;
            }
        }

        createPanels();
        timer = Timer.start(5000);
        timer.schedule(300L, true);
        setBusy(false);
        muteSoundState();
        addWidget(bankPanel);
        // From here on, a confirm key reads the list selection.
        ready = true;
        state = 3;
        advanceStep(false);
        startTransitionOut();
        advanceStep(false);
        hideBanner();
    }

    public final void onKey(int eventType) {
        super.onKey(eventType);

        // Keys are handled only when state is 0, after the base class has already seen them.
        if (state != 0) {
            return;
        }

        // When showing is true, confirm and back answer the pending question or notice and return
        // before reaching the list keys below.
        if (showing) {
            switch (eventType) {
                case 8388608:
                case 67108864:
                    // resetPending is set both by the Reset Bank question and by the online
                    // notice, and both cases restore the list and the soft keys here.
                    if (resetPending) {
                        lowBank = false;
                        resetPending = false;
                        addWidget(bankPanel);
                        setBusy(false);
                        GameMidlet.setSoftKeys(4, 3);
                        // the online notice only closes; the bank reset is for the Reset Bank item.
                        if (waitingOnline) {
                            waitingOnline = false;
                            return;
                        }
                        // The reset sets the bank to the first threshold, saves it, and leaves
                        // only the lowest level selectable.
                        bankLevel = Listener.bankThresholds[0];
                        app.playerData.level = bankLevel;
                        app.storeProfile();
                        bankText = GameMidlet.formatCompact(bankLevel);
                        balanceLabel.setText(new StringBuffer().append(app.playerData.profile.name).append(" ").append(bankText).toString());

                        if (balanceLabel.fitsWidth(176)) {
                            balanceLabel.setTruncatedText(app.playerData.profile.name, 176, new StringBuffer().append(" ").append(bankText).toString(), true);
                        }

                        // These lookups are wrapped so that an exception from a missing item does
                        // not stop the reset.
                        try {
                            bankPanel.itemWithId(99).selectable = false;
                        } catch (Exception exception) {}

                        try {
                            bankPanel.itemWithId(98).selectable = false;
                        } catch (Exception exception) {}

                        bankPanel.itemWithId(0).selectable = true;

                        for (int i = 1; i <= 5; ++i) {
                            bankPanel.itemWithId(i).selectable = false;
                        }

                        bankPanel.itemWithId(0).selectable = true;
                        bankPanel.reset();
                        updateBlindLabel();
                    }

                    // bankTooLow comes from event 220. Confirming the error leaves the screen with
                    // pendingAction true, so collectGarbage opens Settings.
                    if (bankTooLow) {
                        setBusy(false);
                        pendingAction = true;
                        restoreSound();
                        collectGarbage();
                    }
                    return;
                case 16777216:
                case 33554432:
                    if (resetPending) {
                        resetPending = false;
                        addWidget(bankPanel);
                        setBusy(false);
                        GameMidlet.setSoftKeys(4, 3);
                    }
                    return;
            }
        }

        switch (eventType) {
            case 8388608:
            case 67108864:
                // With pendingAction false, collectGarbage charges the chosen level instead of
                // opening Settings.
                pendingAction = false;

                if (ready) {
                    int selection = bankPanel.selectedId();

                    // Reset Bank asks first: the list is removed and a dialog with options 0 and 1
                    // stays up until the branch above handles the answer.
                    if (selection == 98) {
                        showMessage("Do you want to reset bank?");
                        addWidget((Region) null);
                        setBusyWithOptions(true, 0, 1);
                        resetPending = true;
                    } else {
                        restoreSound();
                        collectGarbage();
                    }
                }
                return;
            case 16777216:
            case 33554432:
                // Back sets pendingAction, so when collectGarbage runs it opens Settings and
                // charges nothing.
                hideBanner();
                pendingAction = true;
                restoreSound();
                startTransitionIn();
                return;
            case 536870912:
            case 1073741824:
                updateBlindLabel();
                break;
        }
    }

    private void updateBlindLabel() {
        // On first entry bankPanel is still null, so the lowest level is shown unless lowBank is
        // set. After that, the selected id picks the level, and ids outside 0 to 5, such as Reset
        // Bank's 98, clear the label.
        int blindValue = GameMidlet.levels[0];
        boolean valid = lowBank ? false : true;

        if (bankPanel != null) {
            blindValue = bankPanel.selectedId();

            if (blindValue < 0 || blindValue > 5) {
                valid = false;
            } else {
                blindValue = GameMidlet.levels[blindValue];
            }
        }

        if (valid) {
            // The buy-in is 100 times the blind; for example, a blind of 50 gives a buy-in of
            // 5000.
            stackLabel.setText(new StringBuffer().append("Blind ").append(GameMidlet.formatCompact(blindValue)).append("     Buy-in ").append(GameMidlet.formatCompact(blindValue * 100)).toString());
        } else {
            stackLabel.setText("");
        }
    }

    public final void onExit() {
        GameMidlet.setSoftKeys(4, 3);
        muteSound();
        refresh();
    }

    public final void collectGarbage() {
        timer.cancel();
        super.collectGarbage();

        if (pendingAction) {
            Display.show(new Settings());
            return;
        }

        byte selection;

        // A level from 0 to 5 becomes the profile tag and its threshold is subtracted; for
        // example, choosing level 2 with a bank of 15000 leaves 5000.
        if ((selection = (byte) bankPanel.selectedId()) >= 0 && selection <= 5) {
            app.playerData.profile.tag = selection;
            int bankRequirement = Listener.bankThresholds[selection];
            app.playerData.level -= bankRequirement;
        }

        app.playerData.profile.message = app.playerData.seat;
        app.updateState();
    }

    public final void onTimer(int timerId) {
        if (timerId == 5001) {
            advanceStep(true);
        }

        if (timerId == 5000) {
            // animFrame cycles through 0, 1, 2 and 3: the + is applied before the & 3 mask.
            bankPanel.animFrame = bankPanel.animFrame + 1 & 3;
            refresh();
        }
    }

    public final void onKey(int eventType, int keyData, int flags) {
        super.onKey(eventType, keyData, flags);

        switch (eventType) {
            // 219 brings the online bank; blindTable must hold levelCount entries by then, and
            // items are found by level id, so a Reset Bank item does not shift them.
            case 219:
                hideBanner();
                // The online balance replaces bankLevel for display and for the checks below, but
                // it is not written back to the stored level.
                bankLevel = app.playerData.balance;
                bankText = new StringBuffer().append(GameMidlet.formatCompact(bankLevel)).append(" (").append("online").append(")").toString();
                balanceLabel.setText(new StringBuffer().append(app.playerData.profile.name).append(" ").append(bankText).toString());

                if (balanceLabel.fitsWidth(176)) {
                    balanceLabel.setTruncatedText(app.playerData.profile.name, 176, new StringBuffer().append(" ").append(bankText).toString(), true);
                }

                // Level ids from levelCount - 1 downward are disabled until one blindTable entry
                // is within the bank. With levelCount 3, blindTable {100, 200, 400} and a bank of
                // 250, only id 2 is disabled.
                int i = levelCount - 1;

                do {
                    if (i < 0 || bankLevel >= blindTable[i]) {
                        break;
                    }

                    bankPanel.itemWithId(i).selectable = false;
                    --i;
                } while (true);

                addWidget(bankPanel);
                updateBlindLabel();

                // the notice sets the same pending flag as the reset question, so its keys go
                // through the same branch above, which only closes it.
                if (waitingOnline) {
                    showMessage("Your online bank amount has been automatically raised to the minimum needed to play.");
                    addWidget((Region) null);
                    setBusyWithOptions(true, 4, -1);
                    resetPending = true;
                }
                ready = true;
                return;
            case 220:
                hideBanner();
                // message becomes the dialog text, and bankTooLow makes the next confirm leave for
                // Settings.
                showMessage(message);
                addWidget((Region) null);
                setBusyWithOptions(true, 4, -1);
                bankTooLow = true;
                break;
        }
    }
}
