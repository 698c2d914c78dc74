/*
 * Runs one table of a single-user poker game: it seats the user at seat 0, fills seats 1 to 5 at
 * random with bots, and draws and drives each hand that the shared Table and Hand objects play.
 * initialize sets up the table and calls beginHand, which starts an intro panel slide that
 * paintFrame steps one frame at a time. update is called each tick and handles idle and notice
 * timers. When no overlay is open it calls playBots, which syncs labels through setHand, lets bot
 * seats act after a random delay and starts the card and result animations that advanceAnim steps.
 * handleKey passes each key through a fixed order of modal states (intro, error, leave dialog,
 * disconnect, notices, menu, raise entry) before turning it into one of the player's three betting
 * options. Painting only reads hand, table and these flags, apart from isTurnFor, which marks the
 * acting seat's cards as revealed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Names such as playerNames, holeHands and rankNames are used unqualified, so they come from an
 * implemented interface or the superclass.
 */
public final class PokerScreen extends Displayable2 implements Listener, TextTables {

	public GameMidlet midlet;

	public Table table;

	public Hand hand;

	public Font font;
	public Font smallFont;

	/**
	 * Flipped between 0 and 1 on every paint and used to index TableLayout.colors and the
	 * infoSprite frame, so highlighted text alternates each frame; paintTimer forces it back to 0.
	 */
	public byte repaintFlag;

	/**
	 * Indexes Listener.seatCoords and Listener.startingChips; values 4 and 5 also set how often
	 * the PokerBrat bot takes a seat in seatPlayer.
	 */
	public byte tableType;

	/**
	 * Set to 0 in initialize; seatOffset places every other seat relative to it.
	 */
	public byte activeSeat = 0;

	public String playerName;

	public byte stakes;

	/**
	 * Panel animation state read by updateAnimation: 0, 3 and 4 pick a fixed frame, 1 and 5 count
	 * phaseStep down, 2 counts it up.
	 */
	public byte phase;
	public byte phaseStep;
	
	public boolean started;

	/**
	 * Paint frames to skip before updateAnimation starts stepping the panel.
	 */
	public byte animDelay;

	/**
	 * Both panel values are read from TableLayout tables at the index updateAnimation picks.
	 */
	public int panelHeight;

	public int panelY;

	/**
	 * Names cut to 45 pixels of font so they fit a seat box.
	 */
	public String[] seatLabels;

	// Raise slider
	public RaiseSlider raiseSlider;
	public boolean canIncrease;
	public boolean canDecrease;
	/**
	 * Last amount parsed from the raise entry; handleAction passes it to table.act for bets and
	 * raises.
	 */
	public int raiseAmount;

	/**
	 * Entry bounds, also used by paintRaisePrompt to place the arrows on either side.
	 */
	public int sliderX;
	public int sliderY;
	public int sliderWidth;
	public int sliderHeight;

	// Menu
	public OptionListScreen menu;
	public TextPanel messageBox;

	// Seat action feedback
	public short[] seatTimers;
	public String[] seatActions;
	public String[] seatAmounts;
	public boolean[] seatActive;
	/**
	 * Processed ticks a bot waits before acting, counted down in playBots.
	 */
	public int delayTicks;
	public boolean autoActPending;
	/**
	 * Set to turnTimeout when a new betting round begins; each timer bar is drawn as
	 * timerRemaining / turnTimeout of its full length.
	 */
	public int timerRemaining;
	/**
	 * True while a staged animation runs; it blocks turn detection, the option keys and the bet
	 * prompt.
	 */
	public boolean showingResult = false;
	/**
	 * stepCounter, stepIndex and stepTotal pace the animation selected by animMode, which is -1
	 * when none runs.
	 */
	public int stepCounter;
	public byte stepIndex;
	public byte stepTotal;
	public byte animMode;
	/**
	 * Visibility of the five board cards; revealed holds the same for each seat's two hole cards.
	 */
	public boolean[] revealedCards;
	public boolean[][] revealed;
	/**
	 * Up to five lines of result text built by computeResult; resultWidth is the widest of them in
	 * smallFont.
	 */
	public String[] resultLines;
	public byte resultLineCount;
	public int resultWidth;

	// State flags
	public boolean menuOpen = false;
	public boolean leaveDialog = false;
	public boolean disconnected = false;
	public boolean raiseOpen = false;
	public boolean busted = false;
	public boolean ended = false;
	public boolean waitingDismiss = false;

	/**
	 * The inactivity notice and its countdown in processed ticks; handleKey sets idleTimer to 500
	 * when the notice is confirmed.
	 */
	public boolean timeoutNotice = false;
	public int idleTimer;

	/**
	 * A notice that expires when noticeTimer runs down and can be dismissed by key only once the
	 * timer is 0.
	 */
	public boolean showingNotice = false;
	public int noticeTimer;

	/**
	 * Per-seat state bytes: 6 for every seat at construction, the user's stakes for seat 0,
	 * Util.nextInt(6) for a random bot and 7 for PokerBrat.
	 */
	public byte[] seatStates;
	/**
	 * Last pot amount formatted for each of five pot indexes, so potLabels are only rebuilt when
	 * an amount changes.
	 */
	public int[] previousStacks;
	/**
	 * Caches for each seat's last formatted stack, round bet and winnings, each compared in
	 * setHand before reformatting.
	 */
	public int[] previousBets;
	public int[] previousCalls;
	public int[] previousRaises;
	/**
	 * Compared with the acting player's three options so paintBetDescription only rebuilds
	 * actionText when they differ.
	 */
	public byte[] lastBets;
	public String actionText;

	/**
	 * Seat index of the PokerBrat bot, or -1 while none is seated; once set, seatPlayer's
	 * threshold stays 0 and bots stop leaving in playBots.
	 */
	public byte mySeat;

	/**
	 * Set when this seat's round bet exceeds hand.maxStack; cleared when the result animation
	 * ends.
	 */
	public boolean allInOnly;

	/**
	 * Full turn time, used only as the divisor of the timer bars, so it must stay non-zero.
	 */
	public int turnTimeout = 4000;

	  /**
	   * Time of the last key or midlet activation; 0 means none yet and turns off the 30 second
	   * idle check.
	   */
	  private long lastActivity = 0L;
	    /**
	     * Set once the 30 second idle redraw has run; while set, update returns at once.
	     */
	    private boolean idleHandled = false;
	    /**
	     * Counts update calls while an error box shows, so only one call in 17 goes on.
	     */
	    private byte pauseCounter = 0;
	    /**
	     * Once set, paintTable stops redrawing the table for the exit animation.
	     */
	    private boolean folded = false;
	    private boolean refreshPending = false;
	    private boolean showError = false;
	    /**
	     * Time of the last option key; further option keys are ignored until update clears it 250
	     * ms later.
	     */
	    private long lastActionTime = -1L;
	    /**
	     * Lets paintTable redraw once under a newly opened error box.
	     */
	    private boolean errorRedraw = false;
	    public boolean blinkOn = false;
	    public boolean blinkOff = false;
	    /**
	     * Alternates on each update so only every other call runs the game logic.
	     */
	    public boolean tickFlag = false;

	/**
	 * Sizes every per-seat array for six seats; previousStacks matches the five pot slots and
	 * lastBets the three options.
	 */
	public PokerScreen(TableSettings settings) {
		tableType = settings.tableType;
		playerName = settings.name;
		stakes = settings.stakes;
		seatStates = new byte[6];
		revealedCards = new boolean[5];
		revealed = new boolean[6][2];
		for (int i = 0; i < 6; i++) {
			seatStates[i] = 6;
		}
		resultLines = new String[5];
		previousStacks = new int[5];
		previousBets = new int[6];
		previousCalls = new int[6];
		previousRaises = new int[6];
		lastBets = new byte[3];
		seatTimers = new short[6];
		seatActions = new String[6];
		seatAmounts = new String[6];
		seatActive = new boolean[6];
		clearSeats();
	}

	// Reset all seat action feedback
	private void clearSeats() {
		// Called at construction and again when the hand reaches stage 12, so no action label
		// carries into the next hand.
		for (int i = 0; i < 6; i++) {
			seatTimers[i] = 0;
			seatActions[i] = "";
			seatAmounts[i] = "";
			seatActive[i] = false;
		}
	}

	public final void initialize() {
		// Must run before the midlet and table fields are used, since the screen region and fields
		// below depend on the base setup.
		super.initialize();
		midlet = GameMidlet.instance2;
		nextScreen = null;
		setRegion(0, 0, BaseCanvas.getWidth(), BaseCanvas.getHeight());
		font = midlet.fonts[0];
		smallFont = midlet.fonts[1];
		seatLabels = new String[6];
		mySeat = -1;
		hand = midlet.gameState;
		// Both shared objects are reset before any seat is filled, so no player from an earlier
		// table remains.
		hand.reset();
		table = midlet.display;
		table.reset();
		activeSeat = 0;
		seatLabels[activeSeat] = GameMidlet.truncateText(playerName,
				45, font, 524288);
		seatStates[activeSeat] = stakes;
		table.setPosition(Listener.seatCoords[tableType][0],
				Listener.seatCoords[tableType][1]);
		int startingChips = Listener.startingChips[tableType];
		// Seat 0 sits with role 0; bots sit with role 2, the role playBots auto-acts for.
		table.seats[activeSeat].sit(playerName, (byte) 0, startingChips);
		for (short seat = 1; seat <= 5; seat++) {
			// Each of seats 1 to 5 is left empty whenever Util.nextInt(5) returns 0.
			if (Util.nextInt(5) != 0) {
				seatPlayer((byte) seat, startingChips);
			} else {
				table.seats[seat].occupied = false;
			}
		}
		// The table gets the hand first, then setHand builds labels from it.
		table.setHand(hand);
		setHand(hand);
		menu = new OptionListScreen(this, false);
		// Item value 1 is the one handleKey turns into the leave dialog.
		menu.addItem("Continue", 0);
		menu.addItem("Main Menu", 1);
		menuOpen = false;
		messageBox = new TextPanel(this, false);
		// Runs last, after menu and messageBox exist, because the intro animation leads to
		// resetTable.
		beginHand();
	}

