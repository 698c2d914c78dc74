package unnamed;

/**
 * One seat of the SeatTable: the player sitting there, the chips, the bets and cards of the hand.
 * It also works out the seat's best poker hand and, for the computer players, the next move.
 */
public final class Slot
{

    public Slot (final SeatTable table, final byte seat)
    {
        this.table = table;
        this.seat = seat;
    }


    /**
     * Seats a player with a stack. kind 0 is the local player and 2 a computer player. The player
     * joins at the next hand.
     */
    public final void sit (final String name, final byte kind, final int stack)
    {
        this.name = name;
        this.kind = kind;
        this.stack = stack;
        occupied = true;
        resetHand ();
        // resetHand lets the seat play; a seat taken during a hand waits for the next one.
        inHand = false;
    }


    /** Clears the seat's bets, cards and hand for a new hand. */
    public final void resetHand ()
    {
        inHand = true;
        wonPot = false;
        roundBet = 0;
        pendingMove = 0;
        topPotLevel = 0;
        cardsDealt = 0;
        cardsToDeal = 2;
        winnings = 0;
        holeCards[0] = -1;
        holeCards[1] = -1;
        handRank = 0;
        for (byte k = 0; k < 5; ++k) {
            kickers[k] = -1;
        }
        for (byte c = 0; c < 7; ++c) {
            cards[c] = false;
        }
    }


    /** Adds amount to the stack; a negative amount takes chips away. */
    public final void adjustStack (final int amount)
    {
        stack += amount;
    }


    /** Adds amount to the bet of this betting round. */
    public final void addBet (final int amount)
    {
        roundBet += amount;
    }


    /** Takes the next hole card. */
    public final void addCard (final byte card)
    {
        holeCards[cardsDealt++] = card;
    }


    /**
     * Ends a step of the table for this seat: the move made since the previous step becomes the
     * one shown, so each move is shown once. With clearBet the round bet goes back to zero.
     */
    public final void clearRound (final boolean clearBet)
    {
        action = pendingMove;
        pendingMove = 0;
        if (clearBet) {
            roundBet = 0;
        }
    }


    /**
     * Copies the seat into the player record the table screen draws. The moves offered (1 fold,
     * 3 check, 4 call, 5 bet, 6 raise, 7 all-in) are set only while the table waits for this seat.
     */
    public final void clearRound (final PlayerProfile player)
    {
        player.name = name;
        player.kind = kind;
        player.seated = occupied;
        player.inHand = occupied && inHand;
        player.winner = wonPot;
        player.chips = stack;
        player.bet = roundBet;
        player.winnings = winnings;
        player.lastAction = action;
        player.holeCards[0] = holeCards[0];
        player.holeCards[1] = holeCards[1];
        player.handRank = handRank;
        for (byte k = 0; k < 5; ++k) {
            player.handCards[k] = kickers[k];
        }
        for (byte k = 0; k < 3; ++k) {
            player.options[k] = 0;
        }
        if (table.waiting && table.current == seat && occupied && inHand) {
            final int toCall = table.currentBet - roundBet;
            player.options[0] = 1;
            if (toCall <= 0) {
                player.options[1] = 3;
            } else if (stack > toCall) {
                player.options[1] = 4;
            } else {
                player.options[1] = 7;
            }
            if (stack > toCall) {
                // A raise that would take the whole stack is offered as all-in.
                if (stack > toCall + table.minRaise) {
                    player.options[2] = table.currentBet == 0 ? (byte) 5 : (byte) 6;
                } else {
                    player.options[2] = 7;
                }
            }
        }
    }


    /** Works out the seat's hand before two hands are compared. */
    public final void evaluateHand ()
    {
        findBestHand ();
    }


