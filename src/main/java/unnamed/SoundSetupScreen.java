/*
 * Shows the first-run sound questions as three centred labels over a dialog, writes the answer
 * into the gameData setting that game.soundSetupStep selects, and saves the options. onShow builds
 * the labels and opens the panels. onKey takes the answer or runs the leave confirmation.
 * leaveScreen then picks another SoundSetupScreen, WelcomeScreen or MainMenuScreen.
 */
package unnamed;

/**
 * First-run prompt. soundSetupStep 0 asks about sound, 1 about the sound prompt, and 2 only shows a
 * farewell line.
 */
public final class SoundSetupScreen extends NetworkScreen implements GameStrings, GameConstants {
	public TextLabel soundLabel, choiceLabel, welcomeLabel;

	public final void onShow() {
		super.onShow();
		(this.welcomeLabel = new TextLabel(this)).style.font = this.game.fontSets[2];
		this.welcomeLabel.setBounds(0, 106, 240, 16);
		this.welcomeLabel.style.textFlags = 65536;
		this.welcomeLabel.style.foregroundColor = -15839;
		this.welcomeLabel.style.transparent = true;
		if (this.game.soundSetupStep == 1) {
			this.welcomeLabel.setText(" ");
		}
		else if (this.game.gameData.tourney.playerName.equals(" ")) {
			this.welcomeLabel.setText("WELCOME!");
		}
		else {
			this.welcomeLabel.setText(new StringBuffer().append("Welcome, ").append(this.game.gameData.tourney.playerName).toString());
			// fitText shortens a long name so the greeting stays within the 240-pixel width.
			if (this.welcomeLabel.isWiderThan(240)) {
				this.welcomeLabel.fitText(this.game.gameData.tourney.playerName, 240, "Welcome, ", false);
			}
		}
		(this.soundLabel = new TextLabel(this)).style.font = this.game.fontSets[2];
		this.soundLabel.setBounds(0, 132, 240, 14);
		this.soundLabel.style.textFlags = 65536;
		this.soundLabel.style.foregroundColor = -256;
		this.soundLabel.style.transparent = true;
		if (this.game.soundSetupStep == 0) {
			this.soundLabel.setText("Do you want sound?");
		}
		else if (this.game.soundSetupStep == 1) {
			this.soundLabel.setText("Ask about sound");
		}
		else {
			this.soundLabel.setText("Good Luck!");
		}
		(this.choiceLabel = new TextLabel(this)).style.font = this.game.fontSets[2];
		this.choiceLabel.setBounds(0, 152, 240, 14);
		this.choiceLabel.style.textFlags = 65536;
		this.choiceLabel.style.foregroundColor = -256;
		this.choiceLabel.style.transparent = true;
		if (this.game.soundSetupStep == 0) {
			this.choiceLabel.setText(" ");
		}
		else if (this.game.soundSetupStep == 1) {
			this.choiceLabel.setText("each time?");
		}
		else {
			this.choiceLabel.setText(" ");
		}
		this.createPanels();
		this.setBusy(false);
		this.showDialog();
		final int width = this.game.dialogState.getWidth();
		final int height = this.game.dialogState.getHeight();
		// Centres the dialog across the 240-pixel screen and aligns its top with the game area.
		// Example: a 200-wide dialog gets left (240-200)/2 = 20.
		this.game.dialogState.setBounds((240 - width) / 2, this.game.gameAreaTop, width, height);
		this.state2 = 3;
		this.updateState(false);
		super.openPanels();
	}

	/**
	 * Keys are ignored until state2 is 0. While busy, as after confirmExit, 8388608 or 67108864
	 * quits the application, and 16777216 or 33554432 only clears busy.
	 */
	public final void onKey(final int n) {
		super.onKey(n);
		if (this.state2 != 0) {
			return;
		}
		if (this.busy) {
			switch (n) {
				case 8388608:
				case 67108864: {
					this.setBusy(false);
					this.exitRequested = true;
					super.hideSoftKeyBar();
					this.hideDialog();
					this.exitGame();
					return;
				}
				case 16777216:
				case 33554432: {
					this.setBusy(false);
					break;
				}
				default: {
					break;
				}
			}
			return;
		}
		switch (n) {
			case 8388608:
			case 67108864: {
				// The confirm keys record 1 and 16777216 records 0 for whichever setting
				// soundSetupStep selects. 33554432 asks about leaving.
				if (this.game.soundSetupStep != 2) {
					if (this.game.soundSetupStep == 0) {
						this.game.gameData.soundMode = 1;
					}
					else {
						this.game.gameData.soundPrompt = 1;
					}
				}
				this.savePreference();
				return;
			}
			case 16777216: {
				// On the farewell step this key records nothing and leads to the leave question
				// instead.
				if (this.game.soundSetupStep == 2) {
					break;
				}
				if (this.game.soundSetupStep == 0) {
					this.game.gameData.soundMode = 0;
				}
				else {
					this.game.gameData.soundPrompt = 0;
				}
				this.savePreference();
				return;
			}
			case 33554432: {
				break;
			}
			default: {
				return;
			}
		}
		this.confirmExit();
	}

	public final void onStart() {
		GameMain.setSoftKeys(0, 1);
		super.showSoftKeyBar();
		this.invalidate();
	}

	/**
	 * Step 0 moves on to step 1 only when options were not loaded. Otherwise it behaves like step
	 * 1: WelcomeScreen for a player without a name, MainMenuScreen for anyone else. Step 2 always
	 * goes to MainMenuScreen.
	 */
	public final void leaveScreen() {
		super.leaveScreen();
		if (this.game.soundSetupStep == 2) {
			StateManager.change(new MainMenuScreen());
		}
		else if (this.game.soundSetupStep == 0) {
			if (!this.game.optionsLoaded) {
				this.game.soundSetupStep = 1;
				StateManager.change(new SoundSetupScreen());
			}
			else if (this.game.gameData.tourney.playerName.equals(" ")) {
				StateManager.change(new WelcomeScreen());
			}
			else {
				StateManager.change(new MainMenuScreen());
			}
		}
		else if (this.game.gameData.tourney.playerName.equals(" ")) {
			StateManager.change(new WelcomeScreen());
		}
		else {
			StateManager.change(new MainMenuScreen());
		}
	}

	/**
	 * Saves the answer just written to gameData, then hides the soft keys and closes the panels.
	 */
	private void savePreference() {
		this.game.saveOptions();
		super.hideSoftKeyBar();
		super.closePanels();
	}

	private void exitGame() {
		this.game.exitApp();
	}

	/**
	 * Setting busy routes the next key press to the busy branch of onKey.
	 */
	private void confirmExit() {
		super.showMessage("Are you sure you wish to leave the game?");
		this.setFocus((ChildSprite) null);
		this.setBusyWithCommand(true, 4, 2);
	}
}
