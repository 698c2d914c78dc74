/*
 * Mutable per-seat player record with name, chips, bet, cards, options, last action and text for
 * chips, bet and winnings, cleared in place by reset.
 */
package unnamed;

public final class PlayerProfile implements ChipTable {

    /**
     * The constructor fills every slot with -1 but leaves handCards at 0.
     */
    public PlayerProfile() {
        // Hole card slots use -1 for no card.
        holeCards = new byte[5];
        for (byte i = 0; i < 5; i++)
            holeCards[i] = -1;

        options = new byte[3];
        handCards = new byte[5];
        chipsText = "";
        betText = "";
        winningsText = "";
    }

    /**
     * Only holeCards and handCards 0..1 are cleared, so higher entries keep their values.
     */
    public final void reset() {
        name = "NoName";
        // kind and lastAction use -1 as their empty value, like the card slots.
        kind = -1;
        seated = false;
        inHand = false;
        winner = false;
        chips = 0;
        bet = 0;
        handRank = 0;
        winnings = 0;
        holeCards[0] = -1;
        holeCards[1] = -1;
        // The three-byte options array is kept, and only its contents are zeroed.
        options[0] = 0;
        options[1] = 0;
        options[2] = 0;
        lastAction = -1;
        handCards[0] = -1;
        handCards[1] = -1;
        chipsText = "";
        betText = "";
        winningsText = "";
    }

    public String name;
    public boolean seated;
    public boolean inHand;
    public boolean winner;
    public int chips;
    public int bet;
    public byte handRank;
    public int winnings;
    public byte holeCards[];
    public byte options[];
    public byte lastAction;
    public byte handCards[];
    public String chipsText;
    public String betText;
    public String winningsText;
    public byte kind;
}
