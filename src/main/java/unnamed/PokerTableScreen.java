/*
 * Runs a single-device hold'em table: init seats the local player at seat 0, fills seats 1–5 with
 * random bots, and a curtain animation opens the view. While the curtain is still, each working
 * tick runs processTurn. It polls the seat manager, copies its state into the shared TableState
 * through setTableState, starts deal, board and result animations when the stage changes, and lets
 * bots act after a random delay. keyPressed passes keys through a fixed order of modal states
 * before turning choice keys into actions for the seat manager. paint redraws everything from
 * TableState and the overlay flags and advances the curtain; after the closing curtain,
 * finishRound returns the chips to the profile and opens the lobby.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Texas Hold'em Poker Game Screen for J2ME Canvas.
 */
public final class PokerTableScreen extends BaseCanvas implements GameConstants, HandNames {

	/**
	 * Index into GameConstants.BLINDS and STARTING_STACKS; values 4 and 5 also give the special
	 * named bot a chance to sit.
	 */
	public byte gameType;
	public String playerName;
	/**
	 * Only copied into seatStates[0]; the chips actually put on the table come from
	 * STARTING_STACKS for the game type.
	 */
	public byte buyIn;

	/**
	 * slotOf and every drawing routine place seats relative to this value, so the local player is
	 * always drawn at the bottom and the others on the right-hand panels.
	 */
	public byte mySeat = 0;				// always seat 0 (bottom center)
	public PokerGame game;
	public TableState tableState;
	public SeatManager seatManager;
	/**
	 * Used for seat names, amounts, prompts and the side pot box; smallFont is used only for the
	 * showdown text lines.
	 */
	public ItemList titleFont;
	public ItemList smallFont;

	/**
	 * Flips between 0 and 1 on every paint and indexes IconTable.blinkColors and the win banner
	 * frame; drawStatusBar forces it back to 0.
	 */
	public byte blinkFrame;
	/**
	 * Names already truncated to 45 pixels so drawSeat and drawBoard can draw them without
	 * measuring again.
	 */
	public String[] seatNames;

	/**
	 * Every seat starts at 6; seat 0 then gets buyIn, ordinary bots a random 0–5 and the special
	 * named bot 7.
	 */
	public byte[] seatStates;

	// Last formatted pot amounts
	public int[] seatBets;
	// Last formatted stacks per seat
	public int[] seatStacks;
	// Last formatted bets per seat
	public int[] seatPots;
	// Last formatted winnings per seat
	public int[] seatWins;

	// Action list the local player was last offered
	public byte[] lastActions;

	// Text of the local player's available actions
	public String actionText;

	// Seat taken by PokerBrat, -1 if none
	public byte lockedSeat;
	/**
	 * Set by setTableState when the special bot's bet goes above betThreshold, and cleared when
	 * the result animation ends.
	 */
	public boolean showWinFlag;

	// Time a player has to act
	public int timerTotal = 4000;

	/**
	 * Curtain state: 5 counts phaseStep down from 7 to 0 and then calls endRound, 2 counts it up
	 * from 0 to 7 and then calls finishRound, 1 counts down to 3 and then calls endRound, while 0,
	 * 3 and 4 hold a fixed position.
	 */
	public byte phase;
	/**
	 * Y offsets of the top and bottom curtain sprites, read from IconTable by the current
	 * phaseStep.
	 */
	public int panelWidth;
	public int panelHeight;
	/**
	 * Index into the curtain tables; it stays within 0..7 because every counting phase stops at
	 * its end value.
	 */
	public byte phaseStep;
	/**
	 * Paints to wait before the curtain starts moving; beginRound sets 4, so the curtain holds for
	 * four paints.
	 */
	public byte pauseFrames;
	/**
	 * True while a curtain is moving; keyPressed ignores all keys and tick skips processTurn until
	 * it turns false again.
	 */
	public boolean roundStarted;
	public boolean menuOpen = false;
	/**
	 * Set when the player picks Main Menu; the message box asks to confirm and keyPressed handles
	 * only its keys.
	 */
	public boolean leavePrompt = false;
	/**
	 * Set when the idle countdown runs out or a connection-failure event arrives; from then on
	 * only the confirm keys do anything, and they close the table.
	 */
	public boolean disconnected = false;
	/**
	 * True while the bet/raise amount field has focus; keys then edit the field instead of
	 * choosing an action.
	 */
	public boolean amountEntry = false;
	/**
	 * Set by processTurn once the local player has lost the seat after the first stage; it shows
	 * the busted message and blocks normal play.
	 */
	public boolean busted = false;
	public boolean gameOver = false;
	/**
	 * A modal message state that keyPressed clears with any of three keys.
	 */
	public boolean waitingPrompt = false;
	/**
	 * When set, the confirm keys restart the idle countdown and the back keys close the table.
	 */
	public boolean timedOut = false;
	/**
	 * Counts down once per working tick; on reaching zero it shows the inactivity disconnect. A
	 * confirm key while timed out sets it to 500, which is 1000 tick calls because only every
	 * second tick does work.
	 */
	public int idleCountdown;
	/**
	 * While this is on and warningCountdown is still above zero the warning only counts down; once
	 * the count reaches zero keyPressed waits for a confirm key to dismiss it.
	 */
	public boolean inactivityWarning = false;
	public int warningCountdown;
	/**
	 * Created by endRound, so it exists only once the opening curtain has finished.
	 */
	public TextInput amountField;
	/**
	 * Enables the lower (left) arrow and the step down; false once the amount is at or below
	 * minBet.
	 */
	public boolean canRaise;
	/**
	 * Enables the higher (right) arrow and the step up; false once the amount is at or above
	 * maxBet.
	 */
	public boolean canBet;
	/**
	 * Amount parsed from the field; sendAction passes it to the seat manager for both bet and
	 * raise.
	 */
	public int raiseAmount;
	/**
	 * Field bounds; drawAmountPrompt places the arrows relative to them.
	 */
	public int fieldX;
	public int fieldY;
	public int fieldWidth;
	public int fieldHeight;
	/**
	 * Pause menu: item 0 continues the game, item 1 opens the leave confirmation.
	 */
	public ActionMenu continueMenu;
	public MessageBox messageBox;
	/**
	 * Milliseconds an action label stays on a seat: setTableState sets 3000 and each working tick
	 * takes off 50, so a label lasts 60 working ticks.
	 */
	public short[] seatTimers;
	/**
	 * Per-seat action word and amount that drawSeat shows while the seat's timer is running.
	 */
	public String[] actionLabels;
	public String[] actionAmounts;
	public boolean[] actionShown;
	
	/**
	 * Zero until the first key press, so the 30 second idle stop in tick cannot fire before any
	 * input.
	 */
	private long lastInputTime = 0L;
	private boolean inputIdle = false;
	/**
	 * While connectionLost is on and not paused, tick returns early until this reaches 16, so only
	 * one call in 17 gets through.
	 */
	private byte blinkCounter = 0;

	/**
	 * Set by resumeRound; drawTable then draws nothing while the closing curtain runs over the
	 * last frame.
	 */
	private boolean paused = false;
	/**
	 * Set when the game resumes so the next drawTable runs even while the menu or a message hides
	 * the table.
	 */
	private boolean redrawNeeded = false;
	/**
	 * Set whenever a message box is raised; drawTable then draws once, because lostMessageShown is
	 * also set, and afterwards leaves the table frozen under the message.
	 */
	private boolean connectionLost = false;

	/**
	 * Board cards whose flip animation has passed, indexed 0..4 like tableState.boardCards.
	 */
	public boolean[] revealedCards;
	/**
	 * Per seat and per hole card, whether the dealt card has reached the seat and may be drawn.
	 */
	public boolean[][] cardFaceVisible;

	// Animation state
	public boolean animating = false;
	public int stepCounter;      // ticks until next frame
	public byte animStep;         // current frame
	public byte animLength;       // total frames to play
	/**
	 * 1 flop, 2 turn card (board index 3), 3 river card (board index 4), 4 showdown text, 5
	 * dealing; endAnimation sets -1.
	 */
	public byte animKind;
	/**
	 * Three-state toggle while the menu or leave prompt is open: off/off, then on/off, then
	 * off/on, then back to on/off.
	 */
	public boolean blinkOn = false;
	public boolean blinkOff = false;
	/**
	 * Makes tick do its work only on every second call; the other calls just repaint.
	 */
	public boolean tickBusy = false;

	/**
	 * Set to timerTotal when a player's turn starts; the turn bars draw timerRemaining/timerTotal
	 * of their full size.
	 */
	public int timerRemaining;
	public boolean waitingForAction;   // true while a bot waits to act
	public int actionDelay;        // ticks to wait before the bot acts

	// Time of the last accepted action key
	private long clickTime = -1L;

	/**
	 * Lets drawTable run once more after a message is raised, so the table under the message box
	 * is current.
	 */
	private boolean lostMessageShown = false;

	/**
	 * Up to five showdown text lines built by computeHandResult; handLineCount tells how many are
	 * used and maxLineWidth is the widest in pixels.
	 */
	public String[] handLines;
	public byte handLineCount;
	public int maxLineWidth;

	/**
	 * Only allocates the per-seat arrays and copies the config; fonts, seats and the engine are
	 * set up later in init.
	 */
	public PokerTableScreen(GameConfig config) {
		gameType = config.gameType;
		playerName = config.playerName;
		buyIn = config.buyIn;

		seatStates = new byte[6];
		revealedCards = new boolean[5];
		cardFaceVisible = new boolean[6][2];
		for (int i = 0; i < 6; i++) {
			// 6 is the value kept for seats nobody has set yet; init and seatPlayer overwrite it
			// for seats that get a player.
			seatStates[i] = 6;
		}

		handLines = new String[5];
		seatBets = new int[5];
		seatStacks = new int[6];
		seatPots = new int[6];
		seatWins = new int[6];
		lastActions = new byte[3];
		seatTimers = new short[6];
		actionLabels = new String[6];
		actionAmounts = new String[6];
		actionShown = new boolean[6];

		// Clears the action timers and labels so no seat shows a stale action before the first
		// hand.
		resetSeatArrays();
	}

	/**
	 * Hides all seat action labels; also called by processTurn when a hand completes (stage 12).
	 */
	private void resetSeatArrays() {
		for (int i = 0; i < 6; i++) {
			seatTimers[i] = 0;
			actionLabels[i] = "";
			actionAmounts[i] = "";
			actionShown[i] = false;
		}
	}