    /**
     * Works out the best five of the hole cards and the board dealt so far. handRank is 0 high
     * card, 1 pair, 2 two pair, 3 three of a kind, 4 straight, 5 flush, 6 full house, 7 four of a
     * kind, 8 straight flush, 9 royal flush. kickers holds the five ranks (0 deuce .. 12 ace) with
     * the largest group first and higher ranks first, so a full house is T T T P P and two pair
     * H H L L K; a five-high straight lists its ace first (12 3 2 1 0). cards marks the cards used:
     * 0 and 1 the hole cards, 2 to 6 the board.
     */
    public final void findBestHand ()
    {
        handRank = 0;
        for (byte k = 0; k < 5; ++k) {
            kickers[k] = -1;
        }
        for (byte c = 0; c < 7; ++c) {
            cards[c] = false;
        }
        if (cardsDealt < 2) {
            return;
        }
        final History board = table.boardCards;
        hand[0] = holeCards[0];
        hand[1] = holeCards[1];
        for (byte i = 0; i < board.size; ++i) {
            hand[i + 2] = board.valueAt (i);
        }
        final int n = 2 + board.size;
        final int m = n < 5 ? n : 5;
        boolean found = false;
        // every choice of m of the n cards
        for (int mask = 0; mask < (1 << n); ++mask) {
            int used = 0;
            for (int c = 0; c < n; ++c) {
                if ((mask & (1 << c)) != 0) {
                    ++used;
                }
            }
            if (used != m) {
                continue;
            }
            final byte rank = rate (mask, n);
            if (! found || Slot.compare (rank, trial, handRank, kickers) > 0) {
                found = true;
                handRank = rank;
                for (byte k = 0; k < 5; ++k) {
                    kickers[k] = trial[k];
                }
                for (int c = 0; c < 7; ++c) {
                    cards[c] = (mask & (1 << c)) != 0;
                }
            }
        }
    }


    /** Rates the cards of hand picked by mask, leaving their ranks in trial. */
    private byte rate (final int mask, final int n)
    {
        for (byte r = 0; r < 13; ++r) {
            counts[r] = 0;
        }
        int size = 0;
        int suit = -1;
        boolean flush = true;
        for (int c = 0; c < n; ++c) {
            if ((mask & (1 << c)) != 0) {
                ++counts[Deck.rankOf (hand[c])];
                ++size;
                final int s = Deck.suitOf (hand[c]);
                if (suit != -1 && s != suit) {
                    flush = false;
                }
                suit = s;
            }
        }
        // groups of four, then three, two and one, higher ranks first within each
        int k = 0;
        int pairs = 0;
        int trips = 0;
        int quads = 0;
        for (int g = 4; g > 0; --g) {
            for (int r = 12; r >= 0; --r) {
                if (counts[r] == g) {
                    if (g == 4) {
                        ++quads;
                    } else if (g == 3) {
                        ++trips;
                    } else if (g == 2) {
                        ++pairs;
                    }
                    for (int j = 0; j < g; ++j) {
                        trial[k++] = (byte) r;
                    }
                }
            }
        }
        while (k < 5) {
            trial[k++] = -1;
        }
        flush = flush && size == 5;
        boolean straight = false;
        if (size == 5 && pairs + trips + quads == 0) {
            straight = trial[0] - trial[4] == 4 || (trial[0] == 12 && trial[1] == 3);
        }
        if (straight && flush) {
            return trial[0] == 12 && trial[1] == 11 ? (byte) 9 : (byte) 8;
        }
        if (quads > 0) {
            return 7;
        }
        if (trips > 0 && pairs > 0) {
            return 6;
        }
        if (flush) {
            return 5;
        }
        if (straight) {
            return 4;
        }
        if (trips > 0) {
            return 3;
        }
        if (pairs > 1) {
            return 2;
        }
        return pairs > 0 ? (byte) 1 : (byte) 0;
    }