	/**
	 * Made only by resetTable, so raiseSlider is null until the intro ends; input is ignored until
	 * then because started is true.
	 */
	private void createRaiseSlider() {
		raiseSlider = new RaiseSlider(this);
		sliderX = 121;
		sliderY = 178;
		sliderWidth = 45;
		sliderHeight = 10;
		raiseSlider.setBounds(sliderX, sliderY, sliderWidth, sliderHeight);
		((Styled) raiseSlider).style.color = -16777216;
		((Styled) raiseSlider).style.borderColor = -16777216;
		((Styled) raiseSlider).style.flags &= -65537;
		((Styled) raiseSlider).style.font = font;
		raiseSlider.maxLength = 7;
		raiseSlider.step = 2;
		raiseSlider.visible = true;
		raiseOpen = false;
	}

	/**
	 * Sets phase 3 and runs updateAnimation once to load panel frame 7, then phase 5 steps
	 * phaseStep 7 down to 0. With animDelay 4 that is 4 idle frames plus 7 steps: on the 11th
	 * paint phaseStep reaches 0, phase becomes 4 and resetTable clears started. Returns at once if
	 * an animation already runs.
	 */
	private void beginHand() {
		if (started)
			return;
		phase = 3;
		updateAnimation();
		started = true;
		phaseStep = 7;
		animDelay = 4;
		phase = 5;
		GameMidlet.notifyState(true, 50);
		// Cleared so the base class does not redraw on its own; refresh requests a repaint.
		super.needsRepaint = false;
		refresh();
	}

	/**
	 * Ends the intro: clears started so keys and game logic run, creates the raise entry and
	 * installs the in-game soft keys.
	 */
	private void resetTable() {
		started = false;
		GameMidlet.notifyState(true, 50);
		createRaiseSlider();
		GameMidlet.getSoftKeys();
		SoftKeyBar.setSoftKeyImage(4, midlet.pauseImage);
		SoftKeyBar.setSoftKeyImage(3, midlet.detailsImage);
		SoftKeyBar.setSoftKeyImage(0, midlet.pauseImage);
		SoftKeyBar.setSoftKeyImage(1, midlet.exitImage);
		GameMidlet.setSoftKeys(4, 3);
		GameMidlet.stopAudio();
		super.needsRepaint = false;
		refresh();
	}

	/**
	 * Starts the exit animation: phase 2 steps phaseStep from 0 up to 7, one step per paint with
	 * no delay, and on the 7th paint updateAnimation calls leaveToResults. folded is set even when
	 * another animation already runs, which stops table drawing.
	 */
	private void fold() {
		folded = true;
		if (started)
			return;
		phase = 4;
		updateAnimation();
		started = true;
		phaseStep = 0;
		animDelay = 0;
		phase = 2;
		GameMidlet.notifyState(true, 50);
		super.needsRepaint = false;
		refresh();
	}

	/**
	 * Adds seat 0's stack and winnings to the saved balance, sets lastStack to 0 before
	 * hasSavedOptions and switches to MainScreen; nothing in this screen runs after it.
	 */
	private void leaveToResults() {
		int delta = hand.players[activeSeat].stack
				+ hand.players[activeSeat].winnings;
		midlet.playerData.balance += delta;
		GameMidlet.notifyState(false, 0);
		midlet.playerData.lastStack = 0;
		midlet.hasSavedOptions();
		GameMidlet.getSoftKeys();
		SoftKeyBar.setSoftKeyImage(4, midlet.yesImage);
		SoftKeyBar.setSoftKeyImage(3, midlet.backImage);
		SoftKeyBar.setSoftKeyImage(0, midlet.yesImage);
		SoftKeyBar.setSoftKeyImage(1, midlet.noImage);
		ScreenManager.setScreen(new MainScreen());
	}

	/**
	 * Maps the phase to a row of the TableLayout panel tables. The stepping phases also end the
	 * animation: phase 1 stops at phaseStep 3 and phase 5 at 0, both calling resetTable, and phase
	 * 2 at 7 calls leaveToResults.
	 */
	private void updateAnimation() {
		byte index = 0;
		if (phase == 0) {
			index = 3;
		} else if (phase == 3) {
			index = 7;
		} else if (phase == 4) {
			index = 0;
		} else if (phase == 1) {
			phaseStep--;
			index = phaseStep;
			if (phaseStep == 3) {
				phase = 0;
				resetTable();
			}
		} else if (phase == 2) {
			phaseStep++;
			index = phaseStep;
			if (phaseStep == 7) {
				phase = 3;
				leaveToResults();
			}
		} else if (phase == 5) {
			phaseStep--;
			index = phaseStep;
			if (phaseStep == 0) {
				phase = 4;
				resetTable();
			}
		}
		panelHeight = TableLayout.panelHeights[index];
		panelY = TableLayout.panelYs[index];
	}

	/**
	 * Fills a seat with a bot. While no PokerBrat sits, tableType 5 seats it on rolls below 20 and
	 * tableType 4 on rolls below 5; any other case draws random names until none matches an
	 * occupied bot seat.
	 */
	private void seatPlayer(byte seat, int startingChips) {
		String name;
		int threshold = 0;
		if (mySeat == -1) {
			if (tableType == 5) {
				threshold = 20;
			} else if (tableType == 4) {
				threshold = 5;
			}
		}
		byte roll;
		if ((roll = (byte) Util.nextInt(100)) >= threshold) {
			int attempts = 0;
			do {
				boolean taken = false;
				name = randomName();
				// Only seats 1 to 5 are checked, skipping the seat being filled; seat 0 is never
				// compared.
				for (byte other = 1; other < 6; other++) {
					if (other != seat && table.seats[other].occupied
							&& name.equals(table.seats[other].name)) {
						taken = true;
						break;
					}
				}
				if (taken != true) {
					seatStates[seat] = (byte) Util.nextInt(6);
					break;
				}
			} while (true);
		} else {
			mySeat = seat;
			name = "PokerBrat";
			seatStates[seat] = 7;
		}
		// Role 2 makes playBots act for this seat automatically.
		table.seats[seat].sit(name, (byte) 2, startingChips);
		seatLabels[seat] = GameMidlet.truncateText(name, 45, font,
				524288);
	}

	/**
	 * Per-tick logic, run in a fixed order: debounce and idle checks first, then pacing, then
	 * timers, then either game logic or overlay blinking. Every path that gets past the early
	 * returns ends with a repaint request.
	 */
	public final void update(int elapsed) {
		if (lastActionTime != -1L && System.currentTimeMillis() - lastActionTime >= 250L) {
			lastActionTime = -1L;
		}
		// The midlet flag is consumed here; it restarts the idle clock and forces a full table
		// redraw under any overlay.
		if (this.midlet.active) {
			this.midlet.active = false;
			idleHandled = false;
			lastActivity = System.currentTimeMillis();
			refreshPending = true;
		}
		if (idleHandled) {
			return;
		}
		// After 30 seconds with no key or activation the screen is redrawn once; idleHandled then
		// stops all updates until handleKey or the midlet flag clears it.
		if (lastActivity != 0L && System.currentTimeMillis() - lastActivity >= 30000L) {
			refresh();
			idleHandled = true;
		}
		// Under an error box, 16 calls return early and the 17th resets the counter and goes on,
		// slowing updates while the message shows.
		if (showError && !folded) {
			if (pauseCounter < 16) {
				pauseCounter++;
				return;
			}
			pauseCounter = 0;
		}
		// Every other call only repaints, so the steps below run at half the call rate.
		if (tickFlag) {
			tickFlag = false;
			refresh();
			return;
		}
		tickFlag = true;
		// The pre-decrement takes noticeTimer down only while it is positive; reaching 0 hides the
		// notice.
		if (showingNotice && noticeTimer > 0 && --noticeTimer <= 0) {
			showingNotice = false;
		}
		// Counts down only once handleKey has set it; at 0 it swaps the timeout notice for a
		// disconnect message that only a fold key clears.
		if (idleTimer > 0 && --idleTimer <= 0) {
			timeoutNotice = false;
			messageBox.setText("You have been disconnected due to lack of activity.");
			showError = true;
			errorRedraw = true;
			GameMidlet.setSoftKeys(4, -1);
			disconnected = true;
		}
		// Game logic runs only with no menu or leave dialog open, and bots play only after the
		// intro, since started is true during it.
		if (!menuOpen && !leaveDialog) {
			blinkOn = false;
			blinkOff = false;
			if (!started) {
				// A paused midlet opens the menu rather than advancing the hand.
				if (!this.midlet.paused) {
					playBots();
				} else {
					menuOpen = true;
				}
			}
			if (raiseSlider != null && raiseOpen) {
				raiseSlider.tick(1000);
			}
			// Drains each seat's action label timer by 50 per processed tick.
			for (byte i = 0; i < 6; i++) {
				if (seatTimers[i] > 0) {
					seatTimers[i] = (short) (seatTimers[i] - 50);
				}
			}
		} else {
			// From all false this goes on, then off, then on again, so one of the two flags is set
			// on alternate processed ticks while a dialog is open.
			if (!blinkOn) {
				blinkOn = true;
				blinkOff = false;
			} else if (!blinkOff) {
				blinkOn = false;
				blinkOff = true;
			}
		}
		refresh();
	}

	
	/**
	 * Sends the player's move to the table: only kind 1 acts, and action is one option bit. Bit 1
	 * folds with -1, bit 4 sends 0, bit 8 calls, bits 16 and 32 send raiseAmount and bit 64 sends
	 * the whole stack.
	 */
	private void handleAction(int kind, int action) {
		if (kind == 1) {
			Player player = hand.players[activeSeat];
			int currentBet = hand.currentBet;
			int roundBet = player.roundBet;
			switch (action) {
			case 1:
				table.act(-1);
				return;
			case 4:
				table.act(0);
				return;
			case 8:
				// Call amount is the gap to the current bet: with currentBet 40 and roundBet 10 it
				// sends 30.
				table.act(currentBet - roundBet);
				return;
			case 16:
			case 32:
				table.act(raiseAmount);
				break;
			case 64:
				table.act(player.stack);
				return;
			}
		}
	}

