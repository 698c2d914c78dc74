/*
 * Holds the table state for one hand: six Player objects, five-entry seat arrays for chips, names,
 * states and rank rows, and the blind, dealer, pot and bet values. The constructor allocates every
 * array and then calls reset. reset clears the arrays in place, so the same object can be reused
 * for the next hand.
 */
package unnamed;

public final class Hand {
    public byte smallBlindSeat;
    public int bigBlindSeat;
    public int actingSeat;
    public int pot;
    public byte street;
    public boolean dealt;
    public boolean showdown;
    public boolean handOver;
    public byte round;
    public int dealerSeat;
    public int[] seatChips;
    public String[] seatNames;
    public byte[][] rankGrid;
    public byte[] seatStates;
    public byte phase;
    public Player[] players;
    public byte lastBet;
    public int currentBet;
    public byte[] slotOrder;
    public boolean[][] contributed;
    public boolean[][] called;
    public byte minRaise;
    public byte[] seatOrder;
    public boolean tournamentMode;

    public Hand() {
        players = new Player[6];

        byte i;
        for (i = 0; i < 6; ++i) {
            players[i] = new Player();
        }

        seatChips = new int[5];
        seatNames = new String[5];

        for (i = 0; i < 5; ++i) {
            seatNames[i] = "";
        }

        rankGrid = new byte[5][6];
        seatStates = new byte[5];
        slotOrder = new byte[5];

        for (i = 0; i < 5; ++i) {
            slotOrder[i] = -1;
        }

        // contributed is indexed by player and then by seat entry (6 by 5). called holds two flags
        // for each player.
        contributed = new boolean[6][5];
        called = new boolean[6][2];
        seatOrder = new byte[6];
        reset();
    }

    public final void reset() {
        dealt = false;
        showdown = false;
        handOver = false;
        round = 0;
        dealerSeat = -1;
        smallBlindSeat = -1;
        bigBlindSeat = -1;
        actingSeat = -1;
        // -1 marks these seats and amounts as unset until a hand assigns them.
        pot = -1;
        street = 0;
        phase = 0;
        lastBet = -1;
        currentBet = -1;
        minRaise = -1;
        tournamentMode = false;

        byte i;
        byte j;
        for (i = 0; i < 5; ++i) {
            seatChips[i] = 0;
            seatNames[i] = "";

            for (j = 0; j < 6; ++j) {
                rankGrid[i][j] = 0;
            }

            seatStates[i] = 0;
        }

        for (i = 0; i < 6; ++i) {
            players[i].reset();

            for (j = 0; j < 5; ++j) {
                contributed[i][j] = false;
            }

            called[i][0] = false;
            called[i][1] = false;
            // seatOrder goes back to the identity order, 0 through 5.
            seatOrder[i] = i;
        }

        // Every slotOrder entry returns to -1, the same value the constructor gives it.
        for (i = 0; i < 5; ++i) {
            slotOrder[i] = -1;
        }

    }
}