    /** Compares two hands by rank and then by kickers: above 0 when the first is better. */
    private static int compare (final byte rankA, final byte[] a, final byte rankB, final byte[] b)
    {
        if (rankA != rankB) {
            return rankA - rankB;
        }
        for (int k = 0; k < 5; ++k) {
            final int cmp = Slot.value (rankA, a, k) - Slot.value (rankB, b, k);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }


    /** The worth of kicker k; the ace a five-high straight lists first counts below its deuce. */
    private static int value (final byte rank, final byte[] ranks, final int k)
    {
        if (k == 0 && (rank == 4 || rank == 8) && ranks[0] == 12 && ranks[1] == 3) {
            return -1;
        }
        return ranks[k];
    }


    /** The worth of this seat's kicker k when two hands of the same rank are compared. */
    public final int kickerValue (final int k)
    {
        return Slot.value (handRank, kickers, k);
    }


    /**
     * Picks the computer player's move as an amount for SeatTable.act: -1 fold, 0 check, the
     * amount to call, a bet or raise of one to three minimum raises, or the whole stack. It
     * follows the strength of the hand with some chance, plays looser against a local player
     * who keeps raising before the flop (bonus), and stops raising once the blind and the
     * starting seat have acted four times in the round (count).
     */
    public final int chooseAction ()
    {
        final int toCall = table.currentBet - roundBet;
        int strength;
        if (table.boardCards.size == 0) {
            // before the flop only the hole cards count
            final int a = Deck.rankOf (holeCards[0]);
            final int b = Deck.rankOf (holeCards[1]);
            final int high = a > b ? a : b;
            final int low = a > b ? b : a;
            if (high == low) {
                strength = 60 + 3 * high;
            } else {
                strength = 4 * high + 2 * low;
                if (Deck.suitOf (holeCards[0]) == Deck.suitOf (holeCards[1])) {
                    strength += 6;
                }
                if (high - low == 1) {
                    strength += 4;
                }
            }
        } else {
            findBestHand ();
            strength = 20 + 18 * handRank + kickers[0];
        }
        strength += Deck.randomInt (21) - 10;
        if (table.bonus > 0) {
            strength += table.bonus < 10 ? table.bonus : 10;
        }

        if (strength >= 75 && table.count < 4 && stack > toCall) {
            final int amount = toCall + table.minRaise * (1 + Deck.randomInt (3));
            return amount < stack ? amount : stack;
        }
        if (toCall <= 0) {
            // nothing to call: check, and now and then bet a fair hand
            if (strength >= 55 && stack > table.minRaise && Deck.randomInt (3) == 0) {
                return table.minRaise;
            }
            return 0;
        }
        // call a fair hand, or a weaker one when the call is cheap
        if (strength >= 45 || (strength >= 35 && toCall * 20 <= stack)) {
            return toCall < stack ? toCall : stack;
        }
        return -1;
    }


    /** the table the seat belongs to. */
    private final SeatTable table;
    /** the seat number, 0 to 5. */
    public final byte seat;
    /** whether a player sits here. */
    public boolean occupied;
    /** whether the player is in the hand (has not folded). */
    public boolean inHand;
    /** whether the player won a pot of this hand. */
    public boolean wonPot;
    /** the chips in front of the player. */
    public int stack;
    /** the player's name. */
    public String name = "";
    /** 0 the local player, 2 a computer player. */
    public byte kind;
    /** the chips bet in this betting round. */
    public int roundBet;
    /** the move made since the last step: 1 fold, 3 check, 4 call, 5 bet, 6 raise, 7 all-in, 8 blind. */
    public byte pendingMove;
    /** the move shown for this step. */
    private byte action;
    /** the highest pot level the player shares in. */
    public byte topPotLevel;
    /** hole cards dealt so far. */
    public byte cardsDealt;
    /** hole cards to deal. */
    public byte cardsToDeal;
    /** the chips won in this hand. */
    public int winnings;
    /** the rank of the best hand, 0 high card .. 9 royal flush. */
    public byte handRank;
    /** the ranks of the five cards of the best hand. */
    public byte[] kickers = new byte[5];
    /** the cards used in the best hand: 0-1 hole cards, 2-6 board. */
    public boolean[] cards = new boolean[7];
    /** the two hole cards, -1 when not dealt. */
    public byte[] holeCards = {-1, -1};

    /** the seven cards to rate: hole cards, then the board. */
    private final byte[] hand = new byte[7];
    /** the ranks of the cards being rated. */
    private final byte[] trial = new byte[5];
    /** cards per rank of the cards being rated. */
    private final int[] counts = new int[13];
}