	/**
	 * The order matters: the table state and seat manager are reset before anyone sits, blinds are
	 * set before seating, and updateState plus setTableState run before the first paint so names
	 * and stacks are already formatted.
	 */
	public final void init() {
		super.init();
		game = PokerGame.instance;
		// A null parent leaves this screen as the root, so leaving it goes through finishRound,
		// which replaces it with the lobby.
		parentScreen = null;
		setBounds(
				0,
				0,
				GameScreen.getViewWidth(), GameScreen.getViewHeight());

		titleFont = game.fonts[0];
		smallFont = game.fonts[1];

		seatNames = new String[6];
		// Cleared before seating so the special named bot can take at most one seat per visit.
		lockedSeat = -1;
		tableState = game.tableState;
		tableState.reset();

		seatManager = game.seatManager;
		seatManager.reset();
		mySeat = 0;
		// The name is truncated with the same width and flag as bot names so all seat labels fit
		// the 45 pixel text box.
		seatNames[mySeat] = PokerGame.truncateText(playerName, 45, titleFont, 1 << 19);
		seatStates[mySeat] = buyIn;

		seatManager.setBlinds(GameConstants.BLINDS[gameType][0], GameConstants.BLINDS[gameType][1]);

		// Add local player to seat 0
		int stack = GameConstants.STARTING_STACKS[gameType];
		// Type 0 marks the human; processTurn gives delayed automatic actions only to seats of
		// type 2.
		seatManager.players[mySeat].sit(playerName, (byte) 0, stack);

		// Fill the remaining seats with bots
		for (short i = 1; i <= 5; i++) {
			// each seat is taken with a probability of 4/5
			if (RandomSource.nextInt(5) != 0) {
				// Every bot gets the same stack as the local player.
				seatPlayer((byte) i, stack);
			} else {
				// Skipped seats stay empty and processTurn may fill them later at random.
				seatManager.players[i].active = false;
			}
		}

		// Pushes the seat manager's players into tableState before setTableState formats names and
		// amounts from it.
		seatManager.updateState(tableState);
		setTableState(tableState);

		continueMenu = new ActionMenu(this, false);
		continueMenu.addItem("Continue", 0);
		continueMenu.addItem("Main Menu", 1);

		menuOpen = false;

		// MessageBox
		messageBox = new MessageBox(this, false);

		// Starts the opening curtain; the table accepts no input until endRound runs.
		beginRound();
	}

	/**
	 * Builds the bet/raise entry box at a fixed place above the soft keys, at most 7 characters
	 * long, and leaves it closed.
	 */
	private void createAmountField() {
		amountField = new TextInput(this);
		fieldX = 121;
		fieldY = 178;
		fieldWidth = 45;
		fieldHeight = 10;
		amountField.setBounds(fieldX, fieldY, fieldWidth, fieldHeight);
		amountField.style.textColor = 0xff000000;
		amountField.style.borderColor = 0xff000000;
		amountField.style.flags &= ~0x10000;
		amountField.style.font = titleFont;
		amountField.maxLength = 7;
		amountField.inputMode = 2;
		amountField.showCaret = true;
		amountEntry = false;
	}

	/**
	 * Sets the curtain to position 7 through phase 3, then switches to phase 5 so that paint
	 * counts phaseStep down from 7 to 0 after a four-paint pause and finally calls endRound.
	 */
	private void beginRound() {
		if (roundStarted) {
			return;
		}
		
		phase = 3;
		updatePhaseTimer();

		roundStarted = true;
		phaseStep = 7;
		pauseFrames = 4;
		phase = 5;
		// The frame timer keeps paint running while the curtain moves.
		PokerGame.setFrameTimer(true, 50);
		invalidated = false;
		repaint();
	}

	/**
	 * Runs when the opening curtain ends: clearing roundStarted lets tick and keyPressed work
	 * again, and the play icons replace the soft keys.
	 */
	private void endRound() {
		roundStarted = false;
		PokerGame.setFrameTimer(true, 50);
		createAmountField();
		// Soft keys for the game
		PokerGame.resetInput();
		SoftKeyCanvas.setItemImage(4, game.playKeyIcon);
		SoftKeyCanvas.setItemImage(3, game.playCenterIcon);
		SoftKeyCanvas.setItemImage(0, game.playKeyIcon);
		SoftKeyCanvas.setItemImage(1, game.playRightIcon);
		PokerGame.setSoftKeys(4, 3);
		PokerGame.cancelPending();
		invalidated = false;
		repaint();
	}
	
	/**
	 * Closes the table: phase 4 puts the curtain at position 0, then phase 2 counts up to 7 and
	 * calls finishRound. paused is set even if a curtain is already moving, which stops drawTable
	 * at once.
	 */
	private void resumeRound() {
		paused = true;
		if (roundStarted) {
			return;
		}
		
		phase = 4;
		updatePhaseTimer();

		roundStarted = true;
		phaseStep = 0;
		pauseFrames = 0;
		phase = 2;
		PokerGame.setFrameTimer(true, 50);
		invalidated = false;
		repaint();
	}

	/**
	 * Last step of the closing curtain: moves the local player's chips back into the profile
	 * balance, stops the frame timer, saves, restores the menu soft keys and replaces this screen
	 * with the lobby.
	 */
	private void finishRound() {
		// Return the local player's chips to the balance and go back to the lobby
		int winnings = tableState.players[mySeat].stack + tableState.players[mySeat].winnings;
		game.profile.balance += winnings;
		PokerGame.setFrameTimer(false, 0);
		// Zeroes the chips recorded at the table so they are not counted twice after being added
		// to the balance.
		game.profile.chipsAtTable = 0;
		game.saveProfile();
		PokerGame.resetInput();
		SoftKeyCanvas.setItemImage(4, game.menuKeyIcon);
		SoftKeyCanvas.setItemImage(3, game.menuCenterIcon);
		SoftKeyCanvas.setItemImage(0, game.menuKeyIcon);
		SoftKeyCanvas.setItemImage(1, game.menuRightIcon);
		ScreenManager.replace(new LobbyScreen());
	}

	/**
	 * Moves the curtain one step for the current phase and applies its position; the end of phases
	 * 1, 2 and 5 starts the next action. For example, in phase 5 phaseStep goes 7, 6, ... 0, and
	 * at 0 the phase becomes 4 and endRound runs.
	 */
	private void updatePhaseTimer() {
		byte flip = 0;
		if (phase == 0) {
			flip = 3;
		} else if (phase == 3) {
			flip = 7;
		} else if (phase == 4) {
			flip = 0;
		} else if (phase == 1) {
			// Phase 1 stops at 3, part of the way, rather than at 0.
			phaseStep--;
			flip = phaseStep;
			if (phaseStep == 3) {
				phase = 0;
				endRound();
			}
		} else if (phase == 2) {
			phaseStep++;
			flip = phaseStep;
			if (phaseStep == 7) {
				phase = 3;
				finishRound();
			}
		} else if (phase == 5) {
			phaseStep--;
			flip = phaseStep;
			if (phaseStep == 0) {
				phase = 4;
				endRound();
			}
		}
		// The index picks the y offsets of the top and bottom curtain sprites for this step.
		panelWidth = IconTable.curtainTopY[flip];
		panelHeight = IconTable.curtainBottomY[flip];
	}

	/**
	 * Seats one bot at the given seat, with the given stack: either the special named bot or a
	 * random name that is unique among active bots.
	 */
	private void seatPlayer(byte seat, int stack) {
		// Chance in percent that PokerBrat takes the seat, depending on the game type
		int LOCKED_SEAT = 0;
		// The special bot can appear only while no seat is locked: gameType 5 gives 20 percent,
		// gameType 4 gives 5 percent and other types 0.
		if (lockedSeat == -1) {
			if (gameType == 5) {
				LOCKED_SEAT = 20;
			} else if (gameType == 4) {
				LOCKED_SEAT = 5;
			}
		}
		byte math;
		String name;
		// For example, with gameType 5 a roll of 13 is below 20 and seats the special bot, while a
		// roll of 20 or more seats an ordinary bot.
		if ((math = (byte) RandomSource.nextInt(100)) >= LOCKED_SEAT) {
			// Draws names until none of the other active seats 1–5 uses the same one; the local
			// player's name is not part of the check.
			while (true) {
				// Pick another name if a seated bot already uses it
				boolean collision = false;
				name = randomPlayerName();
				for (byte i = 1; i < 6; i++) {
					if (i != seat && seatManager.players[i].active && name.equals(seatManager.players[i].name)) {
						collision = true;
						break;
					}
				}
				if (collision != true) {
					break;
				}
			}
			// Ordinary bots get a random state 0–5; the special bot gets 7.
			seatStates[seat] = (byte) RandomSource.nextInt(6);
		} else {
			// Remembering the seat stops a second special bot and stops processTurn from removing
			// bots.
			lockedSeat = seat;
			name = "PokerBrat";
			seatStates[seat] = 7;
		}
		// Type 2 makes processTurn choose this seat's actions through chooseAction.
		seatManager.players[seat].sit(
				name,
				(byte) 2,
				stack
				);
		seatNames[seat] = PokerGame.truncateText(name, 45, titleFont, 1 << 19);
	}

