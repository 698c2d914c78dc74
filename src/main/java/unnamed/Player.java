/*
 * Holds one player's seat, name, chips, bets, cards, ranks and status flags. The constructor
 * allocates the arrays. reset returns the fields to defaults, with the name "NoName" and -1 for
 * seat and lastAction.
 */
package unnamed;

public final class Player {
    public byte seat;
    public byte[] stackLevels;
    public byte lastAction;
    public String name;
    public byte[] handRanks;
    public String message;
    public byte[] holeCards;
    public String avatarUrl;
    public String tag;
    public int chips;
    public int totalBet;
    public int bet;
    public byte role;
    public boolean active;
    public boolean folded;
    public boolean allIn;

    public Player() {
        holeCards = new byte[5];

        byte i;
        for (i = 0; i < 5; ++i) {
            holeCards[i] = -1;
        }

        stackLevels = new byte[3];
        handRanks = new byte[5];
        message = "";
        avatarUrl = "";
        tag = "";
    }

    public final void reset() {
        name = "NoName";
        seat = -1;
        active = false;
        folded = false;
        allIn = false;
        chips = 0;
        bet = 0;
        role = 0;
        totalBet = 0;
        // reset clears only the first two of the five holeCards and handRanks entries, while the
        // constructor sets all five holeCards to -1.
        holeCards[0] = -1;
        holeCards[1] = -1;
        stackLevels[0] = 0;
        stackLevels[1] = 0;
        stackLevels[2] = 0;
        lastAction = -1;
        handRanks[0] = -1;
        handRanks[1] = -1;
        message = "";
        avatarUrl = "";
        tag = "";
    }
}
