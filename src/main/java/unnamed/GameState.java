/*
 * Holds the shared state of one hand of a card game with six seats: betting values, five pots with
 * their texts and winners, the board, hit flags and the deal order. The constructor allocates each
 * array once, and reset writes defaults into those same arrays in place, so references held to
 * them stay valid across resets.
 */
package unnamed;

public final class GameState implements Resettable {
	public boolean waitingForAction, handOver, cardsShown,
		blindsRaised;
	public byte round;
	public int raiseStep;

	public byte activeSeat;
	public int currentBet, minRaise, maxRaise;
	public byte sidePotCount;

	public int[] pots = new int[5];
	public String[] potTexts = new String[5];
	/**
	 * winners and winnerCounts are indexed by pot like pots and potTexts, and reset zeroes all
	 * four together.
	 */
	public byte[][] winners = new byte[5][6];
	public byte[] winnerCounts = new byte[5];

	public byte playerCount;
	public PlayerProfile[] players = new PlayerProfile[6];
	public byte dealer;
	public int bigBlind;
	public int smallBlind;

	public byte[] board;
	public boolean[][] boardHits;
	public boolean[][] holeHits;
	public byte dealtCount;
	public byte[] dealOrder;

	public boolean betsCollected;

	public GameState() {
		for (byte i = 0; i < 6; i++) {
			players[i] = new PlayerProfile();
		}

		for (byte i = 0; i < 5; i++) {
			potTexts[i] = "";
		}
		board = new byte[5];
		for (byte i = 0; i < 5; i++) {
			board[i] = -1;
		}

		// boardHits is indexed by slot (6) and then row (5), the transpose of winners.
		boardHits = new boolean[6][5];
		holeHits = new boolean[6][2];
		dealOrder = new byte[6];

		// reset must come last, as it touches every array and calls reset on each of the six
		// players built above.
		reset();
	}

	public final void reset() {
		waitingForAction = false;
		handOver = false;
		cardsShown = false;
		blindsRaised = false;
		round = 0;
		raiseStep = -1;
		activeSeat = -1;
		currentBet = -1;
		minRaise = -1;
		maxRaise = -1;
		sidePotCount = 0;
		playerCount = 0;
		dealer = -1;
		bigBlind = -1;
		smallBlind = -1;
		dealtCount = -1;
		betsCollected = false;

		// -1 marks an unset index or key throughout. dealOrder goes back to the identity 0..5, and
		// board entries to -1 meaning empty.
		for (byte i = 0; i < 5; i++) {
			pots[i] = 0;
			potTexts[i] = "";
			for (byte j = 0; j < 6; j++) {
				winners[i][j] = 0;
			}
			winnerCounts[i] = 0;
		}
		for (byte i = 0; i < 6; i++) {
			players[i].reset();
			for (byte j = 0; j < 5; j++) {
				boardHits[i][j] = false;
			}
			holeHits[i][0] = false;
			holeHits[i][1] = false;
			dealOrder[i] = i;
		}
		for (byte i = 0; i < 5; i++) {
			board[i] = -1;
		}
	}

}