	/**
	 * Stores the hand and refreshes the cached labels: each pot, stack, bet and winnings string is
	 * rebuilt only when its value differs from the cached copy. It then maps each seat's
	 * lastAction to a label and restarts its 3000 ms timer.
	 */
	private void setHand(Hand newHand) {
		this.hand = newHand;
		// Runs up to and including potCount, which therefore must be at most 4 to stay inside
		// previousStacks.
		for (int seat = 0; seat <= newHand.potCount; seat++) {
			int potAmount = this.hand.potAmounts[seat];
			if (previousStacks[seat] != potAmount) {
				previousStacks[seat] = potAmount;
				this.hand.potLabels[seat] = GameMidlet
						.formatCompact(potAmount);
			}
		}
		for (int seat = 0; seat < newHand.seatCount; seat++) {
			this.seatLabels[seat] = GameMidlet.truncateText(
					this.hand.players[seat].name, 45, font, 524288);
			int stack = this.hand.players[seat].stack;
			if (previousBets[seat] != stack) {
				previousBets[seat] = stack;
				this.hand.players[seat].stackLabel = GameMidlet
						.formatCompact(stack);
			}
			int bet = this.hand.players[seat].roundBet;
			// A zero round bet leaves the previous betLabel in place, so CALL and similar labels
			// show the last nonzero bet.
			if (previousCalls[seat] != bet && bet != 0) {
				previousCalls[seat] = bet;
				this.hand.players[seat].betLabel = GameMidlet
						.formatCompact(bet);
				// Checked only for the PokerBrat seat and only when its bet label changes.
				if (seat == mySeat && bet > this.hand.maxStack) {
					allInOnly = true;
				}
			}
			int winnings = this.hand.players[seat].winnings;
			if (previousRaises[seat] != winnings) {
				previousRaises[seat] = winnings;
				this.hand.players[seat].winLabel = GameMidlet
						.formatCompact(winnings);
			}
			seatActive[seat] = false;
			// Action codes 1 and 3 to 8 map to a label, with an amount for all but FOLD and CHECK.
			switch (this.hand.players[seat].lastAction) {
			case 1:
				seatActions[seat] = "FOLD";
				seatAmounts[seat] = "";
				break;
			case 3:
				seatActions[seat] = "CHECK";
				seatAmounts[seat] = "";
				break;
			case 4:
				seatActions[seat] = "CALL";
				seatAmounts[seat] = this.hand.players[seat].betLabel;
				break;
			case 5:
				seatActions[seat] = "BET";
				seatAmounts[seat] = this.hand.players[seat].betLabel;
				break;
			case 6:
				seatActions[seat] = "RAISE";
				seatAmounts[seat] = this.hand.players[seat].betLabel;
				break;
			case 7:
				seatActions[seat] = "ALL-IN";
				seatAmounts[seat] = this.hand.players[seat].betLabel;
				break;
			case 8:
				seatActions[seat] = "POSTS";
				seatAmounts[seat] = this.hand.players[seat].betLabel;
				break;
			default:
				// Any other code skips the timer restart, so a running label keeps counting down.
				continue;
			}
			seatActive[seat] = true;
			seatTimers[seat] = 3000;
		}
	}

	
	/**
	 * Ignored completely while the intro or exit animation runs. Otherwise each block below
	 * returns once it handles the key, so the first open state wins: leave dialog, disconnect,
	 * pending dismissal, timeout notice, notice, busted or ended, menu, raise entry, and finally
	 * the betting keys.
	 */
	public final void handleKey(int key) {
		if (started)
			return;
		lastActivity = System.currentTimeMillis();
		idleHandled = false;
		// No return here: the same key also goes on to the dialog that raised the error, so one
		// press can close the error and confirm that dialog.
		if (showError) {
			switch (key) {
			case 8388608:
			case 16777216:
			case 33554432:
			case 67108864:
				showError = false;
				break;
			}
		}
		// Two keys confirm and run the exit animation; two others cancel.
		if (leaveDialog) {
			switch (key) {
			case 8388608:
			case 67108864:
				fold();
				return;
			case 16777216:
			case 33554432:
				leaveDialog = false;
				break;
			}
			return;
		}
		if (disconnected) {
			switch (key) {
			case 8388608:
			case 67108864:
				fold();
				break;
			}
			return;
		}
		if (waitingDismiss) {
			switch (key) {
			case 8388608:
			case 33554432:
			case 67108864:
				waitingDismiss = false;
				break;
			}
			return;
		}
		// Confirming restarts the inactivity countdown at 500 processed ticks; the other keys
		// leave the table.
		if (timeoutNotice) {
			switch (key) {
			case 8388608:
			case 67108864:
				idleTimer = 500;
				timeoutNotice = false;
				handleAction(5, 0);
				return;
			case 16777216:
			case 33554432:
				fold();
				break;
			}
			return;
		}
		// A notice with time left swallows every key.
		if (showingNotice && noticeTimer == 0) {
			switch (key) {
			case 8388608:
			case 67108864:
				showingNotice = false;
				break;
			}
			return;
		}
		// Once busted or ended, the only way on is the exit animation.
		if (busted || ended) {
			switch (key) {
			case 8388608:
			case 67108864:
				fold();
				break;
			}
			return;
		}
		if (menuOpen) {
			switch (key) {
			case 8388608:
			case 67108864:
				// Menu value 1 shows the leave confirmation; any other choice closes the menu.
				switch (menu.selectedIndex) {
				case 1:
					menuOpen = false;
					messageBox.setText("Are you sure you wish to leave the game?");
					showError = true;
					errorRedraw = true;
					GameMidlet.setSoftKeys(0, 1);
					leaveDialog = true;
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
			// Navigation keys go to the menu; the menu stays open.
			case 268435456:
			case 134217728:
				menu.handleKey(key);
				int scratch1 = 0;
				int scratch2 = 0;
				break;
			case 1073741824:
			case 536870912:
				menu.handleKey(key);
				return;
			}
			return;
		}
		// Raise entry mode: every key is handled here and then returns, so betting keys do nothing
		// while the entry is open.
		if (raiseOpen) {
			SoftKeyBar.getInstance();
			switch (key) {
			case 33554432:
				// On empty text this key closes the entry and restores the in-game soft keys;
				// otherwise it goes to the entry as an edit.
				if (raiseSlider.text.length() == 0) {
					raiseOpen = false;
					SoftKeyBar.setSoftKeyImage(4, midlet.pauseImage);
					SoftKeyBar.setSoftKeyImage(3, midlet.detailsImage);
					SoftKeyBar.setSoftKeyImage(0, midlet.pauseImage);
					SoftKeyBar.setSoftKeyImage(1, midlet.exitImage);
					return;
				}
				raiseSlider.handleKey(key);
				raiseSlider.commit();
				raiseSlider.text.length();
				updateRaiseSlider();
				return;
			case 16777216:
				raiseOpen = false;
				SoftKeyBar.setSoftKeyImage(4, midlet.pauseImage);
				SoftKeyBar.setSoftKeyImage(3, midlet.detailsImage);
				SoftKeyBar.setSoftKeyImage(0, midlet.pauseImage);
				SoftKeyBar.setSoftKeyImage(1, midlet.exitImage);
				return;
			case 8388608:
			case 67108864:
				// parseInt throws on non-numeric text, so the slider text must hold digits here;
				// empty text counts as 0.
				raiseAmount = raiseSlider.text.length() == 0 ? 0 : Integer.parseInt(raiseSlider.text);
				// Amounts outside minRaiseTo to maxRaiseTo keep the entry open; updateRaiseSlider
				// has already drawn them in the error colour.
				if (raiseAmount < hand.minRaiseTo
						|| raiseAmount > hand.maxRaiseTo) {
					break;
				}
				raiseOpen = false;
				SoftKeyBar.setSoftKeyImage(4, midlet.pauseImage);
				SoftKeyBar.setSoftKeyImage(3, midlet.detailsImage);
				SoftKeyBar.setSoftKeyImage(0, midlet.pauseImage);
				SoftKeyBar.setSoftKeyImage(1, midlet.exitImage);
				handleAction(1, 16);
				return;
			// Fills in the largest allowed amount.
			case 4096:
				raiseSlider.text = String.valueOf(hand.maxRaiseTo);
				return;
			// The ten keys from 8192 to 4194304 are passed to the entry as edits, and the range
			// state is then recomputed.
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
				raiseSlider.handleKey(key);
				raiseSlider.commit();
				updateRaiseSlider();
				return;
			// Raises the amount by hand.raiseStep, clamped: text 120 with step 20 and maxRaiseTo
			// 130 gives 130. It works only while canDecrease is set, which updateRaiseSlider
			// clears at or above the maximum.
			case 1073741824:
			case 134217728:
				if (canDecrease) {
					raiseAmount = raiseSlider.text.length() == 0 ? 0 : Integer.parseInt(raiseSlider.text);
					raiseAmount += hand.raiseStep;
					if (raiseAmount > hand.maxRaiseTo) {
						raiseAmount = hand.maxRaiseTo;
					}
					raiseSlider.setText(Integer.toString(raiseAmount));
				}
				updateRaiseSlider();
				break;
			// Lowers by hand.raiseStep, clamped at minRaiseTo, only while canIncrease is set,
			// which updateRaiseSlider clears at or below the minimum.
			case 536870912:
			case 268435456:
				if (canIncrease) {
					raiseAmount = Integer.parseInt(raiseSlider.text);
					raiseAmount -= hand.raiseStep;
					if (raiseAmount < hand.minRaiseTo) {
						raiseAmount = hand.minRaiseTo;
					}
					raiseSlider.setText(Integer.toString(raiseAmount));
				}
				updateRaiseSlider();
				return;
			}
			return;
		}
		// Three keys pick options 0, 1 and 2, and only on the user's turn with no animation and no
		// option picked in the last 250 ms.
		boolean myTurn = isMyTurn();
		int option = -1;
		switch (key) {
		case 524288:
			if (myTurn && !showingResult) {
				if (lastActionTime == -1L) {
					option = 2;
					lastActionTime = System.currentTimeMillis();
				}
			}
			break;
		case 8388608:
			GameMidlet.stopAudio();
			menuOpen = true;
			GameMidlet.setSoftKeys(4, 3);
			break;
		case 2097152:
			if (myTurn && !showingResult) {
				if (lastActionTime == -1L) {
					option = 0;
					lastActionTime = System.currentTimeMillis();
				}
			}
			break;
		// Once the hand is over this clears table.actionPending so the table can go on to the next
		// hand.
		case 131072:
		case 67108864:
			if (hand.handOver) {
				table.actionPending = false;
			}
			break;
		case 1048576:
			if (myTurn && !showingResult) {
				if (lastActionTime == -1L) {
					option = 1;
					lastActionTime = System.currentTimeMillis();
				}
			}
			break;
		case 33554432:
			menuOpen = true;
			GameMidlet.setSoftKeys(4, 3);
			break;
		}
		// Options act only in the four stages isTurnFor accepts.
		if (option != -1) {
			if (hand.stage == 3 || hand.stage == 5 || hand.stage == 7
					|| hand.stage == 9) {
				byte bits;
				// Converts the option code to one bit: code 4 gives 1 << 3 = 8, the call bit. Code
				// 0 shifts by -1, which Java masks to 31; 0x80000000 cast to byte is 0, matching
				// no case. Code 2 gives bit 2, also unhandled.
				switch (bits = (byte) (1 << hand.players[activeSeat].options[option] - 1)) {
				case 1:
				case 4:
				case 8:
				case 64:
					handleAction(1, bits);
					return;
				// Bet and raise open the amount entry at the minimum rather than acting at once.
				case 16:
				case 32:
					raiseOpen = true;
					raiseSlider.setText(Integer.toString(hand.minRaiseTo));
					updateRaiseSlider();
				}
			}
		}
	}

	/**
	 * Runs one processed tick of play and always returns true. It checks for a bust, lets bots
	 * leave or join, then does exactly one of three things: steps a running animation, handles a
	 * finished table step, or counts down and makes the acting bot's move.
	 */
	private boolean playBots() {
		if (busted || ended) {
			return true;
		}
		Player first;
		// Seat 0 out of the hand after stage 0 means the user has no chips left; the bust message
		// then shows on every later tick.
		if (!(first = hand.players[0]).inHand && hand.stage != 0) {
			busted = true;
		}
		if (busted) {
			messageBox.setText("You are busted!");
			showError = true;
			errorRedraw = true;
			GameMidlet.setSoftKeys(4, -1);
			return true;
		}
		boolean changed = false;
		for (byte seat = 1; seat < 6; seat++) {
			Player other;
			if ((other = hand.players[seat]).inHand) {
				// A bot with no shown cards and no round bet leaves when Util.nextInt(20000)
				// returns 0, but only while no PokerBrat sits.
				if (mySeat == -1 && !other.cardsShown && other.roundBet == 0
						&& Util.nextInt(20000) == 0) {
					table.seats[seat].occupied = false;
					table.seats[seat].chips = 0;
					changed = true;
				}
			} else if (Util.nextInt(200) == 0) {
				seatPlayer(seat, Listener.startingChips[tableType]);
				changed = true;
			}
		}
		if (changed == true) {
			table.setHand(hand);
		}
		// Read before roundOver and setHand run, so the switch below acts on the stage the hand
		// had when this call began.
		byte stage = hand.stage;
		if (showingResult) {
			advanceAnim();
		} else if (table.roundOver()) {
			table.setHand(hand);
			setHand(hand);
			// A new betting round restarts the turn timer and, for a bot actor, waits 5 plus
			// Util.nextInt(5) ticks before it acts.
			if (hand.newRound) {
				timerRemaining = turnTimeout;
				byte actor = hand.actingSeat;
				byte role;
				if ((role = hand.players[actor].role) == 2) {
					delayTicks = 5;
					delayTicks += Util.nextInt(5);
					autoActPending = true;
				}
			}
			switch(stage) {
			// Stages 0 and 12 write seat 0's chip count to playerData.lastStack and call
			// hasSavedOptions.
			case 0:
			  midlet.playerData.lastStack = table.seats[0].chips;
			  midlet.hasSavedOptions();
			  break;
			// Hides all board and hole cards so the next deal animations reveal them again.
			case 1:
			  for(byte i=0; i<5; i++) {
			    revealedCards[i] = false;
			  }
			  for(byte i=0; i<6; i++) {
			    revealed[i][0] = false;
			    revealed[i][1] = false;
			  }
			  break;
			// Each dealing stage starts its animation: stage 2 deals hole cards (mode 5), 4 the
			// first three board cards (mode 1), 6 and 8 the fourth and fifth cards (modes 2 and
			// 3), and 11 shows the result (mode 4).
			case 2:
			  startResult((byte)5);
			  break;
			case 4:
			  startResult((byte)1);
			  break;
			case 6:
			  startResult((byte)2);
			  break;
			case 8:
			  startResult((byte)3);
			  break;
			case 11:
			  startResult((byte)4);
			  break;
			case 12:
			  clearSeats();
			        midlet.playerData.lastStack = table.seats[0].chips;
			        midlet.hasSavedOptions();
			        break;
			}
		} else {
			byte actor;
			// No actor, or a non-bot actor, cancels any pending bot move.
			if ((actor = hand.actingSeat) == -1) {
				autoActPending = false;
			} else {
				byte role;
				if ((role = hand.players[actor].role) != 2) {
					autoActPending = false;
				} else if (autoActPending) {
					// The post-decrement acts on the tick when delayTicks was already 0, so 5
					// means six more ticks.
					if (delayTicks-- <= 0) {
						autoActPending = false;
						boolean anyLegal = false;
						// Up to three amounts from pickAmount are tried; the first that table.act
						// accepts ends the loop, and if none is accepted the bot folds with -1.
						for (byte i = 0; i < 3; i++) {
							int amount = table.seats[actor].pickAmount();
							if (table.act(amount)) {
								anyLegal = true;
								break;
							}
						}
						if (anyLegal == false) {
							table.act(-1);
						}
						return true;
					}
				}
			}
		}
		return true;
	}

		/**
		 * Flips repaintFlag on each paint so highlighted text blinks, then draws the frame.
		 */
		public final void paint(Graphics graphics) {
				if(repaintFlag == 0) {
					repaintFlag = 1;
				} else {
					repaintFlag = 0;
				}
				paintFrame(graphics);
				super.needsRepaint = false;
			}


	/**
	 * Draws the table, then the menu or message box on top, then the intro or exit panels on a 176
	 * by 208 screen, and flushes once at the end.
	 */
	private void paintFrame(Graphics graphics) {
		super.graphics = graphics;
		paintTable();
		if (menuOpen) {
			GameMidlet.drawLetterbox(super.graphics);
			menu.paint(super.graphics);
			paintTimer();
		}
		if (disconnected || leaveDialog || busted || ended || waitingDismiss
				|| timeoutNotice || showingNotice) {
			messageBox.paintText(super.graphics);
			paintTimer();
		}
		// Painting drives the panel animation: each paint either burns one animDelay frame or
		// calls updateAnimation.
		if (started) {
			if (animDelay > 0) {
				animDelay--;
			} else {
				updateAnimation();
			}
			// Checked again because updateAnimation may have just ended the animation through
			// resetTable, which clears started.
			if (started) {
				int temp;
				if (panelHeight > 0) {
					// The top panel fills down to panelHeight, then the area from the lower
					// sprite's bottom to the screen bottom at 208 is filled.
					fillRect(0, 0, 176, panelHeight, -16378864);
				}
				drawSprite(midlet.menuIcon, 0, 0, panelHeight);
				int panelBottom = panelY + midlet.helpIcon.height;
				if ((temp = 208 - panelBottom) > 0) {
					fillRect(0, panelBottom, 176, temp, -16378864);
				}
				drawSprite(midlet.helpIcon, 0, 0, panelY);
			}
		}
		flushDisplay();
	}

	/**
	 * Redraws the whole table unless an overlay is open: the menu blocks it unless refreshPending
	 * is set, an error box unless errorRedraw or refreshPending is set, and folding blocks it
	 * always. The last table frame then stays under the overlay.
	 */
	private void paintTable() {
		if ((menuOpen && !refreshPending)
				|| (showError && !errorRedraw && !refreshPending) || folded) {
			return;
		}
		if (refreshPending) {
			refreshPending = false;
		}
		if (errorRedraw) {
			errorRedraw = false;
		}
		fillRect(0, 0, 176, 208, -15448535);
		paintChips(2, 3);
		if (hand.handOver) {
			paintWinnerPanel();
		} else {
			// Counts filled pots from index 0, stopping at the first empty one.
			byte count = 0;
			for (byte index = 0; index < 5; index++) {
				if (hand.potAmounts[index] <= 0) {
					break;
				}
				count++;
			}
			// More than two filled pots get the side pot box; exactly two draw pot 1 above the
			// main pot.
			if (count > 2) {
				paintSidePots();
			} else if (count == 2) {
				paintBetStack(39, 69, (byte) 1);
			}
		}
		paintBetStack(39, 136, (byte) 0);
		for (byte seat = 0; seat < 6; seat++) {
			paintSeat(seat);
		}
		paintBoard();
		paintDealer();
		paintRoundAnim();
		if (raiseOpen) {
			paintRaisePrompt();
		} else {
			paintBetDescription();
		}
		paintRaiseHint();
	}

	
	/**
	 * Draws the footer bar and soft keys under an overlay; on the user's turn a bar of 176 *
	 * timerRemaining / turnTimeout pixels is added, so 2000 of 4000 gives 88.
	 */
	private void paintTimer() {
		fillRect(0, 180, 176, 28, -11989753);
		fillRect(0, 180, 176, 1, -15839);
		SoftKeyBar.getInstance().paint(super.graphics);
		if (isMyTurn()) {
			fillRect(0, 174, 176, 1, -15839);
			fillRect(0, 175, 176, 5, -16777216);
			fillRect(0, 175, (176 * timerRemaining) / turnTimeout, 5,
					-3735552);
		}
		repaintFlag = 0;
	}

	/**
	 * Draws one other seat as a 36 pixel row on the right. The box is always drawn; name, stack,
	 * action or win text and cards are drawn only when the player is in the hand. The user's seat
	 * is drawn by paintBoard.
	 */
	private void paintSeat(byte seat) {
		if (seat == activeSeat) {
			return;
		}
		// With activeSeat 0, seat 1 gets row 0 at y 0 and seat 5 gets row 4 at y 144.
		byte offset = seatOffset(seat);
		Player player = hand.players[seat];
		int y = 36 * offset;
		fillRect(93, 2 + y, 81, 34, -16043749);
		int color = -16310254;
		boolean active;
		if (active = isTurnFor(seat)) {
			color = -15839;
		}
		drawRect(93, 2 + y, 81, 34, color);
		if (!player.inHand) {
			return;
		}
		paintNameTag(seat);
		int nameY = 3 + y;
		drawRect(141, nameY, GameMidlet.nameTagWidth, GameMidlet.nameTagHeight, -16777216);
		if (active) {
			int barX = 141 + GameMidlet.nameTagWidth - 4;
			fillRect(barX, nameY, 4, GameMidlet.nameTagHeight, -16777216);
			barX++;
			// The vertical timer fills from the bottom: tag height 20 with half the time left
			// gives a 10 pixel bar.
			int barHeight = (GameMidlet.nameTagHeight * timerRemaining) / turnTimeout;
			fillRect(barX, nameY + (GameMidlet.nameTagHeight - barHeight), 2, barHeight,
					-3735552);
		}
		Rect rect = new Rect();
		rect.width = 45;
		rect.height = 10;
		String seatLabel = seatLabels[seat];
		rect.x = 95;
		rect.y = 3 + y;
		drawTextInRect(seatLabel, rect, font, 524288, -1);
		String stackLabel = player.stackLabel;
		rect.x = 95;
		rect.y = 11 + y;
		drawTextInRect(stackLabel, rect, font, 524288, -1);
		// After the hand, winners show WINS and their winnings in the blinking colour, taking the
		// place of the action label.
		if (hand.handOver && player.winner) {
			String winLabel = player.winLabel;
			rect.x = 95;
			rect.y = 18 + 36 * offset;
			drawTextInRect("WINS", rect, font, 524288,
					TableLayout.colors[repaintFlag]);
			if (winLabel != null) {
				rect.x = 95;
				rect.y = 26 + 36 * offset;
				drawTextInRect(winLabel, rect, font, 524288,
						TableLayout.colors[repaintFlag]);
			}
		} else if (seatTimers[seat] > 0) {
			// Action label and amount while the seat's 3000 ms timer runs.
			String action = seatActions[seat];
			rect.x = 95;
			rect.y = 18 + y;
			drawTextInRect(action, rect, font, 524288, -15839);
			String amount = seatAmounts[seat];
			rect.x = 95;
			rect.y = 26 + y;
			drawTextInRect(amount, rect, font, 524288, -15839);
		}
		// At showdown the faces are drawn; otherwise up to two card backs, 2 pixels apart, for
		// each card revealed so far.
		if (player.cardsShown) {
			if (hand.showdown) {
				paintCardsFor(seat);
				return;
			} else {
				byte card1 = player.cards[0];
				byte card2 = player.cards[1];
				if (card1 != -1 && revealed[seat][0]) {
					drawSprite(midlet.dealerSprite, 0, 142, 25 + y);
					if (card2 != -1 && revealed[seat][1]) {
						drawSprite(midlet.dealerSprite, 0, 144, 27 + y);
					}
				}
			}
		}
	}

	/**
	 * The user's tag sits at the bottom left; other tags at the right of the seat's row.
	 */
	private void paintNameTag(byte seat) {
		int x;
		int y;
		if (seat == activeSeat) {
			x = 2;
			y = 157;
		} else {
			byte offset = seatOffset(seat);
			x = 141;
			y = 3 + 36 * offset;
		}
		drawSprite(midlet.playerSprite, 0, x, y);
	}

	/**
	 * Draws a seat's hole card faces at its position. The second card is drawn only when the first
	 * is, and winning cards get an outline when the hand is over.
	 */
	private void paintCardsFor(byte seat) {
		int firstX;
		int secondX;
		int y;
		if (seat == activeSeat) {
			firstX = 36;
			secondX = 51;
			y = 171;
		} else {
			int offset = 36 * seatOffset(seat);
			firstX = 143;
			secondX = 158;
			y = 17 + offset;
		}
		Player player = hand.players[seat];
		byte card1 = player.cards[0];
		byte card2 = player.cards[1];
		if (card1 != -1 && revealed[seat][0]) {
			paintCard(firstX, y, card1);
			if (hand.handOver && player.winner
					&& hand.winnerHighlight[seat][0] == true) {
				paintWinnerMark(firstX, y);
			}
			if (card2 != -1 && revealed[seat][1]) {
				paintCard(secondX, y, card2);
				if (hand.handOver && player.winner
						&& hand.winnerHighlight[seat][1] == true) {
					paintWinnerMark(secondX, y);
				}
			}
		}
	}

	private void paintBoard() {
		// The board strip ends 18 pixels above the screen bottom, leaving two 9 pixel bands below
		// it.
		int y = 208 - (9 + GameMidlet.boardImageHeight + 9);
		drawSprite(midlet.cardSprite, 0, 0, y);
		int y2 = y + GameMidlet.boardImageHeight;
		fillRect(0, y2, 176, 9, -13872081);
		drawBorder(GameMidlet.boardImageWidth, y2, 176, y2, -11108008);
		y2 += 9;
		fillRect(0, y2, 176, 9, -16639476);
		Player player;
		// When the user is out of the hand only the strip and bands are drawn.
		if (!(player = hand.players[activeSeat]).inHand) {
			return;
		}
		drawText(seatLabels[activeSeat], 83, 190, font, 0, -1);
		drawText(player.stackLabel, 130, 190, font, 0, -1);
		paintNameTag(activeSeat);
		int color = -16777216;
		if (isMyTurn()) {
			color = -15839;
		}
		drawRect(2, 157, GameMidlet.nameTagWidth, GameMidlet.nameTagHeight, color);
		if (player.cardsShown) {
			paintCardsFor(activeSeat);
		}
		// Bottom timer bar, full width when timerRemaining equals turnTimeout.
		if (isMyTurn() == true) {
			fillRect(0, 199, (176 * timerRemaining) / turnTimeout, 9,
					-3735552);
		}
		// After the hand the prompt gets a "YOU WIN <amount>. " prefix when the user won.
		if (hand.handOver) {
			String text = "";
			if (player.winner) {
				String winText = "YOU WIN " + player.winLabel;
				String withDot = winText + ".";
				text = withDot + " ";
			}
			String prompt = text + "5.Continue";
			Rect rect = new Rect();
			rect.x = 15;
			rect.y = 198;
			rect.width = 146;
			rect.height = 10;
			drawTextInRect(prompt, rect, font, 65536,
					TableLayout.colors[repaintFlag]);
		}
	}

	/**
	 * Draws the dealer marker by the user's seat or in the other seat's row.
	 */
	private void paintDealer() {
		byte dealer;
		if ((dealer = hand.dealer) == activeSeat) {
			drawSprite(midlet.seatSprite, 0, 67, 176);
			return;
		}
		int y = 29 + 36 * seatOffset(dealer);
		drawSprite(midlet.seatSprite, 0, 143, y);
	}

	/**
	 * Draws each revealed board card 15 pixels apart. After the hand it outlines each board column
	 * that a shown winner's potEligible row marks, then draws a sprite frame chosen by animMode
	 * or, with no animation, by the stage; from stage 11 on no frame is drawn.
	 */
	private void paintChips(int x, int y) {
		int ignored = 0;
		for (byte pot = 0; pot < 5; pot++) {
			if (revealedCards[pot]) {
				paintCard(x + 15 * pot, y, hand.boardCards[pot]);
				if (hand.handOver) {
					for (byte col = 0; col < 5; col++) {
						boolean anyWinner = false;
						for (byte seat = 0; seat < 6; seat++) {
							if (hand.players[seat].cardsShown
									&& hand.players[seat].winner
									&& hand.potEligible[seat][col]) {
								anyWinner = true;
								break;
							}
						}
						if (anyWinner == true) {
							paintWinnerMark(x + 15 * col, y);
						}
					}
				}
			}
		}
		byte stage;
		if ((stage = hand.stage) >= 11) {
			return;
		}
		// A running animation picks the frame: modes 1, 2 and 3 give frames 0, 1 and 2; modes 4
		// and 5 fall through to the stage checks.
		if (animMode == 1) {
			drawSprite(midlet.sliderSprite, 0, x, y + 22);
			return;
		} else if (animMode == 2) {
			drawSprite(midlet.sliderSprite, 1, x, y + 22);
			return;
		} else if (animMode == 3) {
			drawSprite(midlet.sliderSprite, 2, x, y + 22);
			return;
		} else if (stage >= 8) {
			drawSprite(midlet.sliderSprite, 2, x, y + 22);
			return;
		} else if (stage >= 6) {
			drawSprite(midlet.sliderSprite, 1, x, y + 22);
			return;
		} else if (stage >= 4) {
			drawSprite(midlet.sliderSprite, 0, x, y + 22);
		}
	}

	/**
	 * Only pots 0 and 1 are drawn. The pot amount is split from the highest of ten denominations
	 * down, at most 5 chips of one denomination per entry and at most 10 entries.
	 */
	private void paintBetStack(int x, int y, byte pot) {
		if (pot > 1) {
			return;
		}
		int[] chipCounts = new int[10];
		int remaining;
		if ((remaining = hand.potAmounts[pot]) > 0) {
			byte used = 0;
			for (byte denom = 9; denom >= 0 && used < 10; denom--) {
				boolean cap = false;
				byte count;
				if ((count = (byte) (remaining / Listener.chipDenominations[denom])) > 0) {
					// A capped entry repeats the same denomination, since denom++ undoes the
					// loop's denom--: a pot of 12 units of the top denomination gives entries of
					// 5, 5 and 2.
					if (count > 5) {
						count = 5;
						cap = true;
					}
					chipCounts[used] = count * Listener.chipDenominations[denom];
					byte index = used;
					used = (byte) (index + 1);
					remaining -= chipCounts[index];
					if (cap == true) {
						denom++;
					}
				}
			}
			byte[] stackHeights = new byte[4];
			for (byte k = 0; k < 4; k++) {
				stackHeights[k] = 0;
			}
			byte placed = 0;
			for (byte col = 0; col < 4 && placed < used; col++) {
				byte row = 0;
				for (; row <= col && placed < used; placed++, row++) {
					stackHeights[row]++;
				}
			}
		}
		// The pot icon and amount are drawn 10 pixels above y.
		paintPotChip(x, y - 10, pot);
	}

	private void paintPotChip(int x, int y, byte pot) {
		if (pot > 1) {
			return;
		}
		if (hand.potAmounts[pot] == 0) {
			return;
		}
		// Pot 0 draws one centred icon; pot 1 draws two side by side.
		if (pot == 0) {
			drawSprite(midlet.potSprite, 0, x - ((GameMidlet.potIconWidth >> 1) - 1),
					y - GameMidlet.potIconHeight);
		} else {
			drawSprite(midlet.potSprite, 1, x - GameMidlet.potIconWidth,
					y - GameMidlet.potIconHeight);
			drawSprite(midlet.potSprite, 0, x, y - GameMidlet.potIconHeight);
		}
		drawDigits(hand.potLabels[pot], x, y, 65536);
	}

	// Draws an amount using the digit sprite strip
	private void drawDigits(String text, int x, int y, int flags) {
		// Each glyph takes digitWidth - 1 pixels: "$1,200" with digitWidth 7 is 36 pixels wide,
		// and flag 0x10000 starts it 18 pixels left of x.
		int length = text.length();
		int drawX = x;
		int totalWidth = length * (GameMidlet.digitWidth - 1);
		if ((flags & 0x10000) != 0) {
			drawX -= totalWidth >> 1;
		} else if ((flags & 0x80000) != 0) {
			drawX -= totalWidth;
		}
		// Frames 0 to 9 are digits, 10 '$', 11 '.', 12 ',' and 13 'M'; any other character reuses
		// the last frame, starting from 11.
		byte frame = 11;
		for (byte i = 0; i < length; i++) {
			char ch;
			switch (ch = text.charAt(i)) {
			case '$':
				frame = 10;
				break;
			case ',':
				frame = 12;
				break;
			case '.':
				frame = 11;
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
				frame = (byte) (ch - 48);
				break;
			case 'M':
				frame = 13;
				break;
			default:
				break;
			}
			drawSprite(midlet.digitSprite, frame, drawX, y);
			drawX += GameMidlet.digitWidth - 1;
		}
	}

	// Draws the dealing animation for the fourth or fifth board card
	private void paintChipRow(boolean secondRow) {
		// The sprite's path comes from TableLayout tables indexed by stepIndex; the fifth card is
		// drawn 15 pixels further right.
		int x = TableLayout.raiseX[stepIndex];
		byte y = TableLayout.raiseY[stepIndex];
		int index = 3;
		if (secondRow) {
			x += 15;
			index = 4;
		}
		// The moving card is drawn under the sprite only until advanceAnim marks it revealed.
		if (!revealedCards[index]) {
			paintCard(x + 13, y + 3, hand.boardCards[index]);
		}
		drawSprite(midlet.buttonSprite, 0, x, y);
	}

	//paints an individual card by deriving rank and suit.
	private void paintCard(int x, int y, byte card) {
		// Negative card codes mean no card.
		if (card < 0) {
			return;
		}
		paintCardAt(x, y, Util.cardX(card), Util.cardY(card));
	}

	/**
	 * Draws a 13 by 17 card face with a 1 pixel shadow; suits 2 and above use the second row of
	 * rank frames, 13 frames on.
	 */
	private void paintCardAt(int x, int y, byte rank, byte suit) {
		fillRect(x + 1, y + 1, 13, 17, -16777216);
		fillRect(x, y, 13, 17, -1);
		int offset = 0;
		if (suit >= 2) {
			offset = 13;
		}
		drawSprite(midlet.chipSprite, rank + offset, x + 1, y + 1);
		drawSprite(midlet.tableSprite, suit,
				(x + 13 - GameMidlet.suitWidth) - 1,
				(y + 17 - GameMidlet.suitHeight) - 1);
	}
	// Outlines a card that belongs to a winning hand at showdown
	private void paintWinnerMark(int x, int y) {
		// Outlines only at showdown, so a win by folding marks no cards.
		if (!hand.showdown) {
			return;
		}
		drawRect(x, y, 13, 17, -15839);
	}

	/**
	 * Draws the frame of the running animation.
	 */
	private void paintRoundAnim() {
		if (!showingResult) {
			return;
		}
		switch (animMode) {
		case 1:
			paintTokens();
			return;
		case 2:
			paintChipRow(false);
			return;
		case 3:
			paintChipRow(true);
			return;
		case 4:
			if (hand.handOver) {
				paintResultLines(stepIndex);
				return;
			}
			break;
		case 5:
			paintChipAnim();
		}
	}

	/**
	 * Moves the third board card along the TableLayout button path until it is revealed.
	 */
	private void paintTokens() {
		byte x = TableLayout.buttonX[stepIndex];
		byte y = TableLayout.buttonY[stepIndex];
		if (!revealedCards[2]) {
			paintCard(x + 13, y + 3, hand.boardCards[2]);
		}
		drawSprite(midlet.buttonSprite, 0, x, y);
	}

	// Animates hole cards being dealt to each seat
	private void paintChipAnim() {
		// Seat i in deal order starts i steps later and is drawn only for deltas 0 to 9, once for
		// each of its two cards.
		byte count = hand.orderCount;
		for (byte i = 0; i < count; i++) {
			byte seat = hand.seatOrder[i];
			byte delta;
			if ((delta = (byte) (stepIndex - i)) < 0 || delta >= 10) {
				continue;
			}
			byte lane = (byte) (delta % 5);
			int x;
			int y;
			if (seat == activeSeat) {
				x = 36;
				y = 171;
			} else {
				int seatY = 36 * seatOffset(seat);
				x = 142 + (4 - seat) * 2;
				y = 25 + seatY;
			}
			// The card moves from the origin toward the seat in (lane + 1) / 6 steps: target x 36
			// gives 6 at lane 0 and 30 at lane 4.
			int scaledX = x * (lane + 1);
			int scaledY = y * (lane + 1);
			int px = scaledX / 6;
			int py = scaledY / 6;
			drawSprite(midlet.dealerSprite, 0, px, py);
		}
	}

	//paints winner text and the main panel.
	private void paintWinnerPanel() {
		// A larger banner area is drawn only when the user is a winner of pot 0.
		boolean found = false;
		for (byte i = 0; i < hand.potWinnerCounts[0]; i++) {
			if (hand.potWinners[0][i] == activeSeat) {
				found = true;
				break;
			}
		}
		if (found != false) {
			int height = GameMidlet.winBannerHeight + 4;
			int rest = 75 - height;
			fillRect(0, 25, 176, height, -13761022);
			fillRect(0, 25 + height, 176, rest, -11989753);
			int spare = 0;
			int textX = 46 - (GameMidlet.winBannerWidth >> 1);
			drawSprite(midlet.infoSprite, repaintFlag, textX, 27);
		} else {
			fillRect(0, 25, 176, 75, -11989753);
		}
		drawBorder(0, 25, 176, 25, -15839);
		drawBorder(0, 100, 176, 100, -15839);
		// With no animation the text is drawn at its final slide step, 9.
		if (!showingResult) {
			paintResultLines((byte) 9);
		}
	}

	private void paintResultLines(byte line) {
		if (resultLineCount < 1) {
			return;
		}
		boolean found = false;
		for (byte i = 0; i < hand.potWinnerCounts[0]; i++) {
			if (hand.potWinners[0][i] == activeSeat) {
				found = true;
				break;
			}
		}
		int baseY;
		// The text block is centred on the space under the banner when the user won, otherwise on
		// y 62.
		if (found != false) {
			int h = GameMidlet.winBannerHeight + 4;
			baseY = 25 + h + (75 - h >> 1);
		} else {
			baseY = 62;
		}
		int x0 = -resultWidth;
		int anchor = 16842752;
		int centerX;
		int scaled;
		int x = x0
				+ (scaled = (centerX = 46 + (resultWidth >> 1)) * (line + 1))
				/ 10;
		int top = baseY - (smallFont.lineHeight * resultLineCount >> 1);
		Rect rect = new Rect();
		rect.x = x;
		rect.width = resultWidth;
		rect.height = smallFont.lineHeight;
		for (byte i = 0; i < resultLineCount; i++) {
			rect.y = top + smallFont.lineHeight * i;
			drawTextInRect(resultLines[i], rect, smallFont, anchor,
					TableLayout.colors[repaintFlag]);
		}
	}

	/**
	 * Lists side pots 1 to potCount as "n.amount" in a box centred on 39,69, sized to the widest
	 * line. An empty pot ends the list and lowers the count by one.
	 */
	private void paintSidePots() {
		byte potCount;
		String[] labels = new String[potCount = hand.potCount];
		int maxWidth = font.stringWidth("Side Pots:");
		for (byte pot = 1; pot <= potCount; pot++) {
			if (hand.potAmounts[pot] <= 0) {
				potCount--;
				break;
			}
			labels[pot - 1] = "";
			StringBuffer buffer = new StringBuffer();
			int numberIndex = pot - 1;
			labels[numberIndex] = buffer.append(labels[numberIndex]).append(pot).toString();
			StringBuffer buffer1 = new StringBuffer();
			int dotIndex = pot - 1;
			labels[dotIndex] = buffer1.append(labels[dotIndex]).append(".").toString();
			StringBuffer buffer2 = new StringBuffer();
			int amountIndex = pot - 1;
			labels[amountIndex] = buffer2.append(labels[amountIndex])
					.append(hand.potLabels[pot]).toString();
			int width;
			if ((width = font.stringWidth(labels[pot - 1])) > maxWidth) {
				maxWidth = width;
			}
		}
		int boxWidth = maxWidth + 6;
		// Height for each line plus 3 pixel gaps: 2 pots with 10 pixel lines gives 30 + 12 = 42.
		int boxHeight = (potCount + 1) * font.lineHeight + (potCount + 2)
				* 3;
		int boxX = 39 - (boxWidth >> 1);
		int boxY = 69 - (boxHeight >> 1);
		fillRect(boxX, boxY, boxWidth + 1, boxHeight, -16043749);
		drawRect(boxX, boxY, boxWidth - 1, boxHeight, -15839);
		// cursor is the same object as rect, so each line moves the one rectangle down.
		Rect rect = new Rect(boxX, boxY, boxWidth, font.lineHeight);
		Rect cursor = rect;
		cursor.y += 3;
		drawTextInRect("Side Pots:", cursor, font, 65536, -15839);
		cursor.x += 3;
		for (byte pot = 1; pot <= potCount; pot++) {
			cursor.y += 3 + font.lineHeight;
			drawTextInRect(labels[pot - 1], cursor, font, 0, -15839);
		}
	}

	/**
	 * Builds up to five result lines for the result animation: who won, then the winning hand at
	 * showdown or the fold message otherwise. index is the line in use; resultLineCount is index +
	 * 1 at the end.
	 */
	private void computeResult() {
		for (byte i = 0; i < 5; i++) {
			resultLines[i] = "";
		}
		byte index = 0;
		byte winnerCount = hand.potWinnerCounts[0];
		byte winnerSeat = hand.potWinners[0][0];
		setHand(hand);
		Player winner = hand.players[winnerSeat];
		// A sole winner is replaced by the first seat with positive winnings, and that seat is
		// written back into potWinners[0][0].
		if (winnerCount == 1) {
			for (byte slot = 0; slot < 6; slot++) {
				if (hand.players[slot].winnings > 0) {
					winnerSeat = slot;
					hand.potWinners[0][0] = slot;
					winner = hand.players[winnerSeat];
					break;
				}
			}
			// A user win adds no name line; the banner stands in for it.
			if (winnerSeat != activeSeat) {
				String name = winner.name.toUpperCase();
				int width;
				// Names wider than 87 pixels of smallFont are cut to fit.
				if ((width = smallFont.measureText(name, 16777216)) > 87) {
					name = GameMidlet.truncateText(name, 87, smallFont,
							16777216);
				}
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				lines[0] = buffer.append(lines[0]).append(name).toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				index = 2;
				lines1[1] = buffer1.append(lines1[1]).append("WINS!")
						.toString();
			}
		} else {
			// A split pot writes one line and moves on to the hand text.
			StringBuffer buffer = new StringBuffer();
			String[] lines = resultLines;
			index = 1;
			lines[0] = buffer.append(lines[0]).append("SPLIT POT!")
					.toString();
		}
		if (hand.showdown) {
			byte[] bestRanks = winner.bestRanks;
			switch (winner.handRank) {
			case 1: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = index;
				index = (byte) (slot + 1);
				lines[slot] = buffer.append(lines[slot]).append("PAIR OF")
						.toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				lines1[index] = buffer1.append(lines1[index])
						.append(rankNames[bestRanks[0]][1]).toString();
				break;
			}
			case 2: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = (byte) (index + 1);
				lines[index] = buffer.append(lines[index]).append("TWO PAIR:")
						.toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				lines1[slot] = buffer1.append(lines1[slot])
						.append(rankNames[bestRanks[0]][1]).toString();
				StringBuffer buffer2 = new StringBuffer();
				String[] lines2 = resultLines;
				index = (byte) (slot + 1);
				lines2[slot] = buffer2.append(lines2[slot]).append(" AND")
						.toString();
				StringBuffer buffer3 = new StringBuffer();
				String[] lines3 = resultLines;
				lines3[index] = buffer3.append(lines3[index])
						.append(rankNames[bestRanks[2]][1]).toString();
				break;
			}
			case 3: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = (byte) (index + 1);
				lines[index] = buffer.append(lines[index])
						.append("THREE OF").toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				index = (byte) (slot + 1);
				lines1[slot] = buffer1.append(lines1[slot])
						.append("A KIND:").toString();
				StringBuffer buffer2 = new StringBuffer();
				String[] lines2 = resultLines;
				lines2[index] = buffer2.append(lines2[index])
						.append(rankNames[bestRanks[0]][1]).toString();
				break;
			}
			case 4: {
				// When bestRanks starts with 12 then 3 the label uses rankNames[3] instead of
				// rankNames[12].
				if (bestRanks[0] == 12 && bestRanks[1] == 3) {
					StringBuffer buffer = new StringBuffer();
					String[] lines = resultLines;
					lines[index] = buffer.append(lines[index])
							.append(rankNames[3][0]).toString();
				} else {
					StringBuffer buffer = new StringBuffer();
					String[] lines = resultLines;
					lines[index] = buffer.append(lines[index])
							.append(rankNames[bestRanks[0]][0]).toString();
				}
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = index;
				index = (byte) (slot + 1);
				lines[slot] = buffer.append(lines[slot]).append("-HIGH")
						.toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				lines1[index] = buffer1.append(lines1[index])
						.append("STRAIGHT").toString();
				break;
			}
			case 5: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				lines[index] = buffer.append(lines[index])
						.append(rankNames[bestRanks[0]][0]).toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				byte slot = index;
				index = (byte) (slot + 1);
				lines1[slot] = buffer1.append(lines1[slot]).append("-HIGH")
						.toString();
				StringBuffer buffer2 = new StringBuffer();
				String[] lines2 = resultLines;
				lines2[index] = buffer2.append(lines2[index])
						.append("FLUSH").toString();
				break;
			}
			case 6: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = (byte) (index + 1);
				lines[index] = buffer.append(lines[index])
						.append("FULL HOUSE:").toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				lines1[slot] = buffer1.append(lines1[slot])
						.append(rankNames[bestRanks[0]][1]).toString();
				StringBuffer buffer2 = new StringBuffer();
				String[] lines2 = resultLines;
				index = (byte) (slot + 1);
				lines2[slot] = buffer2.append(lines2[slot]).append(" OVER")
						.toString();
				StringBuffer buffer3 = new StringBuffer();
				String[] lines3 = resultLines;
				lines3[index] = buffer3.append(lines3[index])
						.append(rankNames[bestRanks[3]][1]).toString();
				break;
			}
			case 7: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = (byte) (index + 1);
				lines[index] = buffer.append(lines[index]).append("FOUR OF")
						.toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				index = (byte) (slot + 1);
				lines1[slot] = buffer1.append(lines1[slot])
						.append("A KIND:").toString();
				StringBuffer buffer2 = new StringBuffer();
				String[] lines2 = resultLines;
				lines2[index] = buffer2.append(lines2[index])
						.append(rankNames[bestRanks[0]][1]).toString();
				break;
			}
			case 8: {
				if (bestRanks[0] == 12 && bestRanks[1] == 3) {
					StringBuffer buffer = new StringBuffer();
					String[] lines = resultLines;
					lines[index] = buffer.append(lines[index])
							.append(rankNames[3][0]).toString();
				} else {
					StringBuffer buffer = new StringBuffer();
					String[] lines = resultLines;
					lines[index] = buffer.append(lines[index])
							.append(rankNames[bestRanks[0]][0]).toString();
				}
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = (byte) (index + 1);
				lines[index] = buffer.append(lines[index]).append("-HIGH")
						.toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				index = (byte) (slot + 1);
				lines1[slot] = buffer1.append(lines1[slot])
						.append("STRAIGHT").toString();
				StringBuffer buffer2 = new StringBuffer();
				String[] lines2 = resultLines;
				lines2[index] = buffer2.append(lines2[index])
						.append("FLUSH").toString();
				break;
			}
			case 9: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				byte slot = index;
				index = (byte) (slot + 1);
				lines[slot] = buffer.append(lines[slot]).append("ROYAL")
						.toString();
				StringBuffer buffer1 = new StringBuffer();
				String[] lines1 = resultLines;
				lines1[index] = buffer1.append(lines1[index]).append("FLUSH")
						.toString();
				break;
			}
			default: {
				StringBuffer buffer = new StringBuffer();
				String[] lines = resultLines;
				lines[index] = buffer.append(lines[index]).append("HIGH CARD")
						.toString();
				break;
			}
			}
			StringBuffer buffer = new StringBuffer();
			String[] lines = resultLines;
			lines[index] = buffer.append(lines[index]).append(".").toString();
		} else {
			String[] lines = resultLines;
			byte slot = (byte) (index + 1);
			lines[index] = "ALL OTHER";
			String[] lines1 = resultLines;
			index = (byte) (slot + 1);
			lines1[slot] = "PLAYERS";
			resultLines[index] = "FOLDED.";
		}
		resultLineCount = (byte) (index + 1);
		resultWidth = 0;
		// All five slots are measured, including empty ones, to find the widest line.
		for (byte slot = 0; slot < 5; slot++) {
			int width;
			if ((width = smallFont.measureText(resultLines[slot], 16777216)) > resultWidth) {
				resultWidth = width;
			}
		}
	}

	/**
	 * Shows the numbered options on the user's turn, such as "1.FOLD 2.CALL(<30 formatted>)
	 * 3.RAISE " for options 1, 4 and 6 with currentBet 40 and roundBet 10. The text is rebuilt
	 * only when the options differ from lastBets.
	 */
	private void paintBetDescription() {
		if (hand.actingSeat != activeSeat) {
			return;
		}
		if (!isMyTurn()) {
			return;
		}
		if (showingResult) {
			return;
		}
		if (timerRemaining <= 0) {
			return;
		}
		Player player = hand.players[activeSeat];
		boolean same = true;
		for (byte i = 0; i < 3; i++) {
			byte option;
			if ((option = player.options[i]) != lastBets[i]) {
				same = false;
				break;
			}
		}
		if (same == false) {
			int ignored = 0;
			actionText = "";
			for (byte i = 0; i < 3; i++) {
				byte option;
				// Option code 0 means no option in that slot and adds no text.
				if ((option = player.options[i]) == 0) {
					continue;
				}
				actionText = new StringBuffer().append(actionText).append(
						i + 1).toString();
				actionText = new StringBuffer().append(actionText).append(".")
						.toString();
				switch (option) {
				case 1:
					actionText = new StringBuffer().append(actionText).append(
							"FOLD").toString();
					break;
				case 2:
					actionText = new StringBuffer().append(actionText).append(
							"CHECK/FOLD").toString();
					break;
				case 3:
					actionText = new StringBuffer().append(actionText).append(
							"CHECK").toString();
					break;
				case 4:
					actionText = new StringBuffer().append(actionText).append(
							"CALL").toString();
					actionText = new StringBuffer().append(actionText).append(
							"(").toString();
					actionText = new StringBuffer()
							.append(actionText)
							.append(
									GameMidlet.formatCompact(hand.currentBet
											- player.roundBet)).toString();
					actionText = new StringBuffer().append(actionText).append(
							")").toString();
					break;
				case 5:
					actionText = new StringBuffer().append(actionText).append(
							"BET").toString();
					break;
				case 6:
					actionText = new StringBuffer().append(actionText).append(
							"RAISE").toString();
					break;
				case 7:
					actionText = new StringBuffer().append(actionText).append(
							"ALL-IN").toString();
					break;
				}
				actionText = new StringBuffer().append(actionText).append(" ")
						.toString();
			}
		}
		Rect rect = new Rect();
		rect.x = 15;
		rect.y = 198;
		rect.width = 146;
		rect.height = 10;
		drawTextInRect(actionText, rect, font, 65536, -1);
	}

	/**
	 * Called once per processed tick while showingResult is set. Since stepCounter is reset to 1,
	 * every call moves one step: it reveals cards once stepIndex passes set points and stops the
	 * animation when stepIndex reaches stepTotal.
	 */
	private void advanceAnim() {
		if (!showingResult)
			return;
		if (animMode == -1)
			return;
		if (--stepCounter > 0)
			return;
		switch (animMode) {
		case 1:
			// The three board cards are revealed after steps 1, 3 and 5.
			if (stepIndex > 1) {
				revealedCards[0] = true;
				if (stepIndex > 3) {
					revealedCards[1] = true;
					if (stepIndex > 5) {
						revealedCards[2] = true;
					}
				}
			}
			break;
		case 2:
		case 3:
			// The fourth or fifth card is revealed after step 2.
			if (stepIndex > 2) {
				revealedCards[3 + (animMode - 2)] = true;
			}
			break;
		case 5: {
			byte count = hand.orderCount;
			for (byte i = 0; i < count; i++) {
				byte seat = hand.seatOrder[i];
				byte delta;
				// A seat's first card is revealed 5 steps after its start and the second after 10.
				if ((delta = (byte) (stepIndex - i)) >= 10) {
					revealed[seat][1] = true;
				}
				if (delta >= 5) {
					revealed[seat][0] = true;
				}
			}
			break;
		}
		}
		// The step is done, so the next call goes on.
		stepCounter = 1;
		if (++stepIndex >= stepTotal) {
			stopAnim();
		}
	}

	/**
	 * Ends the animation; after hole dealing every card is marked revealed, covering seats whose
	 * second card never reached delta 10.
	 */
	private void stopAnim() {
		switch (animMode) {
		case 4:
			allInOnly = false;
			break;
		case 5:
			for (byte i = 0; i < 6; i++) {
				revealed[i][0] = true;
				revealed[i][1] = true;
			}
			break;
		}
		showingResult = false;
		stepIndex = -1;
		animMode = -1;
	}

	/**
	 * Starts an animation from step 0; stepTotal sets its length.
	 */
	private void startResult(byte mode) {
		showingResult = true;
		stepCounter = 1;
		stepIndex = 0;
		animMode = mode;
		switch (animMode) {
		case 1:
			stepTotal = 10;
			return;
		case 2:
		case 3:
			stepTotal = 7;
			return;
		case 4:
			computeResult();
			stepTotal = 10;
			return;
		case 5:
			// Hole dealing lasts twice the seats in order plus 5 steps: 4 seats give 13.
			stepTotal = (byte) ((hand.orderCount << 1) + 5);
			break;
		}
	}

	private boolean isMyTurn() {
		return isTurnFor(activeSeat);
	}

	/**
	 * True only when the seat acts in a betting stage (3, 5, 7 or 9) with a new round begun and no
	 * animation; it also marks that seat's hole cards revealed, so painting a turn shows them.
	 */
	private boolean isTurnFor(byte seat) {
		if (hand == null) {
			return false;
		}
		if (hand.actingSeat != seat) {
			return false;
		}
		if (hand.newRound != true) {
			return false;
		}
		if (showingResult) {
			return false;
		}
		if (hand.stage != 3 && hand.stage != 5 && hand.stage != 7
				&& hand.stage != 9) {
			return false;
		}
		revealed[seat][0] = true;
		revealed[seat][1] = true;
		return true;
	}

	/**
	 * Builds a bot name from playerNames plus either the roll itself, when it is below 50, or an
	 * entry of holeHands.
	 */
	private static String randomName() {
		byte index = (byte) Util.nextInt(playerNames.length);
		String first = playerNames[index];
		byte roll;
		String name;
		if ((roll = (byte) Util.nextInt(100)) < 50) {
			name = new StringBuffer().append(first).append(roll).toString();
		} else {
			byte suffix = (byte) Util.nextInt(holeHands.length);
			name = new StringBuffer().append(first).append(
					holeHands[suffix]).toString();
		}
		return name;
	}

	/**
	 * Rotates seats so the seat after activeSeat gets row 0: (5 - activeSeat + seat) % 6.
	 */
	private byte seatOffset(byte seat) {
		return (byte) ((5 - activeSeat + seat) % 6);
	}

	/**
	 * Parses the text, empty as 0, and sets both arrow flags and the entry colour.
	 */
	private void updateRaiseSlider() {
		raiseAmount = raiseSlider.text.length() == 0 ? 0 : Integer.parseInt(raiseSlider.text);
		canIncrease = true;
		canDecrease = true;
		// canIncrease is cleared at or below minRaiseTo, canDecrease at or above maxRaiseTo.
		if (raiseAmount <= hand.minRaiseTo) {
			canIncrease = false;
		}
		if (raiseAmount >= hand.maxRaiseTo) {
			canDecrease = false;
		}
		((Styled) raiseSlider).style.color = -16777216;
		((Styled) raiseSlider).style.borderColor = -16777216;
		// Any amount outside the range turns the text and border to the error colour.
		if (raiseAmount < hand.minRaiseTo || raiseAmount > hand.maxRaiseTo) {
			((Styled) raiseSlider).style.color = -3735552;
			((Styled) raiseSlider).style.borderColor = -3735552;
		}
	}

	// Draws the raise amount entry, its arrows and the prompt
	private void paintRaisePrompt() {
		drawSprite(midlet.titleSprite, 0, 69, 174);
		raiseSlider.paint(super.graphics);
		SoftKeyBar softKeys = SoftKeyBar.getInstance();
		// The confirm and back images are set on every paint while the entry is open; closing the
		// entry restores the others.
		SoftKeyBar.setSoftKeyImage(4, midlet.yesImage);
		SoftKeyBar.setSoftKeyImage(3, midlet.backImage);
		SoftKeyBar.setSoftKeyImage(0, midlet.yesImage);
		SoftKeyBar.setSoftKeyImage(1, midlet.noImage);
		softKeys.paint(super.graphics);
		// The left arrow goes 13 pixels left of the entry and the right arrow 6 pixels past its
		// end, both 4 pixels down.
		int sliderLeft = sliderX;
		sliderLeft -= 9;
		sliderLeft -= 4;
		int arrowY = sliderY + 4;
		if (canIncrease) {
			drawArrow(sliderLeft, arrowY, 0, -15839);
		} else {
			drawArrow(sliderLeft, arrowY, 0, -8167680);
		}
		int rightX = sliderX + sliderWidth;
		rightX += 6;
		if (canDecrease) {
			drawArrow(rightX, arrowY, 1, -15839);
		} else {
			drawArrow(rightX, arrowY, 1, -8167680);
		}
		Rect rect = new Rect();
		rect.x = 15;
		rect.y = 198;
		rect.width = 146;
		rect.height = 10;
		drawTextInRect("Please enter amount (*=All-in)", rect, font,
				65536, -1);
	}

	/**
	 * The hint is drawn at the bottom right unless the raise entry is open.
	 */
	private void paintRaiseHint() {
		if (raiseOpen) {
			return;
		}
		 Styled.drawHint(super.graphics, 170, 205, 3, -1);
	}

	// Handles system events such as timeouts and server errors
	  public final void handleEvent(int type, int arg1, int arg2)
	  {
	    // The base class sees every event first; after that type 219 is ignored.
	    super.handleEvent(type, arg1, arg2);
	    if(type == 219)
	    {
	      return;
	    }
	    
	    // Type 6 only stops audio.
	    if (type == 6)
	    {
	    	GameMidlet.stopAudio();
	    return;
	    }
	    
	    
	    else if (type == 17)
	    {
	    	GameMidlet.stopAudio();
	    	
	      if (arg1 == 1)
	      {
	        handleAction(-10, 0);
	        return;
	      }
	    }
	      
	      else if (type == 18)
		    {
		    	GameMidlet.stopAudio();
		      // Type 18 shows a connection error, and only a fold key leaves it.
		      String text = "Cannot connect to the server. Please try again later.";
		      String withDot = text + " - ";
		      messageBox.setText(withDot);
		      showError = true;
		      errorRedraw = true;
		      GameMidlet.setSoftKeys(4, -1);
		      disconnected = true;
		    }
		  }
}