	/**
	 * Runs once per frame timer call: it clears the key debounce, handles resume and idle, slows
	 * down during messages, then on every second call counts down timers and runs processTurn
	 * unless a menu, prompt or curtain is active.
	 */
	public final void tick(int delta) {
		// Frees the choice keys 250 ms after the last accepted action, so one press cannot send
		// two actions.
		if (clickTime != -1L && System.currentTimeMillis() - clickTime >= 250L) {
			clickTime = -1L;
		}
		// After the application resumes, the idle clock restarts and the next paint redraws the
		// table.
		if (game.resumed) {
			game.resumed = false;
			inputIdle = false;
			lastInputTime = System.currentTimeMillis();
			redrawNeeded = true;
		}
		if (inputIdle) {
			return;
		}
		// Stop updating after 30 seconds without input
		if (lastInputTime != 0L && System.currentTimeMillis() - lastInputTime >= 30000L) {
			repaint();
			inputIdle = true;
		}
		// While a message is up and the table is not closing, only one call in 17 gets through.
		if (connectionLost && !paused) {
			if (blinkCounter < 16) {
				blinkCounter++;
				return;
			}
			blinkCounter = 0;
		}
		// Only every second tick does work
		if (tickBusy) {
			tickBusy = false;
			repaint();
			return;
		}
		tickBusy = true;
		// The warning counts down by itself; once it reaches zero, keyPressed waits for a confirm
		// key to dismiss it.
		if (inactivityWarning && warningCountdown > 0) {
			warningCountdown--;
			if (warningCountdown <= 0) {
				inactivityWarning = false;
			}
		}
		// When the countdown reaches zero the player is disconnected: the message is raised, only
		// one soft key is left and disconnected makes the next confirm key close the table.
		if (idleCountdown > 0) {
			idleCountdown--;
			if (idleCountdown <= 0) {
				timedOut = false;
				messageBox.setMessage("You have been disconnected due to lack of activity.");
				connectionLost = true;
				lostMessageShown = true;
				PokerGame.setSoftKeys(4, -1);
				disconnected = true;
			}
		}
		// Game logic and seat timers run only when no menu or leave prompt is open; otherwise only
		// the blink toggles move.
		if (!menuOpen && !leavePrompt) {
			blinkOn = false;
			blinkOff = false;
			if (!roundStarted) {
				// A pause request from the application opens the menu instead of letting the game
				// go on.
				if (!game.pauseRequested) {
					processTurn();
				} else {
					menuOpen = true;
				}
			}
			// Only the open amount field gets ticks.
			if (amountField != null && amountEntry) {
				amountField.tick(1000);
			}
			// Counts down action label timers by 50 ms per working tick until they reach zero.
			for (byte i = 0; i < 6; i++) {
				if (seatTimers[i] > 0) {
					seatTimers[i] -= 50;
				}
			}
		} else if (!blinkOn) {
			blinkOn = true;
			blinkOff = false;
		} else if (!blinkOff) {
			blinkOn = false;
			blinkOff = true;
		}
		repaint();
	}

