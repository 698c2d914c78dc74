/*
 * Lets the player pick a table level against their bank balance, then either starts a game or
 * returns to the lobby. update builds a balance label, a blind and buy-in label, and a list of six
 * level entries with ids 0 to 5. When the balance is below LEVEL_COSTS[0], a Reset Bank entry with
 * id 98 is put first, and entries the balance cannot cover are disabled. handleKey and handleEvent
 * share resetPending, autoRaised and gameOver to run a yes/no prompt or a notice over the list.
 * finish reads the selected id to charge the bank and start play.
 */
package unnamed;

public final class BankScreen extends MenuScreen
                              implements HandNames, GameConstants {

    public ListBox list;
    public CallbackTimer timer;
    public int[] thresholds;
    /**
     * Balance shown and tested against level costs; update reads it from app.player.bank, and
     * event 219 replaces it with the online bank.
     */
    public int balance;
    /**
     * Number of thresholds entries that event 219 checks, from the highest index down.
     */
    public byte thresholdCount;
    public boolean connected;
    public boolean autoRaised;
    public boolean gameOver;
    /**
     * True while a prompt or notice is up; the confirm and cancel keys of the keepOpen branch in
     * handleKey act on it only then.
     */
    public boolean resetPending;
    /**
     * True when the list carries the Reset Bank entry; while set, updateBlindText leaves the blind
     * label empty.
     */
    public boolean hasReset;

    public TextLabel balanceLabel;
    public TextLabel blindLabel;
    public String balanceText;

    public BankScreen() {
        state = 3;
        connected = false;
    }

    public final void update() {
        super.update();

        // update runs each time ScreenManager shows this screen, so the prompt flags start cleared
        // on every rebuild.
        hasReset = false;
        resetPending = false;
        gameOver = false;

        balance = app.player.bank;

        // Below the cheapest level the player cannot afford any table, so the Reset Bank entry is
        // offered.
        if (balance < LEVEL_COSTS[0]) {
            hasReset = true;
        }

        balanceText = GameMidletScreen.formatMoney((long) balance);

        // Balance label
        balanceLabel = new TextLabel(this);
        balanceLabel.style.font = app.fonts[1];
        balanceLabel.setBounds(0, 65, 176, 14);
        balanceLabel.style.textFlags = 65536;
        balanceLabel.style.textColor = 0xffffff00;
        balanceLabel.style.centered = true;
        balanceLabel.setText(app.player.profile.displayName + " " + balanceText);
        
        // When fitsWidth(176) returns true, truncateText gets the name and the " balance" suffix
        // separately, with the same 176 width as the label bounds.
        if (balanceLabel.fitsWidth(176)) {
            balanceLabel.truncateText(app.player.profile.displayName, 176, " " + balanceText, true);
        }

        // Blind label
        blindLabel = new TextLabel(this);
        blindLabel.style.font = app.fonts[1];
        blindLabel.setBounds(0, 79, 176, 14);
        blindLabel.style.textFlags = 65536;
        blindLabel.style.textColor = -1;
        blindLabel.style.centered = true;
        // This runs before the list below is built, so on a first update list is null and the
        // label uses blinds[0] unless hasReset is set.
        updateBlindText();

        // Category list
        list = new ListBox(this);
        list.wrapAround = false;
        list.setBounds(22, 93, 132, 65);
        list.style.font = app.fonts[2];
        list.style.textColor = -1;
        list.style.centered = true;
        list.layoutMode = 1;
        list.style.highlightColor = 0xffffffff;
        list.style.selectionColor = -16711817;
        list.style.disabledColor = -8355712;
        list.style.textFlags = 65536;

        // With Reset Bank at position 0, each level entry sits one position after its id, so this
        // offset maps level i to its list position.
        int itemOffset = 0;

        if (hasReset) {
            list.addItem("Reset Bank", 98);
            itemOffset = 1;
        }

        list.addItem("Fish", 0);
        list.addItem("Rookie", 1);
        list.addItem("Rounder", 2);
        list.addItem("Pro", 3);
        list.addItem("High-Roller", 4);
        list.addItem("Legend", 5);

        // Disable items the balance cannot afford
        for (byte i = 5; i >= 0; i--) {
            // The loop walks from level 5 down and stops at the first affordable level. For
            // example, a balance of at least LEVEL_COSTS[2] but under LEVEL_COSTS[3], [4] and [5]
            // disables levels 5, 4 and 3 and stops at i = 2. Each disabled step also sets
            // selectedIndex to i.
            byte itemIndex = (byte) (i + itemOffset);

            if (balance >= LEVEL_COSTS[i]) {
                break;
            }
            list.itemAt(itemIndex).enabled = false;
            list.selectedIndex = i;
            list.selectionChanged = false;
        }

        // Softkeys side:
        createSoftKeys();

        // Timer driving the list animation
        timer = CallbackTimer.findOrCreate(5000);
        // Scheduled with a 300 ms delay; onTimer handles its id 5000 by advancing list.frame.
        timer.schedule(300L, true);

        setSelected(false);
        saveRight();

        setFocus(list);

        // Marks the screen ready, so the confirm key in the main switch of handleKey can act.
        connected = true;
        state = 3;
        stepTransition(false);
        closeMenu();
        stepTransition(false);
        disposeSoftKeys();
    }

    public final void handleKey(int key) {
        super.handleKey(key);

        // Keys are ignored unless state is 0.
        if (state != 0) return;

        if (keepOpen) {
            switch (key) {
                case 8388608:
                case 67108864:
                    // Confirm on the yes/no prompt or on the online notice; both set resetPending,
                    // and autoRaised tells the notice apart.
                    if (resetPending) {
                        hasReset = false;
                        resetPending = false;
                        setFocus(list);
                        setSelected(false);
                        GameMidletScreen.setSoftKeys(4, 3);
                        // The online notice only closes; the bank reset is for the Reset Bank entry.
                        if (autoRaised) {
                            autoRaised = false;
                            return;
                        }

                        // Resets the bank to the cheapest level's cost, stores it in the player
                        // and saves the profile before the label is refreshed.
                        balance = LEVEL_COSTS[0];
                        app.player.bank = balance;
                        app.saveProfile();

                        balanceText = GameMidletScreen.formatMoney((long) balance);
                        balanceLabel.setText(
                                app.player.profile.displayName + " " + balanceText);
                        if (balanceLabel.fitsWidth(176)) {
                            balanceLabel.truncateText(
                                    app.player.profile.displayName, 176,
                                    " " + balanceText, true);
                        }

                        // Each lookup has its own try, so a failure for one id does not stop the
                        // other lookup or the re-enabling below.
                        try {
                            list.itemById(99).enabled = false;
                        } catch (Exception ex) {
                        }
                        try {
                            list.itemById(98).enabled = false;
                        } catch (Exception ex) {
                        }

                        // After the reset only level 0 is affordable, so only the Fish entry (id
                        // 0) stays enabled.
                        list.itemById(0).enabled = true;
                        for (int i = 1; i <= 5; i++) {
                            list.itemById(i).enabled = false;
                        }
                        list.itemById(0).enabled = true;
                        list.resetSelection();
                        // hasReset was cleared above, so the blind label now shows the values for
                        // the selected level.
                        updateBlindText();
                    }

                    // Set by event 220; after the error notice, confirm sets pendingOpen, so
                    // finish goes to the lobby instead of starting a game.
                    if (gameOver) {
                        setSelected(false);
                        pendingOpen = true;
                        restoreLeft();
                        finish();
                        return;
                    }
                    return;
                // The cancel keys close the reset prompt without touching the bank.
                case 16777216:
                case 33554432:
                    if (resetPending) {
                        resetPending = false;
                        setFocus(list);
                        setSelected(false);
                        GameMidletScreen.setSoftKeys(4, 3);
                    }
                    return;
                default:
                    break;
            }
        }

        switch (key) {
            case 8388608:
            case 67108864:
                pendingOpen = false;
                if (connected) {
                    // Choosing Reset Bank opens a yes/no prompt instead of finishing; the next
                    // confirm or cancel is taken by the keepOpen branch above.
                    if (list.selectedId() == 98) {
                        setTitle("Do you want to reset bank?");
                        setFocus(null);
                        setSelectedIndex(true, 0, 1);
                        resetPending = true;
                        return;
                    }
                    // A level entry finishes with pendingOpen false, so finish charges the level
                    // cost and starts the game.
                    restoreLeft();
                    finish();
                    return;
                }
                break;
            // pendingOpen true means that finish, when it runs, replaces this screen with the
            // lobby.
            case 16777216:
            case 33554432:
                disposeSoftKeys();
                pendingOpen = true;
                restoreLeft();
                openMenu();
                return;
            case 536870912:
            case 1073741824:
                // Rebuilds the blind label from the list's current selected id.
                updateBlindText();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the blind for the selected level and a buy-in of 100 times it; for example, a blind of
     * 50 shows a buy-in of 5000. Ids outside 0 to 5, such as Reset Bank's 98, or a set hasReset,
     * leave the label empty.
     */
    private void updateBlindText() {
        int blindValue = GameMidletScreen.blinds[0];
        boolean valid = !hasReset;

        if (list != null) {
            int selectedValue = list.selectedId();
            if ((selectedValue >= 0) && (selectedValue <= 5)) {
                blindValue = GameMidletScreen.blinds[selectedValue];
            } else {
                valid = false;
            }
        }

        if (valid) {
            blindLabel.setText("Blind " +
                GameMidletScreen.formatMoney((long) blindValue) +
                "     Buy-in " +
                GameMidletScreen.formatMoney((long) (blindValue * 100)));
        } else {
            blindLabel.setText("");
        }
    }

    public final void refreshScreen() {
        GameMidletScreen.setSoftKeys(4, 3);
        saveLeft();
        requestRepaint();
    }

    /**
     * Stops the animation timer before leaving. With pendingOpen set it goes to the lobby;
     * otherwise a selected level id from 0 to 5 becomes the profile level and its LEVEL_COSTS
     * entry is taken from the bank before the game starts.
     */
    public final void finish() {
        timer.stop();
        super.finish();
        if (pendingOpen) {
            ScreenManager.replace(new LobbyScreen());
        } else {
            byte selected = (byte) list.selectedId();
            
            // Reset Bank's id 98 stays 98 after the byte cast and fails this range test, so no
            // level is set and nothing is charged.
            if ((selected >= 0) && (selected <= 5)) {
                app.player.profile.level = selected;
                int buyIn = LEVEL_COSTS[selected];
                app.player.bank -= buyIn;
            }
            app.player.profile.gameMode = app.player.gameMode;
            app.startGame();
        }
    }

    public final void onTimer(int eventId) {
        if (eventId == 5001) {
            stepTransition(true);
        }
        if (eventId == 5000) {
            // Cycles frame through 0, 1, 2, 3: the addition binds before the mask, so 3 becomes 4
            // & 3 = 0.
            list.frame = (list.frame + 1 & 3);
            requestRepaint();
        }
    }

    public final void handleEvent(int eventType, int data1, int data2) {
        super.handleEvent(eventType, data1, data2);

        switch (eventType) {
            case 219:
                disposeSoftKeys();
                // Event 219 swaps in the online bank, marks the label "(online)" and disables
                // levels from the top using thresholds instead of LEVEL_COSTS.
                balance = app.player.onlineBank;
                balanceText = GameMidletScreen.formatMoney((long) balance) +
                        " (online)";
                balanceLabel.setText(
                        app.player.profile.displayName + " " + balanceText);
                if (balanceLabel.fitsWidth(176)) {
                    balanceLabel.truncateText(
                            app.player.profile.displayName, 176,
                            " " + balanceText, true);
                }
                for (int i = thresholdCount - 1; (i >= 0); i--) {
                    if (balance >= thresholds[i]) break;
                    // Uses itemById, so the ids match levels whether or not Reset Bank is first in
                    // the list.
                    list.itemById(i).enabled = false;
                }
                setFocus(list);
                updateBlindText();
                // The notice reuses resetPending, so the confirm key closes it in handleKey's reset
                // branch.
                if (autoRaised) {
                    // The notice is shown with resetPending set and autoRaised still true, so the
                    // confirm key only closes it and leaves the bank alone.
                    setTitle("Your online bank amount has been automatically raised to the minimum needed to play.");
                    setFocus(null);
                    setSelectedIndex(true, 4, -1);
                    resetPending = true;
                }
                connected = true;
                return;
            // Event 220 shows errorText as a notice; gameOver makes the next confirm leave for the
            // lobby.
            case 220:
                disposeSoftKeys();
                setTitle(errorText);
                setFocus(null);
                setSelectedIndex(true, 4, -1);
                gameOver = true;
                break;
            default:
                break;
        }
    }
}
