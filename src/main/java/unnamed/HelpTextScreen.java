/*
 * Scrolling text screen showing one help topic picked by the index passed in, 0 to 4 from the help
 * menu, or 99 for the about text. onShow builds one TextArea filled from a switch on that index,
 * then opens the panels; either back key closes them, and leaveScreen returns to MainMenuScreen
 * for topic 99 and to HelpMenuScreen for any other.
 */
package unnamed;

public final class HelpTextScreen extends NetworkScreen implements GameStrings, GameConstants {

    public int topicIndex;
    public TextArea helpText;

    /**
     * The index is stored only here and read by onShow, for the text, and by leaveScreen, for
     * where to return.
     */
    public HelpTextScreen(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public final void onShow() {
        super.onShow();

        String text;
        // The text starts 2 pixels below app.gameAreaTop, is 4 pixels shorter than
        // app.gameAreaHeight, and spans 232 of the 240 pixel width.
        int textY = app.gameAreaTop + 2;
        helpText = new TextArea(this);
        helpText.style.font = app.fontSets[2];
        helpText.setBounds(4, textY, 232, app.gameAreaHeight - 4);
        helpText.style.foregroundColor = 0xFFFFFFFF;
        // The scrollbar track takes the text colour (foregroundColor) and its thumb the fill colour
        // (backgroundColor).
        helpText.style.highlightColor = helpText.style.foregroundColor;
        helpText.style.selectedColor = helpText.style.backgroundColor;
        helpText.style.transparent = true;
        helpText.style.textFlags = 65536;
        // The 4 pixel margin is inside the 232 pixel wide bounds, so text wraps within less than
        // that width.
        helpText.margin = 4;
        // An index other than 0 to 4 or 99 calls setText nowhere, and the area keeps its starting
        // text.
        switch (topicIndex) {
            //Controls
            case 0:
                // Key labels here are text only; key handling is done by the in-game screen.
                helpText.setText("In-Game Controls\n"
                        + "1 = Fold, Check\n"
                        + "2 = Call, Bet\n"
                        + "3 = Raise\n"
                        + "4 = Tourney Info\n"
                        + "5 = Continue\n"
                        + "Forward Soft Key = Options menu\n"
                        + "Up/Right Key = Increase Bet\n"
                        + "Down/Left Key = Decrease Bet\n");
                break;
            //How to play
            case 1:
                helpText.setText("The game rules are the same as that of a Texas Hold "
                        + "'Em poker game. For complete Texas Hold 'Em poker rules, see\n"
                        + "http://www.poker-rules.example/\ntexas_howtoplay/\n\n"
                        + "The object of the game is to create the best hand possible using any combination of the two 'Hole' cards dealt to you and the five 'Community' cards dealt face-up on the table.\n\n"
                        + "In Tournament Mode, the blinds will increase after timed intervals based on the number of hands played.\n\n"
                        + "In No Limit Hold 'Em, a player is allowed to bet any amount from the minimum to the maximum number of chips they have on the table.\n\n"
                        + "The dealer's position rotates clockwise around the table after each hand.\n\n"
                        + "In the event of a tie game after the final showdown, the pot winnings are split.\n");
                break;
            //Game Menu
            case 2:
                helpText.setText("Play = Player can choose between Table Play- "
                        + "playing against numerous computer AI opponents, Head-To-Head- "
                        + "playing against one computer AI opponent or Tournament- "
                        + "playing against numerous opponents in a tournament in which "
                        + "each player begins with the same dollar amount."
                        + "\n\nProfile = Allows the player to choose a visible avatar "
                        + "for their player in the game."
                        + "\n\nOptions = Allows the player to set their game options."
                        + "\n\nAbout = Game information."
                        + "\n\nExit = Exits the game application.\n");
                break;
            //Terminology
            case 3:
                helpText.setText("Button = The marker used to delineate who the dealer is in each hand."
                        + "\n\nSmall Blind = Forced bet posted by first player to the left of "
                        + "the dealer. Amounts to half of a full bet."
                        + "\n\nBig Blind = Forced bet posted by second player to the left "
                        + "of the dealer. Amounts to a full bet."
                        + "\n\nHole Cards = Two cards dealt to each player, face-down. These cards "
                        + "can be used in combination with community cards to make the strongest "
                        + "possible hand."
                        + "\n\nCommunity Cards = Five cards dealt face-up on the table. These cards "
                        + "can be used by any player in combination with their hole cards to "
                        + "make the strongest possible hand."
                        + "\n\nFlop = First three community cards dealt on the table, which are "
                        + "followed by a round of betting."
                        + "\n\nTurn = Fourth community card dealt on the table, which is followed "
                        + "by another round of betting."
                        + "\n\nRiver = Final community card dealt on the table, which is followed "
                        + "by the last round of betting."
                        + "\n\nShowdown = When players who remain after the final round of betting "
                        + "reveal their cards. Showdown begins with the player who bet or raised "
                        + "most recently."
                        + "\n\nMucking = When a player chooses to discard their cards face-down "
                        + "during a showdown because they have already lost to a previously "
                        + "revealed hand.\n");
                break;
            //Play Tiers
            case 4:
                // Text only; in each tier the buy-in is 100 times the big blind, for example 200
                // gives 20k.
                helpText.setText("Fish\nBlinds - 5/10\nBuy In - 1k\n\n"
                        + "Rookie\nBlinds - 25/50\nBuy In - 5k\n\n"
                        + "Rounder\nBlinds - 50/100\nBuy In - 10k\n\n"
                        + "Pro\nBlinds - 100/200\nBuy In - 20k\n\n"
                        + "High-Roller\nBlinds - 200/400\nBuy In - 40k\n\n"
                        + "Legend\nBlinds - 500/1000\nBuy In - 100k\n");
                break;
            // Topic 99 is the about page; its text adds the running app's version from
            // app.appVersion and leaves to the main menu.
            case 99:
                text = "TEXAS HOLD'EM\n2007\n";
                text += "v " + app.appVersion;
                text += "\nCopyright (c) 2007\nby\nExample Studio, Inc"
                        + "\nAll Rights Reserved\n\nFor more information"
                        + "\ngo to www.studio.example\nFor additional "
                        + "support e-mail\nsupport@\nstudio.example\n";

                helpText.setText(text);
                helpText.style.textFlags = 65536;
                break;
        }

        // Same order as the help menu: build panels, focus the text so scroll keys reach it, set
        // state2 to 3, update, then open.
        createPanels();
        setFocus(helpText);
        state2 = 3;
        updateState(false);
        openPanels();
    }

    public final void onKey(int key) {
        super.onKey(key);
        // Keys are handled only in state2 0.
        if (state2 != 0) {
            return;
        }

        // Both keys leave the screen; leaveScreen then picks the next screen.
        switch (key) {
            case 16777216:
            case 33554432:
                hideSoftKeyBar();
                closePanels();
                break;
        }

    }

    public final void onStart() {
        // Unlike the help menu, which passes 4, only the second soft key is given here.
        GameMain.setSoftKeys(-1, 3);
        showSoftKeyBar();
        invalidate();
    }

    public final void leaveScreen() {
        super.leaveScreen();

        // Topic 99 returns to the main menu, the only other screen that opens this one with that
        // index.
        if (topicIndex == 99) {
            StateManager.change(new MainMenuScreen());
        } else {
            StateManager.change(new HelpMenuScreen());
        }
    }

    /**
     * Command 5001 triggers updateState(true); this screen schedules no timer, so no 5000 frame
     * steps occur here.
     */
    public final void onCommand(int commandId) {
        switch (commandId) {
            case 5001:
                updateState(true);
                break;
        }
    }
}