	// Sends the local player's action to the seat manager
	private void sendAction(int kind, int action) {
		if (kind == 1) {
			PlayerSeat me = tableState.players[mySeat];
			int currentBet = tableState.currentBet;
			int myBet = me.bet;
			switch (action) {
				case 1:
					seatManager.act(-1);
					return;
				case 4:
					seatManager.act(0);
					return;
				case 8:
					seatManager.act(currentBet - myBet);
					return;
				case 16:
				case 32:
					seatManager.act(raiseAmount);
					break;
				case 64:
					seatManager.act(me.stack);
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Keys are checked in a fixed order: curtain, lost connection, leave prompt, disconnect,
	 * waiting prompt, timeout, inactivity warning, then the menu and amount field, and only then
	 * the plain choice keys. Each modal state returns before later ones see the key.
	 */
	public final void keyPressed(int key) {
		if (roundStarted) {
			return;
		}
		// Any key resets the 30 second idle stop in tick.
		lastInputTime = System.currentTimeMillis();
		inputIdle = false;
		// These keys only clear the message flag; the key is still handled by the states below.
		if (connectionLost) {
			switch (key) {
				case 8388608:
				case 16777216:
				case 33554432:
				case 67108864:
					connectionLost = false;
					break;
				default:
					break;
			}
		}
		// Confirm keys close the table, back keys only close the prompt.
		if (leavePrompt) {
			switch (key) {
				case 8388608:
				case 67108864:
					resumeRound();
					return;
				case 16777216:
				case 33554432:
					leavePrompt = false;
					break;
				default:
					break;
			}
			return;
		}
		if (disconnected) {
			switch (key) {
				case 8388608:
				case 67108864:
					resumeRound();
					break;
				default:
					break;
			}
			return;
		}
		if (waitingPrompt) {
			switch (key) {
				case 8388608:
				case 33554432:
				case 67108864:
					waitingPrompt = false;
					break;
				default:
					break;
			}
			return;
		}
		// A confirm key restarts the idle countdown at 500 and keeps playing; the back keys close
		// the table.
		if (timedOut) {
			switch (key) {
				case 8388608:
				case 67108864:
					idleCountdown = 500;
					timedOut = false;
					sendAction(5, 0);
					return;
				case 16777216:
				case 33554432:
					resumeRound();
					break;
				default:
					break;
			}
			return;
		}
		// The warning accepts keys only after its countdown has run out.
		if (inactivityWarning && warningCountdown == 0) {
			switch (key) {
				case 8388608:
				case 67108864:
					inactivityWarning = false;
					break;
				default:
					break;
			}
			return;
		}
		// When busted or the game is over, only the confirm keys at the end of this method do
		// anything, and they close the table.
		if (!busted && !gameOver) {
			if (menuOpen) {
				switch (key) {
					case 8388608:
					case 67108864:
						// Main Menu swaps the pause menu for the leave confirmation; any other
						// selection simply closes the menu.
						switch (continueMenu.selected) {
							case 1:
								menuOpen = false;
								messageBox.setMessage("Are you sure you wish to leave the game?");
								connectionLost = true;
								lostMessageShown = true;
								PokerGame.setSoftKeys(0, 1);
								leavePrompt = true;
								menuOpen = false;
								return;
							default:
								menuOpen = false;
								return;
						}
					case 16777216:
					case 33554432:
						menuOpen = false;
						return;
					case 134217728:
					case 268435456:
						continueMenu.keyPressed(key);
						break;
					case 536870912:
					case 1073741824:
						continueMenu.keyPressed(key);
						return;
					default:
						break;
				}
				return;
			}
			// While the amount field is open, keys edit the amount, step it by betStep, accept it
			// or cancel it.
			if (amountEntry) {
				SoftKeyCanvas.getInstance();
				switch (key) {
					case 4096:
						// Puts the table maximum into the field, which is what the all-in hint in
						// the prompt offers.
						amountField.text = String.valueOf(tableState.maxBet);
						return;
					case 8192:
					case 16384:
					case 32768:
					case 65536:
					case 131072:
					case 262144:
					case 524288:
					case 1048576:
					case 2097152:
					case 4194304:
						// Passes these keys to the field, then re-parses the text to update the
						// arrows and the red out-of-range colouring.
						amountField.keyPressed(key);
						amountField.refresh();
						syncAmountField();
						return;
					case 8388608:
					case 67108864:
						// An empty field counts as 0; the amount is sent only if minBet <= amount
						// <= maxBet. For example, with minBet 100 and maxBet 500, typing 50 keeps
						// the field open.
						raiseAmount = amountField.text.length() == 0 ? 0 : Integer.parseInt(amountField.text);
						if (raiseAmount >= tableState.minBet && raiseAmount <= tableState.maxBet) {
							amountEntry = false;
							SoftKeyCanvas.setItemImage(4, game.playKeyIcon);
							SoftKeyCanvas.setItemImage(3, game.playCenterIcon);
							SoftKeyCanvas.setItemImage(0, game.playKeyIcon);
							SoftKeyCanvas.setItemImage(1, game.playRightIcon);
							// Action 16 makes sendAction send raiseAmount to the seat manager.
							sendAction(1, 16);
							return;
						}
						break;
					case 16777216:
						amountEntry = false;
						SoftKeyCanvas.setItemImage(4, game.playKeyIcon);
						SoftKeyCanvas.setItemImage(3, game.playCenterIcon);
						SoftKeyCanvas.setItemImage(0, game.playKeyIcon);
						SoftKeyCanvas.setItemImage(1, game.playRightIcon);
						return;
					case 33554432:
						// On an empty field this key closes entry; otherwise the field handles it.
						if (amountField.text.length() == 0) {
							amountEntry = false;
							SoftKeyCanvas.setItemImage(4, game.playKeyIcon);
							SoftKeyCanvas.setItemImage(3, game.playCenterIcon);
							SoftKeyCanvas.setItemImage(0, game.playKeyIcon);
							SoftKeyCanvas.setItemImage(1, game.playRightIcon);
							return;
						}
						amountField.keyPressed(key);
						amountField.refresh();
						amountField.text.length();
						syncAmountField();
						return;
					case 134217728:
					case 1073741824:
						// Steps up by betStep, capped at maxBet: for example, 450 with step 100
						// and max 500 becomes 500.
						if (canBet) {
							raiseAmount = amountField.text.length() == 0 ? 0 : Integer.parseInt(amountField.text);
							raiseAmount += tableState.betStep;
							if (raiseAmount > tableState.maxBet) {
								raiseAmount = tableState.maxBet;
							}
							amountField.setText(Integer.toString(raiseAmount));
						}
						syncAmountField();
						break;
					case 268435456:
					case 536870912:
						if (canRaise) {
							// Steps down by betStep, floored at minBet: for example, 150 with step
							// 100 and min 100 becomes 100.
							raiseAmount = Integer.parseInt(amountField.text);
							raiseAmount -= tableState.betStep;
							if (raiseAmount < tableState.minBet) {
								raiseAmount = tableState.minBet;
							}
							amountField.setText(Integer.toString(raiseAmount));
						}
						syncAmountField();
						return;
					default:
						break;
				}
				return;
			}
			// Looked up once here; isActiveSeat also shows the local hole cards as a side effect.
			boolean myTurn = isActiveSeat();
			int choice = -1;
			switch (key) {
				case 131072:
				case 67108864:
					// Lets the seat manager move on from the finished hand's result.
					if (tableState.handOver) {
						seatManager.holdResult = false;
					}
					break;
				// Three keys pick action slots 2, 1 and 0; each works only on the player's own
				// turn, with no animation running and no action in the last 250 ms.
				case 524288:
					if (myTurn && !animating && clickTime == -1L) {
						choice = 2;
						clickTime = System.currentTimeMillis();
					}
					break;
				case 1048576:
					if (myTurn && !animating && clickTime == -1L) {
						choice = 1;
						clickTime = System.currentTimeMillis();
					}
					break;
				case 2097152:
					if (myTurn && !animating && clickTime == -1L) {
						choice = 0;
						clickTime = System.currentTimeMillis();
					}
					break;
				case 8388608:
					PokerGame.cancelPending();
					menuOpen = true;
					PokerGame.setSoftKeys(4, 3);
					break;
				case 33554432:
					menuOpen = true;
					PokerGame.setSoftKeys(4, 3);
					break;
				default:
					break;
			}
			// Actions count only in stages 3, 5, 7 and 9, the same betting stages isSeatActive
			// checks. Action code n becomes the bit 1 << (n-1): fold 1 gives 1, check 3 gives 4,
			// call 4 gives 8, bet 5 gives 16, raise 6 gives 32, and all-in 7 gives 64.
			if (choice != -1 && (tableState.stage == 3 || tableState.stage == 5 || tableState.stage == 7 || tableState.stage == 9)) {
				byte action;
				switch (action = (byte) (1 << (tableState.players[mySeat].actions[choice] - 1))) {
					case 1:
					case 4:
					case 8:
					case 64:
						sendAction(1, action);
						return;
					case 16:
					case 32:
						// Bet and raise need an amount
						amountEntry = true;
						amountField.setText(Integer.toString(tableState.minBet));
						syncAmountField();
						break;
					default:
						break;
				}
			}
			return;
		}
		// Only reached when busted or game over.
		switch (key) {
			case 8388608:
			case 67108864:
				resumeRound();
				break;
			default:
				break;
		}
	}

	/**
	 * One step of the game loop: it checks whether the player is busted, lets bots leave or join,
	 * then either advances an animation, copies a new engine state and starts animations for the
	 * stage just left, or lets a waiting bot act.
	 */
	private boolean processTurn() {
		if (!busted && !gameOver) {
			PlayerSeat myPlayer = tableState.players[0];
			// An empty local seat after stage 0 means the player ran out of chips.
			if (!myPlayer.seated && tableState.stage != 0) {
				busted = true;
			}
			if (busted) {
				messageBox.setMessage("You are busted!");
				connectionLost = true;
				lostMessageShown = true;
				PokerGame.setSoftKeys(4, -1);
				return true;
			}
			// Bots may leave idle seats and new bots may sit down
			boolean knockedOff = false;
			// Per working tick, an idle seated bot with no bet leaves with 1 chance in 20000, but
			// only while no seat is locked. An empty seat fills with 1 chance in 200.
			for (byte i = 1; i < 6; i++) {
				PlayerSeat seat = tableState.players[i];
				if (seat.seated) {
					if (lockedSeat == -1
							&& !seat.inHand
							&& seat.bet == 0
							&& RandomSource.nextInt(20000) == 0) {
						seatManager.players[i].active = false;
						seatManager.players[i].chips = 0;
						knockedOff = true;
					}
				} else if (RandomSource.nextInt(200) == 0) {
					seatPlayer(i, GameConstants.STARTING_STACKS[gameType]);
					knockedOff = true;
				}
			}
			
			// Seating changes are pushed into tableState at once so drawing sees them this frame.
			if (knockedOff == true) {
				seatManager.updateState(tableState);
			}

			// Saved before step so the switch below reacts to the stage that was just left.
			byte prevState = tableState.stage;

			// The engine is not polled while an animation runs, so the table state stays still
			// until the animation ends.
			if (animating) {
				tickAnimation();

			// Poll engine for state change
			} else if (seatManager.step()) {
				seatManager.updateState(tableState);
				setTableState(tableState);
				
				// A new turn resets the turn timer; a bot turn is put off by 5 to 9 ticks.
				if (tableState.awaitingAction) {
					timerRemaining = timerTotal;
					byte active = tableState.activePlayer;
					byte type;
					if ((type = tableState.players[active].type) == 2) {
						// Bot: schedule its action after a short delay
						actionDelay = 5;
						actionDelay += RandomSource.nextInt(5);
						waitingForAction = true;
					}
				}

				// Trigger animations on phase transitions
				switch (prevState) {
					case 0:
						// Leaving stage 0 records the chips at the table in the profile.
						game.profile.chipsAtTable = seatManager.players[0].chips;
						game.saveProfile();
						break;
					case 1:
						// Leaving stage 1 hides all board and hole cards before the new deal.
						for (byte i = 0; i < 5; i++) {
							revealedCards[i] = false;
						}
						for (byte i = 0; i < 6; i++) {
							cardFaceVisible[i][0] = false;
							cardFaceVisible[i][1] = false;
						}
						break;
					// Stages 2, 4, 6, 8 and 11 start the deal, flop, turn, river and showdown text
					// animations in that order.
					case 2:
						startAnimation((byte) 5);
						break;
					case 4:
						startAnimation((byte) 1);
						break;
					case 6:
						startAnimation((byte) 2);
						break;
					case 8:
						startAnimation((byte) 3);
						break;
					case 11:
						startAnimation((byte) 4);
						break;
					case 12:
						// Hand complete: reset action display
						resetSeatArrays();
						game.profile.chipsAtTable = seatManager.players[0].chips;
						game.saveProfile();
						break;
					default:
						break;
				}
				
			// Let a bot act once its delay has run out
			} else {
				
				// A bot acts only when its delay has run out; any non-bot seat, or no active seat,
				// cancels the wait.
				byte active;
				if ((active = tableState.activePlayer) == -1) {
					waitingForAction = false;
				} else {
					byte type = tableState.players[active].type;
					if (type != 2) {
						waitingForAction = false;
					} else if (waitingForAction && actionDelay-- <= 0) {
						waitingForAction = false;

						boolean legal = false;
						// Try a bot action (up to 3 attempts for illegal actions)
						for (byte t = 0; t < 3; t++) {
							int botAction = seatManager.players[active].chooseAction();
							if (seatManager.act(botAction)) {
								legal = true;
								break;
							}
						}
						// Failsafe: fold if all attempts failed
						if (!legal) {
							seatManager.act(-1);
						}
						return true;
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Repaints the whole screen each frame; the blink toggle makes win banners and labels flash.
	 */
	public final void paint(Graphics g) {
		if (blinkFrame == 0) {
			blinkFrame = 1;
		} else {
			blinkFrame = 0;
		}
		drawScene(g);
		invalidated = false;
	}

	/**
	 * Draws the table, then the menu or message overlays, and the curtain last so it covers
	 * everything else.
	 */
	private void drawScene(Graphics g) {
		graphics = g;
		drawTable();
		if (menuOpen) {
			PokerGame.drawShade(graphics);
			continueMenu.paint(graphics);
			drawStatusBar();
		}
		if (disconnected || leavePrompt || busted || waitingPrompt || gameOver || inactivityWarning || timedOut) {
			messageBox.paint(graphics);
			drawStatusBar();
		}
		
		// Curtain opening or closing
		if (roundStarted) {
			// The curtain moves once per paint, not per tick, after the pause set when it started.
			if (pauseFrames > 0) {
				pauseFrames--;
			} else {
				updatePhaseTimer();
			}
			// Checked again because updatePhaseTimer may have just called endRound, which clears
			// roundStarted.
			if (roundStarted) {
				if (panelWidth > 0) {
					// Fills the strip above the top curtain sprite so nothing shows through above
					// it.
					fillRect(0, 0, 176, panelWidth, -16378864);
				}
				drawSprite(game.curtainTop, 0, 0, panelWidth);
				// Fills from the bottom edge of the lower curtain down to the screen height of
				// 208.
				int bottomY = panelHeight + game.curtainBottom.height;
				int mainHeight;
				if ((mainHeight = 208 - bottomY) > 0) {
					fillRect(0, bottomY, 176, mainHeight, -16378864);
				}
				drawSprite(game.curtainBottom, 0, 0, panelHeight);
			}
		}
		endPaint();
	}

	// ------------------------------------------------------------------
	// Rendering
	// ------------------------------------------------------------------

	private void drawTable() {
		// Keeps the last frame when the menu is open, when a message is up that has already been
		// drawn once, or while the table is closing.
		if ((menuOpen && !redrawNeeded) || (connectionLost && !lostMessageShown && !redrawNeeded) || paused) {
			return;
		}
		
		if (redrawNeeded) {
			redrawNeeded = false;
		}
		
		if (lostMessageShown) {
			lostMessageShown = false;
		}
		
		// Felt background
		fillRect(0, 0, 176, 208, -15448535);
		drawRevealedCards(2, 3);

		// After a hand the pot area shows the result; during a hand it shows side pots or the
		// second pot pile.
		if (tableState.handOver) {
			drawPotArea();
		} else {
			// Count the pots that hold chips
			byte prizeCount = 0;
			// Counts the pots from index 0 up to the first empty one, at most 5.
			for (byte i = 0; i < 5; i++) {
				if (tableState.pots[i] <= 0) {
					break;
				}
				prizeCount++;
			}
			// Three or more pots get the side pot box; exactly two draw pot 1 as a pile.
			if (prizeCount > 2) {
				drawSidePots();
			} else if (prizeCount == 2) {
				drawChipStack(39, 69, (byte) 1);
			}
		}

		// Pot 0, the main pot, is always drawn when it holds chips.
		drawChipStack(39, 136, (byte) 0);

		for (byte i = 0; i < 6; i++) {
			drawSeat(i);
		}

		drawBoard();

		drawDealer();
		
		drawAnimation();

		if (amountEntry) {
			drawAmountPrompt();
		} else {
			drawActionLabel();
		}
		drawAmountHint();
	}

	/**
	 * Soft key bar used under the menu and message overlays, with the turn timer bar above it when
	 * it is the player's turn.
	 */
	private void drawStatusBar() {
		fillRect(0, 180, 176, 28, -11989753);
		fillRect(0, 180, 176, 1, -15839);
		SoftKeyCanvas.getInstance().paintItems(graphics);
		// Timer bar above the soft keys
		if (isActiveSeat()) {
			fillRect(0, 174, 176, 1, -15839);
			fillRect(0, 175, 176, 5, -16777216);
			// For example, 2000 of 4000 ms left draws a bar 88 of 176 pixels wide.
			fillRect(0, 175, 176 * timerRemaining / timerTotal, 5, -3735552);
		}
		blinkFrame = 0;
	}

	/**
	 * Draws one opponent's right-hand panel, 36 pixels per slot: frame, avatar, turn bar, name,
	 * stack, then the result or last action, then the cards.
	 */
	private void drawSeat(byte idx) {
		if (idx == mySeat) {
			return;
		}
		byte seat = slotOf(idx);
		PlayerSeat p = tableState.players[idx];
		int seatY = 36 * seat;
		// Background + border + active-seat highlight
		fillRect(
				93,
				2 + seatY,
				81,
				34,
				-16043749
				);
		int borderColor = -16310254;
		boolean active;
		// isSeatActive also makes this seat's hole cards visible.
		if (active = isSeatActive(idx)) {
			borderColor = -15839;
		}
		drawRect(
				93,
				2 + seatY,
				81,
				34,
				borderColor
				);
		if (!p.seated) {
			return;
		}
		drawDealerChip(idx);
		int blinkBottom = 3 + seatY;
		drawRect(
				141,
				blinkBottom,
				PokerGame.avatarWidth,
				PokerGame.avatarHeight,
				-16777216
				);
		if (active) {
			int progressX = 141 + PokerGame.avatarWidth - 4;
			fillRect(
					progressX,
					blinkBottom,
					4,
					PokerGame.avatarHeight,
					-16777216
					);
			progressX++;
			// The bar shrinks from the top: with half the time left it covers half the avatar
			// height at the bottom.
			int progressHeight = PokerGame.avatarHeight * timerRemaining / timerTotal;
			fillRect(
					progressX,
					blinkBottom + (PokerGame.avatarHeight - progressHeight),
					2,
					progressHeight,
					-3735552
					);
		}
		// A single bounds object is moved from line to line within the seat's panel.
		ActionHandler bounds;
		(bounds = new ActionHandler()).width = 45;
		bounds.height = 10;
		String name = seatNames[idx];
		bounds.x = 95;
		bounds.y = 3 + seatY;
		drawText(
				name,
				bounds,
				titleFont,
				524288,
				-1
				);

		String chips = p.stackText;
		bounds.x = 95;
		bounds.y = 11 + seatY;
		drawText(
				chips,
				bounds,
				titleFont,
				524288,
				-1
				);

		// After the hand: show WINS and the amount
		if (tableState.handOver && p.winner) {
			// Winners show a flashing WINS and the amount instead of their last action.
			String winLabel = tableState.players[idx].winText;
			bounds.x = 95;
			bounds.y = 18 + 36 * seat;
			drawText(
					"WINS",
					bounds,
					titleFont,
					524288,
					IconTable.blinkColors[blinkFrame]
					);
			if (winLabel != null) {
				bounds.x = 95;
				bounds.y = 26 + 36 * seat;
				drawText(
						winLabel,
						bounds,
						titleFont,
						524288,
						IconTable.blinkColors[blinkFrame]
						);
			}
		} else if (seatTimers[idx] > 0) {
			// Show player action
			String title = actionLabels[idx];
			bounds.x = 95;
			bounds.y = 18 + seatY;
			drawText(
					title,
					bounds,
					titleFont,
					524288,
					-15839
					);
			String amount = actionAmounts[idx];
			bounds.x = 95;
			bounds.y = 26 + seatY;
			drawText(
					amount,
					bounds,
					titleFont,
					524288,
					-15839
					);
		}

		// Hole cards (face down backs or actual fronts)
		if (p.inHand) {
			// At showdown the card faces are drawn; before that only card backs.
			if (tableState.showCards) {
				drawHoleCards(idx);
				return;
			}
			byte card0 = p.holeCards[0];
			byte card1 = p.holeCards[1];
			// The second back is drawn only when the first card is shown, and 2 pixels lower right
			// so the two overlap.
			if (card0 != -1 && cardFaceVisible[idx][0]) {
				drawSprite(
						game.cardBack,
						0,
						142,
						25 + seatY
						);
				if (card1 != -1 && cardFaceVisible[idx][1]) {
					drawSprite(
							game.cardBack,
							0,
							144,
							27 + seatY
							);
				}
			}
		}
	}

	/**
	 * Draws the bottom bar: footer image, two 9 pixel strips, the local name and stack, the
	 * avatar, the hole cards, the turn timer and the end-of-hand line.
	 */
	private void drawBoard() {
		// Leaves room for the footer image and both 9 pixel strips above the 208 pixel screen
		// bottom.
		int topY = 208 - (PokerGame.footerHeight + 9 + 9);
		drawSprite(
				game.footerImage,
				0,
				0,
				topY
				);
		int toolbarY = topY + PokerGame.footerHeight;
		fillRect(
				0,
				toolbarY,
				176,
				9,
				-13872081
				);
		drawLine(
				PokerGame.footerLineX,
				toolbarY,
				176,
				toolbarY,
				-11108008
				);

		toolbarY += 9;
		fillRect(
				0,
				toolbarY,
				176,
				9,
				-16639476
				);
		PlayerSeat p;
		if (!(p = tableState.players[mySeat]).seated) {
			return;
		}
		drawTextAt(
				seatNames[mySeat],
				83,
				190,
				titleFont,
				0,
				-1
				);
		drawTextAt(
				p.stackText,
				130,
				190,
				titleFont,
				0,
				-1
				);

		drawDealerChip(mySeat);
		int blink0BG = -16777216;
		// The avatar frame changes colour while it is the player's turn.
		if (isActiveSeat()) {
			blink0BG = -15839;
		}
		drawRect(
				2,
				157,
				PokerGame.avatarWidth,
				PokerGame.avatarHeight,
				blink0BG
				);

		if (p.inHand) {
			drawHoleCards(mySeat);
		}

		// Timer bar
		if (isActiveSeat()) {
			fillRect(
					0,
					199,
					176 * timerRemaining / timerTotal,
					9,
					-3735552
					);
		}

		// After the hand: show result and instruction
		if (tableState.handOver) {
			// For example, a win gives "YOU WIN " + winText + ". 5.Continue"; a loss shows only
			// "5.Continue".
			String leftLabel = "";
			if (p.winner) {
				leftLabel += "YOU WIN " + p.winText + ".";
				leftLabel += " ";
			}
			String rightLabel = leftLabel + "5.Continue";
			ActionHandler bounds;
			(bounds = new ActionHandler()).x = 15;
			bounds.y = 198;
			bounds.width = 146;
			bounds.height = 10;
			drawText(
					rightLabel,
					bounds,
					titleFont,
					65536,
					IconTable.blinkColors[blinkFrame]
					);
		}

	}

	/**
	 * Puts the dealer button by the local avatar or by the dealer's right-hand panel.
	 */
	private void drawDealer() {
		byte dealer;
		if ((dealer = tableState.dealer) == mySeat) {
			drawSprite(game.dealerButton, 0, 67, 176);
			return;
		}
		// For example, slot 2 puts the button at y 29 + 72 = 101.
		int iconY = 29 + 36 * slotOf(dealer);
		drawSprite(game.dealerButton, 0, 143, iconY);
	}

	/**
	 * Draws the board cards that have been revealed, 15 pixels apart, outlines the ones used by a
	 * winner at showdown, and then draws the stage marker below the board.
	 */
	private void drawRevealedCards(int baseX, int topY) {
		boolean winCardHighlighted = false;
		for (byte i = 0; i < 5; i++) {
			if (!revealedCards[i]) {
				continue;
			}
			drawCard(
					baseX + 15 * i,
					topY,
					tableState.boardCards[i]
					);

			// At showdown, highlight board cards used by a winner
			if (tableState.handOver) {
				// A board card is outlined if any winner still in the hand has its boardWinFlags
				// entry set.
				for (byte card = 0; card < 5; card++) {
					boolean usedInWinningHand = false;
					for (byte p = 0; p < 6; p++) {
						if (tableState.players[p].inHand && tableState.players[p].winner
								&& tableState.boardWinFlags[p][card]) {
							usedInWinningHand = true;
							break;
						}
					}
					if (usedInWinningHand == true) {
						drawBetHighlight(baseX + 15 * card, topY);
					}
				}
			}
		}

		// Stage marker below the board
		byte target;
		// No marker from stage 11 on. During a board animation the animation kind picks the frame;
		// otherwise stage 8 or more gives frame 2, 6 or 7 frame 1, 4 or 5 frame 0, and below 4
		// there is no marker.
		if ((target = tableState.stage) >= 11) {
			return;
		}
		if (animKind == 1) {
			drawSprite(game.stageSprite, 0, baseX, topY + 22);
			return;
		}
		if (animKind == 2) {
			drawSprite(game.stageSprite, 1, baseX, topY + 22);
			return;
		}
		if (animKind == 3) {
			drawSprite(game.stageSprite, 2, baseX, topY + 22);
			return;
		}
		if (target >= 8) {
			drawSprite(game.stageSprite, 2, baseX, topY + 22);
			return;
		}
		if (target >= 6) {
			drawSprite(game.stageSprite, 1, baseX, topY + 22);
			return;
		}
		if (target >= 4) {
			drawSprite(game.stageSprite, 0, baseX, topY + 22);
		}
	}
	
	/**
	 * Draws a seat's two card faces, the second only if the first is visible, and outlines the
	 * ones in the winning hand.
	 */
	private void drawHoleCards(byte idx) {
		// Local player: cards next to the avatar. Others: on the seat panel.
		int c0x, c1x, cy;
		if (idx == mySeat) {
			c0x = 36;
			c1x = 51;
			cy = 171;
		} else {
			int seatTop = 36 * slotOf(idx);
			c0x = 143;
			c1x = 158;
			cy = 17 + seatTop;
		}

		PlayerSeat p;
		byte hole0 = (p = tableState.players[idx]).holeCards[0];
		byte hole1 = p.holeCards[1];
		if (hole0 != -1 && cardFaceVisible[idx][0]) {
			drawCard(c0x, cy, hole0);
			// Highlight the card if it is part of the winning hand
			if (tableState.handOver && p.winner && tableState.holeWinFlags[idx][0]) {
				drawBetHighlight(c0x, cy);
			}
			if (hole1 != -1 && cardFaceVisible[idx][1]) {
				drawCard(c1x, cy, hole1);
				if (tableState.handOver && p.winner && tableState.holeWinFlags[idx][1]) {
					drawBetHighlight(c1x, cy);
				}
			}
		}
	}

	/**
	 * Negative values mean no card; other values are split into rank and suit by RandomSource.
	 */
	private void drawCard(int x, int y, byte card) {
		if (card < 0) {
			return;
		}
		drawCardFace(x, y, RandomSource.rankOf(card), RandomSource.suitOf(card));
	}

	/**
	 * A 13x17 white card with a 1 pixel shadow, the rank glyph top left and the suit glyph bottom
	 * right.
	 */
	private void drawCardFace(int x, int y, byte rank, byte suit) {
		// Offset shadow
		fillRect(x + 1, y + 1, 13, 17, -16777216);
		// Card background
		fillRect(x, y, 13, 17, -1);
		// Rank; suits 2 and up use the second set of rank glyphs
		int sub = 0;
		if (suit >= 2) {
			sub = 13;
		}
		drawSprite(
				game.rankGlyphs,
				rank + sub,
				x + 1,
				y + 1
				);
		// Suit
		drawSprite(
				game.suitGlyphs,
				suit,
				x + 13 - PokerGame.suitWidth - 1,
				y + 17 - PokerGame.suitHeight - 1
				);
	}

	/**
	 * Outlines a card as part of a winning hand, only when the cards are shown.
	 */
	private void drawBetHighlight(int cx, int cy) {
		if (!tableState.showCards) {
			return;
		}
		drawRect(
				cx,
				cy,
				13,
				17,
				-15839
				);
	}

	/**
	 * Fills the result panel from y 25 to 100 with a win banner when the local player shares the
	 * main pot, and shows the hand lines once no animation is running.
	 */
	private void drawPotArea() {
		boolean won = false;
		// Is the local player among the winners of the main pot?
		for (byte i = 0; i < tableState.potWinnerCounts[0]; i++) {
			if (tableState.potWinners[0][i] == mySeat) {
				won = true;
				break;
			}
		}

		if (won == true) {
			int greenH = PokerGame.bannerHeight + 4;
			int blueH = 75 - greenH;
			fillRect(
					0,
					25,
					176,
					greenH,
					-13761022
					);
			fillRect(
					0,
					25 + greenH,
					176,
					blueH,
					-11989753
					);

			byte heightINv = 0;
			// Centres the banner on x 46, the centre used by the slide-in text too.
			int wonTextX = 46 - (PokerGame.bannerWidth >> 1);
			drawSprite(
					game.winBanner,
					blinkFrame,
					wonTextX,
					27
					);
		} else {
			fillRect(
					0,
					25,
					176,
					75,
					-11989753
					);
		}
		// Border
		drawLine(
				0,
				25,
				176,
				25,
				-15839
				);
		drawLine(
				0,
				100,
				176,
				100,
				-15839
				);

		// 9 is the final slide step, so the text sits in its resting place.
		if (animating != true) {
			drawHandLines((byte) 9);
		}
		
	}

	/**
	 * Draws the showdown lines centred as a block, sliding in from the left as step goes from 0 to
	 * 9.
	 */
	private void drawHandLines(byte step) {
		if (handLineCount < 1) {
			return;
		}

		boolean won = false;
		for (byte i = 0; i < tableState.potWinnerCounts[0]; i++) {
			if (tableState.potWinners[0][i] == mySeat) {
				won = true;
				break;
			}
		}

		int textY;
		if (won) {
			// Below the banner
			int icoOy = PokerGame.bannerHeight + 4;
			// For example, with a banner height of 20 the gap is 24 and textY = 25 + 24 + (51 >>
			// 1) = 74.
			textY = 25 + icoOy + (75 - icoOy >> 1);
		} else {
			// Center of panel
			textY = 62;
		}

		int offX = -maxLineWidth;
		int color = 16842752;

		// Slide the text in from the left as step grows
		int endX = 46 + (maxLineWidth >> 1);
		int currX = endX * (step + 1);
		// For example, with maxLineWidth 60 endX is 76; step 0 gives x = -60 + 7 = -53 and step 9
		// gives -60 + 76 = 16, which centres the 60 pixel block on x 46.
		int cumuX = offX + currX / 10;

		// Moves the block up by half its height so the lines are centred on textY.
		int startY = textY - (smallFont.height * handLineCount >> 1);
		ActionHandler bounds;
		(bounds = new ActionHandler()).x = cumuX;
		bounds.width = maxLineWidth;
		bounds.height = smallFont.height;
		for (byte i = 0; i < handLineCount; i++) {
			bounds.y = startY + smallFont.height * i;
			drawText(
					handLines[i],
					bounds,
					smallFont,
					color,
					IconTable.blinkColors[blinkFrame]
					);
		}
	}

	/**
	 * Breaks the pot into chip counts from the largest of ten denominations down, at most five per
	 * pass. A capped denomination is tried again: with a value of 100, 700 gives 500 and then 200.
	 * The pile itself is drawn by drawChipPile 10 pixels above cy.
	 */
	private void drawChipStack(int cx, int cy, byte seatSide) {
		if (seatSide > 1) {
			return;
		}
		int[] chipValues = new int[10];
		int remaining;
		if ((remaining = tableState.pots[seatSide]) > 0) {
			// Break the pot into chips, largest denomination first, at most five of each
			byte chipCount = 0;
			for (byte slot = 9; slot >= 0 && chipCount <= 10; slot--) {
				boolean capped = false;
				byte count;
				if ((count = (byte) (remaining / GameConstants.CHIP_VALUES[slot])) > 0) {
					if (count > 5) {
						count = 5;
						capped = true;
					}
					chipValues[chipCount] = count * GameConstants.CHIP_VALUES[slot];
					chipCount++;
					remaining -= chipValues[chipCount - 1];
					if (capped) {
						slot++;
					}
				}
			}
			// Spread the chips over up to four columns
			byte[] columns = new byte[4];
			for (byte i = 0; i < 4; i++) {
				columns[i] = 0;
			}
			byte placed = 0;
			for (byte row = 0; row < 4 && placed < chipCount; row++) {
				byte column = 0;
				for (; column <= row && placed < chipCount; placed++, column++) {
					columns[column]++;
				}
			}
		}

		drawChipPile(cx, cy - 10, seatSide);
	}

	/**
	 * Pot 0 shows one chip sprite centred on cx, pot 1 two sprites side by side, both with the
	 * amount in digit glyphs below.
	 */
	private void drawChipPile(int cx, int cy, byte seatSide) {
		if (seatSide > 1) {
			return;
		}
		if (tableState.pots[seatSide] == 0) {
			return;
		}
		if (seatSide == 0) {
			drawSprite(
					game.chipSprite,
					0,
					cx - ((PokerGame.chipWidth >> 1) - 1),
					cy - PokerGame.chipHeight
					);
		} else {
			drawSprite(
					game.chipSprite,
					1,
					cx - PokerGame.chipWidth,
					cy - PokerGame.chipHeight
					);
			drawSprite(
					game.chipSprite,
					0,
					cx,
					cy - PokerGame.chipHeight
					);
		}

		// Pot amount text
		drawDigits(
				tableState.potLabels[seatSide],
				cx,
				cy,
				65536
				);
	}

	// Draws a money string with the digit glyphs
	private void drawDigits(String text, int x, int y, int anchor) {
		// Each glyph moves on by digitWidth - 1 pixels, so neighbours overlap by one pixel; for
		// example, a 6 character string with digitWidth 6 is 30 pixels wide.
		int length = text.length();
		int drawX = x;
		int totalWidth = length * (PokerGame.digitWidth - 1);
		// Flag 0x10000 centres the text on x and 0x80000 right-aligns it; with neither set, it
		// starts at x.
		if ((anchor & 0x10000) != 0) {
			drawX -= totalWidth >> 1;
		} else if ((anchor & 0x80000) != 0) {
			drawX -= totalWidth;
		}
		// Digits map to glyphs 0–9, '$' to 10, '.' to 11, ',' to 12 and 'M' to 13; any other
		// character draws the previous glyph again.
		byte glyph = 11;
		for (byte i = 0; i < length; i++) {
			char ch;
			switch (ch = text.charAt(i)) {
				case '$':
					glyph = 10;
					break;
				case ',':
					glyph = 12;
					break;
				case '.':
					glyph = 11;
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					glyph = (byte) (ch - 48);
					break;
				case 'M':
					glyph = 13;
					break;
				default:
					break;
			}
			drawSprite(game.digitGlyphs, glyph, drawX, y);
			drawX += PokerGame.digitWidth - 1;
		}
	}

	// Amount prompt

	private void drawAmountPrompt() {
		// Draws the amount entry: panel, field, soft keys, the two step arrows dimmed when
		// stepping is not possible, and the prompt line.
		drawSprite(game.amountPanel, 0, 69, 174);
		// Text field
		amountField.paint(graphics);
		SoftKeyCanvas miniframe = SoftKeyCanvas.getInstance();
		// The soft keys show the menu icons while entry is open; closing entry sets the play icons
		// again.
		SoftKeyCanvas.setItemImage(4, game.menuKeyIcon);
		SoftKeyCanvas.setItemImage(3, game.menuCenterIcon);
		SoftKeyCanvas.setItemImage(0, game.menuKeyIcon);
		SoftKeyCanvas.setItemImage(1, game.menuRightIcon);
		miniframe.paintItems(graphics);
		// Arrows beside the field
		int minusX = fieldX;
		minusX -= 9;
		minusX -= 4;
		int minusY = fieldY + 4;
		if (canRaise) {
			drawArrow(
					minusX,
					minusY,
					0,
					-15839
					);
		} else {
			drawArrow(
					minusX,
					minusY,
					0,
					-8167680
					);
		}
		int plusX = fieldX + fieldWidth;
		plusX += 6;
		if (canBet) {
			drawArrow(
					plusX,
					minusY,
					1,
					-15839
					);
		} else {
			drawArrow(
					plusX,
					minusY,
					1,
					-8167680
					);
		}
		// Prompt text
		ActionHandler bounds;
		(bounds = new ActionHandler()).x = 15;
		bounds.y = 198;
		bounds.width = 146;
		bounds.height = 10;
		drawText(
				"Please enter amount (*=All-in)",
				bounds,
				titleFont,
				65536,
				-1
				);
	}

	/**
	 * Draws the small marker at the bottom right unless the amount field is open.
	 */
	private void drawAmountHint() {
		if (amountEntry) {
			return;
		}
		drawMoreIndicator(
				graphics,
				170,
				205,
				3,
				-1
				);
	}
	
	/**
	 * Lists side pots 1..sidePotCount in a box centred on (39, 69), stopping at the first empty
	 * pot; the box is as wide as the widest line plus padding.
	 */
	private void drawSidePots() {
		byte prizeCount;
		String[] targetStringQueue = new String[prizeCount = tableState.sidePotCount];
		int greyW = titleFont.stringWidth("Side Pots:");
		for (byte i = 1; i <= prizeCount; i++) {
			if (tableState.pots[i] <= 0) {
				prizeCount--;
				break;
			}
			targetStringQueue[i - 1] = "";
			targetStringQueue[i - 1] += i;
			targetStringQueue[i - 1] += ".";
			targetStringQueue[i - 1] += tableState.potLabels[i];
			int sw;
			if ((sw = titleFont.stringWidth(targetStringQueue[i - 1])) > greyW) {
				greyW = sw;
			}
		}
		// Box with padding
		int boxW = greyW + 6;
		// For example, two side pots with an 8 pixel font give 3*8 + 4*3 = 36 pixels.
		int boxH = (prizeCount + 1) * titleFont.height + (prizeCount + 2) * 3;
		int boxX = 39 - (boxW >> 1);
		int boxY = 69 - (boxH >> 1);
		fillRect(
				boxX,
				boxY,
				boxW + 1,
				boxH,
				-16043749
				);
		drawRect(
				boxX,
				boxY,
				boxW - 1,
				boxH,
				-15839
				);
		// Text
		ActionHandler bounds = new ActionHandler(
				boxX,
				boxY,
				boxW,
				titleFont.height
				);
		// rect and bounds are the same object, so each change moves the next line.
		ActionHandler rect = bounds;
		bounds.y += 3;
		drawText(
				"Side Pots:",
				rect,
				titleFont,
				65536,
				-15839
				);
		rect.x += 3;
		for (byte i = 1; i <= prizeCount; i++) {
			rect.y += 3 + titleFont.height;
			drawText(
					targetStringQueue[i - 1],
					rect,
					titleFont,
					0,
					-15839
					);
		}
	}

	// ------------------------------------------------------------------
	// Showdown hand naming
	// ------------------------------------------------------------------

	private void computeHandResult() {
		for (byte i = 0; i < 5; i++) {
			handLines[i] = "";
		}

		byte l = 0; // current text line
		byte winners = tableState.potWinnerCounts[0]; // number of main pot winners
		// Starts from the engine's first main pot winner; a single winner is looked up again
		// below.
		byte localWin = tableState.potWinners[0][0]; // first winner of the main pot

		setTableState(tableState);
		PlayerSeat winner = tableState.players[localWin];

		// With one winner, the first seat with winnings is used and written back into
		// potWinners[0][0].
		if (winners == 1) {
			// The winner is the first player with winnings
			for (byte i = 0; i < 6; i++) {
				if (tableState.players[i].winnings > 0) {
					localWin = i;
					tableState.potWinners[0][0] = i;
					winner = tableState.players[localWin];
					break;
				}
			}
			// When the local player wins no name is shown, because drawPotArea shows the win
			// banner instead.
			if (localWin != mySeat) {
				// Another player won: show the name
				String name = winner.name.toUpperCase();
				int w;
				if ((w = smallFont.textWidth(name, 16777216)) > 87) {
					name = PokerGame.truncateText(name, 87, smallFont, 16777216);
				}
				handLines[0] += name;
				// The hand name then starts on the third line.
				l = 2;
				handLines[1] += "WINS!";
			}
		} else {
			l = 1;
			handLines[0] += "SPLIT POT!";
		}

		// Name the winning hand if the cards were shown
		if (tableState.showCards) {
			byte[] winningCards = winner.bestCards;
			// Each "l++" finishes a line and moves to the next. For example, two pair won by the
			// local player gives "TWO PAIR:", a rank name + " AND", and a rank name + ".", so l
			// ends at 2.
			switch (winner.handRank) {
				case 1:
					handLines[l++] += "PAIR OF";
					handLines[l] += HandNames.RANK_NAMES[winningCards[0]][1];
					break;
				case 2:
					handLines[l++] += "TWO PAIR:";
					handLines[l] += HandNames.RANK_NAMES[winningCards[0]][1];
					handLines[l++] += " AND";
					handLines[l] += HandNames.RANK_NAMES[winningCards[2]][1];
					break;
				case 3:
					handLines[l++] += "THREE OF";
					handLines[l++] += "A KIND:";
					handLines[l] += HandNames.RANK_NAMES[winningCards[0]][1];
					break;
				case 4:
					// Ace-low straight is five-high
					if (winningCards[0] == 12 && winningCards[1] == 3) {
						handLines[l] += HandNames.RANK_NAMES[3][0];
					} else {
						handLines[l] += HandNames.RANK_NAMES[winningCards[0]][0];
					}
					handLines[l++] += "-HIGH";
					handLines[l] += "STRAIGHT";
					break;
				case 5:
					handLines[l] += HandNames.RANK_NAMES[winningCards[0]][0];
					handLines[l++] += "-HIGH";
					handLines[l] += "FLUSH";
					break;
				case 6:
					handLines[l++] += "FULL HOUSE:";
					handLines[l] += HandNames.RANK_NAMES[winningCards[0]][1];
					handLines[l++] += " OVER";
					handLines[l] += HandNames.RANK_NAMES[winningCards[3]][1];
					break;
				case 7:
					handLines[l++] += "FOUR OF";
					handLines[l++] += "A KIND:";
					handLines[l] += HandNames.RANK_NAMES[winningCards[0]][1];
					break;
				case 8:
					// Ace-low straight is five-high
					if (winningCards[0] == 12 && winningCards[1] == 3) {
						handLines[l] += HandNames.RANK_NAMES[3][0];
					} else {
						handLines[l] += HandNames.RANK_NAMES[winningCards[0]][0];
					}
					handLines[l++] += "-HIGH";
					handLines[l++] += "STRAIGHT";
					handLines[l] += "FLUSH";
					break;
				case 9:
					handLines[l++] += "ROYAL";
					handLines[l] += "FLUSH";
					break;
				default:
					handLines[l] += "HIGH CARD";
					break;
			}
			// The last line gets the closing period.
			handLines[l] += ".";
		} else {
			// Without a showdown the hand was won because everyone else folded.
			handLines[l++] = "ALL OTHER";
			handLines[l++] = "PLAYERS";
			handLines[l] = "FOLDED.";
		}

		// The longest cases, another player's name plus three hand lines, fill all five lines.
		handLineCount = (byte) (l + 1);
		maxLineWidth = 0;
		for (byte i = 0; i < 5; i++) {
			int w;
			if ((w = smallFont.textWidth(handLines[i], 16777216)) > maxLineWidth) {
				maxLineWidth = w;
			}
		}
	}

	/**
	 * Draws frame 0 of the avatar sprite in the seat's avatar box.
	 */
	private void drawDealerChip(byte idx) {
		int chipX, chipY;
		if (idx == mySeat) {
			chipX = 2;
			chipY = 157;
		} else {
			byte offset = slotOf(idx);
			chipX = 141;
			chipY = 3 + 36 * offset;
		}
		drawSprite(game.avatars, 0, chipX, chipY);
	}

	/**
	 * Shows the numbered action choices on the bottom line, only on the player's own turn with
	 * time left and no animation running.
	 */
	private void drawActionLabel() {
		if (tableState.activePlayer != mySeat) {
			return;
		}
		if (!isActiveSeat()) {
			return;
		}
		if (animating) {
			return;
		}
		if (timerRemaining <= 0) {
			return;
		}
		PlayerSeat p = tableState.players[mySeat];
		// Rebuild the text unless the actions match the cached ones
		boolean aggregated = true;
		for (byte i = 0; i < 3; i++) {
			if (p.actions[i] != lastActions[i]) {
				aggregated = false;
				break;
			}
		}
		if (aggregated == false) {
			// For example, actions {1, 4, 6} with currentBet 200 and own bet 50 give "1.FOLD
			// 2.CALL(" + formatted 150 + ") 3.RAISE ".
			byte chooseableCount = 0;
			actionText = "";
			for (byte i = 0; i < 3; i++) {
				final byte action;
				if ((action = p.actions[i]) != 0) {
					actionText += i + 1;
					actionText += ".";
					switch (action) {
						case 1:
							actionText += "FOLD";
							break;
						case 2:
							actionText += "CHECK/FOLD";
							break;
						case 3:
							actionText += "CHECK";
							break;
						case 4:
							actionText += "CALL";
							actionText += "(";
							actionText += PokerGame.formatMoney(tableState.currentBet - p.bet);
							actionText += ")";
							break;
						case 5:
							actionText += "BET";
							break;
						case 6:
							actionText += "RAISE";
							break;
						case 7:
							actionText += "ALL-IN";
							break;
						default:
							break;
					}
					actionText += " ";
				}
			}
		}
		ActionHandler bounds;
		(bounds = new ActionHandler()).x = 15;
		bounds.y = 198;
		bounds.width = 146;
		bounds.height = 10;
		drawText(
				actionText,
				bounds,
				titleFont,
				65536,
				-1
				);
	}
	
	/**
	 * Draws the running animation's frame on top of the table; tickAnimation moves it on.
	 */
	private void drawAnimation() {
		if (animating != true) {
			return;
		}
		switch (animKind) {
			case 1:
				drawFlopReveal();
				return;
			case 2:
				drawRevealStep(false);
				return;
			case 3:
				drawRevealStep(true);
				return;
			case 4:
				if (tableState.handOver) {
					drawHandLines(animStep);
					return;
				}
				break;
			case 5:
				drawDealCards();
				break;
			default:
				break;
		}
	}

	/**
	 * The flip sprite follows the IconTable path, and the third flop card is drawn beside it until
	 * it counts as revealed.
	 */
	private void drawFlopReveal() {
		byte dx = IconTable.flopX[animStep];
		byte dy = IconTable.flopY[animStep];
		if (!revealedCards[2]) {
			drawCard(
					dx + 13,
					dy + 3,
					tableState.boardCards[2]
					);
		}
		drawSprite(game.cardFlipSprite, 0, dx, dy);
	}

	/**
	 * Same as the flop flip for a single card: board card 3, or card 4 moved 15 pixels to the
	 * right.
	 */
	private void drawRevealStep(boolean secondOfRiver) {
		// Turn/River: position of the flipping card for this step
		int chipX = IconTable.revealX[animStep];
		byte chipY = IconTable.revealY[animStep];
		// River card is 15px further right
		int cardIdx = 3;
		if (secondOfRiver) {
			chipX += 15;
			cardIdx = 4;
		}
		if (!revealedCards[cardIdx]) {
			drawCard(chipX + 13, chipY + 3, tableState.boardCards[cardIdx]);
		}
		drawSprite(game.cardFlipSprite, 0, chipX, chipY);
	}
	
	/**
	 * Each dealt seat starts one step after the previous one. Steps 0–4 fly the first card and 5–9
	 * the second, each moving from the top-left corner to (frame+1)/6 of the target. For example,
	 * a target x of 36 at frame 2 gives 18.
	 */
	private void drawDealCards() {
		byte dealCount = tableState.dealCount;
		for (byte i = 0; i < dealCount; i++) {
			final byte seat = tableState.dealOrder[i];
			byte step = (byte) (animStep - i); // this seat's animation step
			if (step < 0 || step >= 10) {
				continue; // not yet started or already finished
			}
			byte frame = (byte) (step % 5);
			int x, y;

			// Target position of the card
			if (seat == mySeat) {
				x = 36;
				y = 171;
			} else {
				int slotTop = 36 * slotOf(seat);
				// The card target is shifted by the seat index.
				x = 142 + (4 - seat) * 2;
				y = 25 + slotTop;
			}
			// Move the card towards the target in six steps
			int lx = x * (frame + 1);
			int ly = y * (frame + 1);
			int targX = lx / 6;
			int targY = ly / 6;

			drawSprite(game.cardBack, 0, targX, targY);
		}
	}

	// ------------------------------------------------------------------
	// Animation control
	// ------------------------------------------------------------------

	private void startAnimation(byte it) {
		animating = true;
		stepCounter = 1;
		animStep = 0;
		animKind = it;

		switch (animKind) {
			case 1:
				animLength = 10;
				return;
			case 2:
			case 3:
				animLength = 7;
				return;
			case 4:
				// The text lines are built first, because drawHandLines uses them from the first
				// frame.
				computeHandResult();
				animLength = 10;
				return;
			case 5:
				animLength = (byte) ((tableState.dealCount << 1) + 5);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once per working tick while animating; with stepCounter reset to 1 each time, every
	 * call moves one step and turns cards visible at set steps.
	 */
	private void tickAnimation() {
		if (animating != true) {
			return;
		}
		if (animKind == -1) {
			return;
		}
		if (--stepCounter > 0) {
			return;
		}

		switch (animKind) {
			case 1:
				// Reveal the flop cards one after another
				if (animStep > 1) {
					revealedCards[0] = true;
					if (animStep > 3) {
						revealedCards[1] = true;
						if (animStep > 5) {
							revealedCards[2] = true;
						}
					}
				}
				break;
			case 2:
			case 3:
				// The turn (index 3) or river (index 4) card becomes visible from step 3.
				if (animStep > 2) {
					revealedCards[3 + (animKind - 2)] = true;
				}
				break;
			case 5: {
				// Show hole cards once their deal has arrived
				byte dealCount = tableState.dealCount;
				for (byte i = 0; i < dealCount; i++) {
					final byte poolIdx = tableState.dealOrder[i];
					byte step;
					// A seat's second card becomes visible 10 steps after its deal starts and its
					// first after 5. The last seats do not reach 10 before the end, so
					// endAnimation shows all cards.
					if ((step = (byte) (animStep - i)) >= 10) {
						cardFaceVisible[poolIdx][1] = true;
					}
					if (step >= 5) {
						cardFaceVisible[poolIdx][0] = true;
					}
				}
				break;
			}
			default:
				break;
		}

		stepCounter = 1;

		if (++animStep >= animLength) {
			endAnimation();
		}
	}

	/**
	 * Completes the finished animation: all hole cards are shown after a deal, and the special bot
	 * flag is cleared after the showdown text.
	 */
	private void endAnimation() {
		switch (animKind) {
			case 4:
				showWinFlag = false;
				break;
			case 5:
				for (byte i = 0; i < 6; i++) {
					cardFaceVisible[i][0] = true;
					cardFaceVisible[i][1] = true;
				}
				break;
			default:
				break;
		}
		animating = false;
		// -1 stops tickAnimation, and the stage marker in drawRevealedCards goes back to using the
		// stage.
		animStep = -1;
		animKind = -1;
	}
	
	private boolean isActiveSeat() {
		return isSeatActive(mySeat);
	}
	
	/**
	 * True only when this seat is the active player, an action is awaited, no animation runs and
	 * the stage is 3, 5, 7 or 9. Each true result also makes the seat's hole cards visible.
	 */
	private boolean isSeatActive(byte seat) {
		if (tableState == null) {
			return false;
		}
		if (tableState.activePlayer != seat) {
			return false;
		}
		if (!tableState.awaitingAction) {
			return false;
		}
		if (animating) {
			return false;
		}
		if (tableState.stage != 3 && tableState.stage != 5 && tableState.stage != 7 && tableState.stage != 9) {
			return false;
		}
		cardFaceVisible[seat][0] = true;
		cardFaceVisible[seat][1] = true;
		return true;
	}
	
	/**
	 * Picks a random prefix, then with equal chance adds the roll number (0–49) or a random
	 * suffix.
	 */
	private static String randomPlayerName() {
		// Bot name: a prefix followed by a number or a suffix
		byte di = (byte) RandomSource.nextInt(HandNames.NAME_PREFIXES.length);
		String name = HandNames.NAME_PREFIXES[di];
		
		byte roll;
		if ((roll = (byte) RandomSource.nextInt(100)) < 50) {
			name += roll;
		} else {
			byte ni = (byte) RandomSource.nextInt(HandNames.NAME_SUFFIXES.length);
			name += HandNames.NAME_SUFFIXES[ni];
		}
		return name;
	}
	
	// Panel slot of a seat on the right side of the table
	private byte slotOf(byte seatIdx) {
		// With mySeat 0, seat 1 goes to slot 0 and seat 5 to slot 4; panels are drawn at y = 36 *
		// slot.
		return (byte) ((5 - mySeat + seatIdx) % 6);
	}
	
	/**
	 * Re-parses the field, with an empty field counting as 0, sets the arrow flags and colours the
	 * text red when the amount is outside minBet..maxBet.
	 */
	private void syncAmountField() {
		raiseAmount = amountField.text.length() == 0 ? 0 : Integer.parseInt(amountField.text);
		canRaise = true;
		canBet = true;

		// Update arrow states
		if (raiseAmount <= tableState.minBet) {
			canRaise = false;
		}
		if (raiseAmount >= tableState.maxBet) {
			canBet = false;
		}

		// Red text when the amount is out of range
		amountField.style.textColor = -16777216;
		amountField.style.borderColor = -16777216;
		if ((raiseAmount < tableState.minBet) || (raiseAmount > tableState.maxBet)) {
			amountField.style.textColor = -3735552;
			amountField.style.borderColor = -3735552;
		}
	}

	/**
	 * Handles application events after the base class: 219 is ignored, 6 and 17 cancel the pending
	 * request, and 18 shows a connection failure that ends in the disconnected state.
	 */
	public final void onEvent(int id, int evx, int evy) {
		super.onEvent(id, evx, evy);
		if (id == 219) {
			return;
		}
		if (id == 6) {
			PokerGame.cancelPending();
			return;
		}
		if (id == 17) {
			PokerGame.cancelPending();
			if (evx == 1) {
				sendAction(-10, 0);
				return;
			}
		} else if (id == 18) {
			PokerGame.cancelPending();
			String message = "Cannot connect to the server. Please try again later." + " - ";
			messageBox.setMessage(message);
			connectionLost = true;
			lostMessageShown = true;
			PokerGame.setSoftKeys(4, -1);
			disconnected = true;
		}
	}
	
	// TableState sync update
	
	private void setTableState(TableState newState) {
		tableState = newState;

		// Refresh formatted pot amounts
		for (int i = 0; i <= newState.sidePotCount; i++) {
			// Fills potLabels for the main pot and every side pot up to sidePotCount.
			int xml = tableState.pots[i];
			if (seatBets[i] != xml) {
				seatBets[i] = xml;
				tableState.potLabels[i] = PokerGame.formatMoney(xml);
			}
		}
		// Refresh names, amounts and last actions of the players
		for (int i = 0; i < newState.playerCount; i++) {
			seatNames[i] = PokerGame.truncateText(tableState.players[i].name, 45, titleFont, (1 << 19));
			int stack = tableState.players[i].stack;
			if (seatStacks[i] != stack) {
				seatStacks[i] = stack;
				tableState.players[i].stackText = PokerGame.formatMoney(stack);
			}
			int pot = tableState.players[i].bet;
			// A zero bet leaves the cached value and betText alone, so betText still holds the
			// last nonzero bet for the CALL, BET and RAISE labels.
			if (seatPots[i] != pot && pot != 0) {
				seatPots[i] = pot;
				tableState.players[i].betText = PokerGame.formatMoney(pot);
				// The special bot betting above betThreshold sets the flag that the showdown
				// animation clears.
				if (i == lockedSeat && pot > tableState.betThreshold) {
					showWinFlag = true;
				}
			}
			int win = tableState.players[i].winnings;
			if (seatWins[i] != win) {
				seatWins[i] = win;
				tableState.players[i].winText = PokerGame.formatMoney(win);
			}
			// Action codes not listed below skip to the next seat, leaving the label hidden and
			// the timer untouched.
			actionShown[i] = false;
			switch (tableState.players[i].lastAction) {
				case 1:
					actionLabels[i] = "FOLD";
					actionAmounts[i] = "";
					break;
				case 3:
					actionLabels[i] = "CHECK";
					actionAmounts[i] = "";
					break;
				case 4:
					actionLabels[i] = "CALL";
					actionAmounts[i] = tableState.players[i].betText;
					break;
				case 5:
					actionLabels[i] = "BET";
					actionAmounts[i] = tableState.players[i].betText;
					break;
				case 6:
					actionLabels[i] = "RAISE";
					actionAmounts[i] = tableState.players[i].betText;
					break;
				case 7:
					actionLabels[i] = "ALL-IN";
					actionAmounts[i] = tableState.players[i].betText;
					break;
				case 8:
					actionLabels[i] = "POSTS";
					actionAmounts[i] = tableState.players[i].betText;
					break;
				default:
					continue;
			}
			actionShown[i] = true;
			// 3000 ms at 50 ms per working tick keeps the label for 60 working ticks.
			seatTimers[i] = 3000;
		}
	}
}
