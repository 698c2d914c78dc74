/*
 * Shows one read-only page of help or about text, picked by the page number given to the
 * constructor. buildScreen lays a single text panel over the body area, fills it for that page,
 * attaches it and leaves the screen in state 3 and not ready; command 5001 then marks it ready.
 * Selecting leaves for the main screen from the about page and for the menu screen from every
 * other page.
 */
package unnamed;

public final class InfoScreen extends Screen implements TextTables, Listener {

	public Component panel;
	public int page;


	public final void buildScreen() {
		super.buildScreen();
		
		// The panel starts two pixels below the footer height, sits at x 4, is 168 wide and is
		// four pixels shorter than the body height.
		final int posY = game.footerHeight + 2;
		this.panel = new Component(this);
		this.panel.style.screen = (game.fonts[2]);
		this.panel.setBounds(4, posY, 168, game.bodyHeight - 4);
		this.panel.style.background = (-1);
		// Padding takes the background value just set, so both are -1.
		this.panel.style.padding = this.panel.style.background;
		// Highlight copies the panel's current foreground, so highlighted text draws in the same
		// colour as plain text.
		this.panel.style.highlight = (this.panel.style.foreground);
		this.panel.style.visible = true;
		this.panel.style.flags = (1 << 16);
		this.panel.margin = 4;
		// Pages 0 to 4 are help topics and 99 is the about text; any other page value sets no
		// text, and the panel is still attached empty.
		switch(page) {
			case 0:
				this.panel.setText("In-Game Controls\n" +
				  "1 = Fold, Check\n" +
				  "2 = Call, Bet\n" +
				  "3 = Raise\n" +
				  "5 = Continue\n" +
				  "Forward Soft Key = Options menu\n" +
				  "Up/Right Key = Increase Bet\n" +
				  "Down/Left Key = Decrease Bet\n");
				break;
			case 1:
				this.panel.setText("The game rules are the same as " +
				  "that of a Texas Hold 'Em poker game. For complete " +
				  "Texas Hold 'Em poker rules, see\n" +
				  "http://www.pokerguide.example/\ntexas_howtoplay/\n\n" +
				  "The object of the game is to create the best hand " +
				  "possible using any combination of the two 'Hole'" +
				  " cards dealt to you and the five 'Community' cards " +
				  "dealt face-up on the table.\n\nIn No Limit Hold 'Em, " +
				  "a player is allowed to bet any amount from the " +
				  "minimum to the maximum number of chips they have " +
				  "on the table.\n\nThe dealer's position rotates " +
				  "clockwise around the table after each hand.\n\n" +
				  "In the event of a tie game after the final showdown, " +
				  "the pot winnings are split.");
				break;
			case 2:
				this.panel.setText("Play = Player can choose between " +
				  "Table Play- playing against numerous computer AI " +
				  "opponents, Head-To-Head- playing against one " +
				  "computer AI opponent.\n\n" +
				  "About = Game information.\n\n" +
				  "Exit = Exits the game application.\n");
				break;
			case 3:
				this.panel.setText("Button = The marker used to " +
				  "delineate who the dealer is in each hand.\n\n" + 
				  "Small Blind = Forced bet posted by first player " +
				  "to the left of the dealer. Amounts to half of a " +
				  "full bet.\n\n" +
				  "Big Blind = Forced bet posted by second player to " +
				  "the left of the dealer. Amounts to a full bet.\n\n" +
				  "Hole Cards = Two cards dealt to each player, " +
				  "face-down. These cards can be used in combination " +
				  "with community cards to make the strongest possible " +
				  "hand.\n\n" +
				  "Community Cards = Five cards dealt face-up on the " +
				  "table. These cards can be used by any player in " +
				  "combination with their hole cards to make the " +
				  "strongest possible hand.\n\n" +
				  "Flop = First three community cards dealt on the " +
				  "table, which are followed by a round of betting.\n\n" +
				  "Turn = Fourth community card dealt on the table, " +
				  "which is followed by another round of betting.\n\n" +
				  "River = Final community card dealt on the table, " +
				  "which is followed by the last round of betting.\n\n" +
				  "Showdown = When players who remain after the final " +
				  "round of betting reveal their cards. Showdown begins " +
				  "with the player who bet or raised most recently.\n\n" +
				  "Mucking = When a player chooses to discard their " +
				  "cards face-down during a showdown because they have " +
				  "already lost to a previously revealed hand.\n");
				break;
			case 4:
				this.panel.setText("Fish\n" +
				  "Blinds - 5/10\n" +
				  "Buy In - 1k\n\n" +
				  "Rookie\n" +
				  "Blinds - 25/50\n" +
				  "Buy In - 5k\n\n" +
				  "Rounder\n" +
				  "Blinds - 50/100\n" +
				  "Buy In - 10k\n\n" +
				  "Pro\n" +
				  "Blinds - 100/200\n" +
				  "Buy In - 20k\n\n" +
				  "High-Roller\n" +
				  "Blinds - 200/400\n" +
				  "Buy In - 40k\n\n" +
					"Legend\n" +
					"Blinds - 500/1000\n" +
					"Buy In - 100k\n");
				break;
			case 99:
				// The about text is the only page that includes the running game's version string.
				String about = "TEXAS HOLD'EM\n";
				about +=  "2007\n";
				about += "v " + game.version;
				about += "\nCopyright (c) 2007\n" +
				  "by\nAcme Games, Ltd\n" +
				  "All Rights Reserved\n" +
				  "\nFor more information\n" +
				  "go to www.acmegames.example\n" +
				  "For additional support e-mail\n" +
				  "support@\nacmegames.example\n";
				this.panel.setText(about);
				this.panel.style.flags = (1 << 16);
				break;
		}
		this.setupSoftKeys(); 
		this.attach(this.panel);
		// onKeyMask handles keys only in state 0, so in state 3 it ignores them.
		this.state = 3;
		// The screen stays not ready until onCommand receives 5001.
		this.setReady(false);
		this.layoutPanels();
	}

	public final void clearScreen() {
		GameMidlet.setSoftKeys(-1, 3);
		this.showSoftKeys();
		this.refresh();
	}

	public final void onCommand(int commandId) {
		// Any other command id is ignored.
		if (commandId == 5001) {
			this.setReady(true);
		}
	}

	public final void onSelect() {
		super.onSelect();
		// Page 99 returns to a new MainScreen and every other page to a new MenuScreen; the return
		// keeps the second show from running.
		if (this.page == 99) {
			Display.show(new MainScreen());
			return;
		}
		Display.show(new MenuScreen());
	}

	/**
	 * The page must be set here because buildScreen reads it to pick the text.
	 */
	public InfoScreen(int page) {
		this.page = page;
	}

	public final void onKeyMask(int keyMask) {
		super.onKeyMask(keyMask);
		// Only handle keys in state 0
		if (this.state != 0) return;
		// These masks come from toKeyMask: 0x2000000 for key -8 when soft key back is enabled, and
		// 0x1000000 for keys -202 and -6. Both repaint and relayout the screen; other masks do
		// nothing here.
		switch(keyMask) {
			case 0x2000000:
			case 0x1000000:
				this.repaint();
				this.relayout();
				break;
			default:
		}
	}
}
