package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Texas Hold'em table: runs the deal, the betting rounds and the pots of a hand.
 */
public final class SeatTable
{

    public SeatTable ()
    {
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            slots[i] = new Slot (this, i);
        }
        retired = new boolean[SeatTable.MAX_SEATS];
        deck = new Deck ();
        boardCards = new History ();
    }


    /** Prepares the table for a new game. */
    public final void reset ()
    {
        handCount = 0;
        phase = 0;
        advanced = false;
        target = -1;
        needSwitch = false;
        bonus = 0;
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            retired[i] = false;
        }
        waiting = false;
        holdShowdown = false;
        start = 0;
        smallBlindSeat = 1;
        bigBlindSeat = 2;
        setBlinds (5, 10);
        level = 1;
        for (byte i = 0; i < 5; ++i) {
            potSums[i] = 0;
            winnerCounts[i] = 0;
        }
    }


    /**
     * Advances the hand by one phase and returns true if something ran. It returns false while
     * waiting for a player's move, once holdShowdown is set, in an unknown phase, or when fewer than
     * two seats are occupied. Phases: 0 start, 1 new hand, 2 hole cards, 3/5/7/9 betting, 4/6/8
     * board cards, 10 showdown, 11 assign pots, 12 pay.
     */
    public final boolean advance ()
    {
        if (! waiting && ! holdShowdown) {
            switch (phase) {

                case 0:
                    // pick the first big blind
                    pickStart ();
                    // begin one hand
                    phase = 1;
                    break;

                case 1:
                    if (! beginRound ()) {
                        // not enough players
                        return false;
                    }
                    break;

                case 2:
                    // deal the hole cards
                    while (dealHoleCard ()) ;
                    break;

                case 3:
                case 5:
                case 7:
                case 9:
                    // wait until every player has matched the bet
                    if (roundClosed ()) {
                        // The round is closed, so bets move into the pots before the phase
                        // changes. A lone remaining player then jumps to phase 11 with the pots
                        // already filled.
                        collectBets ();
                        if (countActive (true) == 1) {
                            phase = 11;
                            break;
                        }
                        if (phase == 9) {
                            phase = 10;
                            break;
                        }
                        phase++;
                        break;
                    }
                    // The current player still has to act; act clears this flag.
                    waiting = true;
                    break;

                case 4:
                case 6:
                case 8:
                    // Round bets are cleared only here, after collectBets has read them in
                    // the previous step, so the next street starts from zero.
                    clearSlotCounters ();
                    advancePhase ();
                    break;

                case 10:
                    needSwitch = true;
                    phase = 11;
                    break;

                case 11:
                    finishRound ();
                    phase = 12;
                    break;

                case 12:
                    // Shares are paid before retireFinished runs, so a player left with no chips
                    // who wins a pot keeps the seat.
                    applyShares ();
                    phase = 1;
                    // forget players that have no money
                    retireFinished ();
                    break;

                default:
                    return false;
            }
            refreshSlots ();
            return true;
        }
        return false;
    }

    /** resets the played bets */
    private void clearSlotCounters ()
    {
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            slots[i].roundBet = 0;
        }
    }


    /**
     * Counts the seats from the starting seat to the given player.
     * @return the distance, or -1 if the player is not reached.
     */
    public final byte distanceTo (final byte player, final boolean forward)
    {
        // The loop is bounded by MAX_SEATS + 1 moves, so an unreachable player ends it with -1
        // instead of cycling. Forward counts only seats with chips.
        byte seat = start;
        byte i = -1;
        do {
            if (forward) {
                seat = nextEligible (seat);
            } else {
                seat = nextActive (seat);
            }
            ++i;
        } while (seat != player && i <= SeatTable.MAX_SEATS);
        return i > SeatTable.MAX_SEATS ? -1 : i;
    }


    /**
     * Moves the blinds for a new hand; with fewer than two occupied seats nothing changes. It
     * reads retired, which still holds the players removed at the end of the previous hand;
     * beginRound clears it only after this call.
     */
    private void moveBlinds ()
    {
        final byte n = countActive (false );
        if (n < 2) {
            return;
        }
        // scan for next big blind
        final byte lastBB = bigBlindSeat;
        // The big blind moves to the next seat with chips. After pickStart this is the seat after
        // the random one.
        bigBlindSeat = nextEligible (bigBlindSeat);

        if (n == 2) {
            // small blind is the player after the big blind
            smallBlindSeat = nextEligible (bigBlindSeat);

            // starting player is the small blind
            start = smallBlindSeat;
        } else {
            // scan for next small blind
            if (! retired[lastBB]) {
                // The walk stops on the seat whose next seat with chips is the big blind, so the
                // small blind is the eligible seat just before it.
                byte p = bigBlindSeat;
                byte l = p;
                do {
                    p = l;
                } while ((l = nextEligible (l)) != bigBlindSeat);
                // next small blind is the previous of the big blind
                smallBlindSeat = p;
            } else {
                // big blind quit, no small blind this hand
                smallBlindSeat = -1;
            }
            // starting player is the one before the big blind or small blind
            byte p = bigBlindSeat;
            // Stops before the small blind, or before the big blind when there is none, since
            // smallBlindSeat is then -1 and never matches.
            byte l = p;
            do {
                p = l;
            } while ((l = nextEligible (l)) != bigBlindSeat && l != smallBlindSeat);
            start = p;
        }
    }


    private void pickStart ()
    {
        // Any seat may come out, occupied or not. moveBlinds moves the big blind on to a seat
        // with chips before the first hand.
        bigBlindSeat = (byte) Deck.randomInt (SeatTable.MAX_SEATS);
    }


    private void setSlotWeight (final byte player, final byte weight)
    {
        slots[player].pendingMove = weight;
    }


    /**
     * Starts a hand and posts the blinds. Returns false with fewer than two occupied seats and
     * leaves phase at 1.
     */
    private boolean beginRound ()
    {
        byte n;
        if ((n = countActive (false )) < 2) {
            return false;// do nothing
        }
        // reset player slots statuses
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            if (isActive(i)) {
                slots[i].resetHand ();
            }
        }
        moveBlinds ();
        deck.shuffle ();

        blindsRaised = false;
        // handCount starts at 0, so the level is bumped before the very first hand too.
        if (handCount % handsPerLevel == 0) {
            bumpLevel ();
        }
        ++handCount;

        needSwitch = false;
        advanced = false;
        lastAlloc = currentBet = 0;
        level = 0;
        for (byte i = 0; i < 5; ++i) {
            potSums[i] = 0;
        }
        boardCards.clear();
        // Before each blind, minRaise is set to the amount that blind adds, so allocate accepts
        // it as a full bet or raise. With blinds 5/10, the small blind adds 5 against minRaise 5
        // and currentBet becomes 5. The big blind then adds 5 against minRaise 5 and currentBet
        // becomes 10.
        final int max = currentMax();
        final int min = currentMin ();
        // enter compulsory bets (blinds)
        if (smallBlindSeat != -1) {
            // small blind is lower
            minRaise = min;
            int stack;
            if ((stack = slots[smallBlindSeat].stack) < min) {
                // not enough chips, goes all-in
                allocate (smallBlindSeat, stack);
            } else {
                allocate (smallBlindSeat, min);
                // Weight 8 marks a posted blind and overwrites the bet status allocate just
                // stored. An all-in blind keeps status 7.
                setSlotWeight (smallBlindSeat, (byte) 8);
            }
        }
        minRaise = max - min;
        int stack;
        if ((stack = slots[bigBlindSeat].stack) < max) {
            // not enough chips, goes all-in
            allocate (bigBlindSeat, stack);
        } else {
            allocate (bigBlindSeat, max);
            setSlotWeight (bigBlindSeat, (byte) 8);
        }
        // reset play stats
        lastRaiser = firstRaiser = -1;
        // Posting the blinds touched these counters as if they were raises, so they are cleared
        // afterwards.
        streak = count = 0;
        betsCollected = false;
        // The minimum raise for the first preflop action is one big blind.
        minRaise = max;
        // Sets needSwitch when at most one player can still bet, so the hand is dealt out without
        // betting.
        checkContention (true);

        // advance to first player
        current = nextActive (start);

        // reset active players statuses
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            // Cleared only after moveBlinds has read the previous hand's removals.
            retired[i] = false;
            slots[i].wonPot = false;
        }

        phase = 2;
        return true;
    }


    private boolean isActive (final byte i)
    {
        // Also rejects -1, which the seat searches return when nobody qualifies.
        return i < SeatTable.MAX_SEATS && i >= 0 && slots[i] != null && slots[i].occupied;
    }


    /**
     * Counts the seated players.
     * @param inHandOnly to count only players that can still act.
     * @return the number of players found.
     */
    public final byte countActive (final boolean inHandOnly)
    {
        byte activePlayers = (byte) 0;
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            if (isActive(i)) {
                // With inHandOnly false, every occupied seat is counted, folded or not.
                if (! inHandOnly || slots[i].inHand) {
                    ++activePlayers;
                }
            }
        }
        return activePlayers;
    }


    /**
     * Selects the next player that can act (not folded)
     */
    private byte nextActive (byte seat)
    {
        // Looks from the seat after the given one, wrapping at MAX_SEATS. Returns the given seat
        // when no other seat can act.
        byte i;
        boolean check = false;
        i = seat;
        do {
            ++i;
            if (i >= SeatTable.MAX_SEATS) {
                i = (byte) 0;
            }

            if (isActive(i)) {
                if (slots[i].inHand) {
                    check = true;
                }
            }
        } while (i != seat && ! check);
        if (i == seat && countActive (true) > 1) {
            needSwitch = true;
        }
        return i;
    }


    /**
     * Selects the next player with positive amount of chips.
     */
    public final byte nextEligible (byte seat)
    {
        // Skips all-in players. Gives up after MAX_SEATS + 1 steps and returns -1 when no seat
        // with chips can act.
        byte i = (byte) 0;
        do {
            seat = nextActive (seat);
            ++i;
        } while (slots[seat].stack <= 0 && i <= SeatTable.MAX_SEATS);
        if (i > SeatTable.MAX_SEATS) {
            return (byte) -1;
        }
        return seat;
    }


    private void retireFinished ()
    {
        // Frees the seats of players with no chips and records them in retired. moveBlinds
        // reads that to drop the next small blind.
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            if (isActive(i)) {
                if (slots[i].stack <= 0) {
                    // player quit
                    retired[i] = true;
                    slots[i].occupied = false;
                    slots[i].inHand = false;
                    slots[i].wonPot = false;
                    slots[i].roundBet = 0;
                }
            }
        }
    }


    // Selects the previous seat that can still bet.
    private boolean selectSlot (final byte seat)
    {
        // Walks backwards from the seat, wrapping from 0 to 5, to the nearest seat that can act
        // and has chips. That seat becomes target, the last to act this round. Returns false when
        // none is found within MAX_SEATS steps.
        boolean selected = false;
        Slot q; // shortcut for slot
        target = seat;
        byte i = 0;
        do {
            --target;
            if (target < 0) {
                target = (byte) 5;
            }
            ++i;
            q = slots[target];
        } while ((! isActive(target) || ! q.inHand || (q.stack <= 0)) && i < SeatTable.MAX_SEATS);
        if (i >= SeatTable.MAX_SEATS) { // no more players or out of money
            return selected;
        } else {
            selected = true;
        }
        return selected;
    }


    /**
     * Returns true as soon as two seats that have not folded still have chips. Otherwise
     * needSwitch is set when the rest of the hand must be dealt without betting. Preflop, that is
     * when nobody has chips left, when the one player with chips is the big blind, or the small
     * blind with nothing to match.
     * After the flop, it is when at least two players are still in the hand.
     */
    private boolean checkContention (final boolean preflop)
    {
        // Cleared first so the flag reflects only this call; callers read it right after.
        needSwitch = false;
        // selects players that can have chips
        byte num = 0;
        byte candidate = -1;
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            if (isActive(i)) {
                Slot pl = slots[i];
                if (pl.inHand) {
                    ++num;
                    if (pl.stack > 0) {
                        if (candidate == -1) {
                            candidate = i;
                        } else {
                            return true; // at least two players can still bet
                        }
                    }
                }
            }
        }
        if (preflop) {
            if (candidate == bigBlindSeat || candidate == -1) {
                needSwitch = true; // auto-check due no others left
            } else if (candidate == smallBlindSeat && currentBet <= 0) {
                needSwitch = true; // auto-check due no others left
            }
        } else if (num >= 2) {
            needSwitch = true; // auto-check due no others left
        }
        return false;
    }


    private boolean roundClosed ()
    {
        // current is -1 when nextEligible found no seat with chips, so the round is over.
        if (current == -1) {
            if (countActive (true) > 1) {
                 needSwitch = true; // auto-check: last was all-in
            }
            return true;
        }
        Slot c = slots[current];
        final int curBet = c.roundBet;
        final int stack = c.stack;
        // The player still owes chips and can pay, so the round stays open.
        if (c.inHand && curBet < currentBet && stack > 0) {
            return false;
        }
        if (! checkContention (false)) {
            return true;
        }
        // automatic round (all-in)
        if (needSwitch) {
            return true;
        }
        // The last seat to act (target) has not acted yet.
        if (! advanced) {
            return false; // did not act yet
        }
        if (curBet == currentBet) {
            if (phase == 10) {
                // automatic round (all-in)
                needSwitch = true;
            }
            return true;
        }
        return false; // raised, now call
    }


    /**
     * The amount to call plus the minimum raise, capped at the stack, or -1 for an empty seat.
     * With currentBet 10, roundBet 5 and minRaise 10, the result is 15.
     */
    public final int allocatable (final byte slot)
    {
        if (! isActive(slot)) {
            return -1;
        }
        Slot pl = slots[slot];
        final int min = currentBet - pl.roundBet;
        // bet amount = min to call plus minimum raise, or ALLIN
        final int bet = minRaise + min;
        int actual;
        if ((actual = pl.stack) < bet) {
            return actual;
        }
        return bet;
    }


    private int getSlotMax (final byte player)
    {
        return isActive(player) ? slots[player].stack : -1;
    }


    /**
     * Applies the current player's move. On a rejected amount nothing changes and waiting stays
     * set, so the same player must try again.
     */
    public final boolean act (final int amount)
    {
        if (allocate(current, amount)) {
            if (current == target) {
                advanced = true;
            }
            // All-in players are skipped. current may become -1, which roundClosed treats as a
            // closed round.
            current = nextEligible (current);
            betsCollected = false;
            waiting = false;
            return true;
        }
        return false;
    }


    /**
     * amount is what the player adds now. Negative folds, the whole stack is all-in, and exactly
     * the amount to call checks or calls. Anything else must raise by at least minRaise or is
     * rejected. All-in is tested before call, so an all-in equal to the call gets status 7.
     * Statuses are 1 fold, 3 check, 4 call, 5 bet, 6 raise and 7 all-in.
     */
    private boolean allocate(final byte player, final int amount)
    {
        if (! isActive(player)) {
            return false;
        }
        Slot c = slots[player];
        final int stack = c.stack;
        if (amount > stack) {
            return false;
        }
        final int curBet = c.roundBet;
        final int min = currentBet - curBet;
        final int added = amount - min;
        final byte hsize = boardCards.size;
        // bonus follows only seat 0's preflop play: +2 for a raise, -1 for a fold.
        if (c.seat == 0) {
            if (added > 0 && hsize == 0) { // on preflop
                bonus += 2;
            } else if (amount < 0 && hsize == 0) {
                --bonus;
            }
        }
        if ((hsize == 0 && player == bigBlindSeat) || player == start) {
            ++count;
        }
        if (added > 0) {
            // remember first and last player to raise
            if (firstRaiser == -1) {
                firstRaiser = player;
            }
            lastRaiser = player;
            streak = 0;
        } else if (added == 0 || amount == stack) {
            // count players doing the same that the last: Check or Call
            ++streak;
        }
        // adjust slot status
        byte status = 0;
        if (amount < 0) {// fold
            c.inHand = false;
            status = 1;

        } else if (amount == stack) {
            // all-in
            if (added > 0) {
                // lastAlloc is the most an opponent has matched; collectBets refunds bets
                // above it.
                lastAlloc = currentBet;
                currentBet += added;
            } else if (amount + curBet > lastAlloc) {
                // A short all-in sets the matched amount to its own total, so the larger bet above
                // it is returned later.
                lastAlloc = amount + curBet;
            }
            // An all-in raise under the minimum is accepted but never lowers the minimum raise.
            if (added > minRaise) {
                minRaise = added;
            }
            status = 7;

        } else if (amount == min) {
            // check or call
            lastAlloc = currentBet;
            // checked on 0 bets
            status = amount == 0 ? (byte) 3 : (byte) 4;

        } else if (added < minRaise) {
            // raise below the minimum raise
            return false;

        } else {// bet or raise
            status = (currentBet == 0) ? (byte) 5 : (byte) 6;
            lastAlloc = currentBet;
            // adjust currently required amount
            currentBet += added;
            // the raise is the new minimum raise
            minRaise = added;
        }
        setSlotWeight (player, status);
        // A fold passes a negative amount, so stack and bet change only for positive amounts.
        if (amount > 0) {
            // dumps allocation from player
            c.adjustStack (-amount);
            // add allocation amount to round counter
            c.addBet (amount);
        }
        return true;
    }

    /**
     * Deals one hole card per call and moves to the next seat. Returns false once the current seat
     * has its full hand. Betting then opens on the seat after the big blind, with target set to
     * the seat before it.
     */
    private boolean dealHoleCard ()
    {
        Slot c = slots[current];
        if (c.cardsDealt < c.cardsToDeal) {
            // deal a card
            c.addCard (deck.nextCard ());
            // advance to another player
            current = nextActive (current);
            return true;
        } else {
            current = nextEligible (bigBlindSeat);
            selectSlot (current);
            phase = 3;
            // With no contest left, the pots are filled at once and phase 4 deals the board
            // without waiting.
            if (! needSwitch) {
                waiting = true;
            } else {
                collectBets ();
                phase = 4;
            }
            refreshSlots ();
        }
        return false;
    }


    /**
     * Deals the board cards of the next street.
     */
    private void advancePhase ()
    {
        // Phase 4 deals three cards, and phases 6 and 8 one each; other phases do nothing.
        switch (phase) {

            case 4:
                // record three cards
                for (byte i = 0; i < 3; ++i) {
                    byte card = deck.nextCard ();
                    boardCards.record (card);
                }
                break;

            case 6:
            case 8:
                byte card = deck.nextCard ();
                boardCards.record (card);
                break;

            default:
                return;
        }

        // Each street starts with fresh raise tracking, action beginning after the starting seat,
        // and a minimum raise of one big blind.
        lastRaiser = -1;
        streak = count = 0;
        firstRaiser = -1;

        // rotate first player
        current = nextEligible (start);
        selectSlot (current);
        advanced = false;

        lastAlloc = currentBet = 0;
        minRaise = currentMax ();

        // When needSwitch is set, the betting phase is skipped: 4 goes to 6, 6 to 8 and 8 to 10.
        if (! needSwitch) {
            waiting = true;

            // shift to next phase
            ++phase;
        } else {
            // happens when there are all-ins
            switch (phase) {
                case 4:
                // deal fourth street card
                phase = 6;
                break;

                case 6:
                // deal fifth street card
                phase = 8;
                break;

                case 8:
                // reveal cards from players
                phase = 10;
                break;

                default:
                break;
            }
        }
        refreshSlots ();
    }

    /** Terminates the hand (give the pot to showdown players). */
    private void finishRound ()
    {
        computeAssignments ();
        // advance does nothing while holdShowdown is set.
        holdShowdown = true;
    }


    /** Refreshes slots. */
    private void refreshSlots ()
    {
        for (int i = 0; i < SeatTable.MAX_SEATS; ++i) {
            slots[i].clearRound (false);
        }
    }


    /** Moves the round bets into the pots, with a side pot for each all-in. */
    private void collectBets ()
    {
        // First refunds any bet above lastAlloc, then repeatedly peels off the smallest all-in
        // amount. Each slice fills the pot at level and opens the next one. Example: A goes all-in
        // for 30 while B and C bet 100. The first pass puts 90 in the pot and marks B and C for
        // the next level. The second pass finds no all-in and adds 140 to the side pot. A player
        // shares in pot j only when topPotLevel >= j; folded players add chips but are never marked.
        int smallestAllIn;
        final int[] pots = new int[SeatTable.MAX_SEATS];
        // copy the bets, also put surplus chips back to each player
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            if (isActive(i)) {
                final Slot s = slots[i];
                pots[i] = s.roundBet;
                // Take an uncalled raise: a bet of 10 is called, then a raise to 30 that all
                // others fold to. lastAlloc stays at 10, so the raiser gets 20 back.
                if (pots[i] > lastAlloc) {
                    final int cashBack = (pots[i] - lastAlloc);
                    s.adjustStack (cashBack);
                    pots[i] -= cashBack;
                }
            }
        }
        // level stops at 4, the last of the five pots, and later slices merge into it.
        do {
            // select the smallest all-in (to be considered for all pots)
            smallestAllIn = -1;
            for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
                if (isActive(i)) {
                    final Slot s = slots[i];
                    final int stack = s.stack;
                    final int pot = pots[i];
                    // pot > 0 skips all-in players already sliced in an earlier pass, which is
                    // what ends the loop.
                    if (stack == 0 && pot > 0
                        && (smallestAllIn == -1 || pot < smallestAllIn)) {
                        smallestAllIn = pot;
                    }
                }
            }
            // change all pots to accomodate the new all-in
            for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
                if (isActive(i)) {
                    final Slot s = slots[i];
                    final int stack = s.stack;
                    int pot;
                    if ((pot = pots[i]) > 0) {
                        if (smallestAllIn != -1) {
                            // greater (must stay in this pot) or equal
                            if (pot >= smallestAllIn) {
                                pots[i] -= smallestAllIn;
                                potSums[level] += smallestAllIn;
                            } else { //free
                                pots[i] -= pot;
                                potSums[level] += pot;
                            }
                            // add this player to the going pot
                            if ((pot > smallestAllIn || stack > 0) &&
                            s.inHand && s.topPotLevel + 1 < 5) {
                                // A player is marked only when chips remain above this slice or
                                // the player can still bet. An all-in player whose whole bet fits
                                // stays at the current level.
                                ++s.topPotLevel;
                            }
                        } else {
                            // no more all-ins, this pot is it
                            potSums[level] += pot;
                            pots[i] = 0;
                        }
                    }
                }
            }
            // register last pot
            if (smallestAllIn != -1 && level + 1 < 5) {
                // and start a new one
                ++level;
            }
        } while (smallestAllIn != -1);
        streak = 0; // players can talk again
        lastRaiser = -1; // ...and bet again
        // betsCollected is set here and cleared by the next act.
        betsCollected = true;
    }


    /**
     * Assigns each pot to the respective "champion".
     */
    private void computeAssignments ()
    {
        // reset all winnings
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            // Pots are settled from the top level down. Each goes to the best hand among players
            // who have not folded and reached it. Equal hands share by integer division, so 25
            // split two ways pays 12 each.
            if (isActive(i)) {
                slots[i].winnings = 0;
            }
        }
        // for each required pot
        for (byte j = level; j >= 0; --j) {
            // number of winners of this pot
            byte control = 0;
            if (potSums[j] > 0) {
                // select the winner
                for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
                    if (isActive(i) && slots[i].inHand && slots[i].topPotLevel >= j) {
                        if (control == 0) {
                            control = 1;
                            assignments[j][0] = i;
                        } else {
                            // compare this player and current
                            // champion for this pot
                            byte who = preferredSlot (i, assignments[j][0]);
                            if (who == i) {
                                // reset and continue
                                control = 1;
                                assignments[j][0] = i;
                            } else if (who == -1) {
                                assignments[j][control++] = i;
                            }
                        }
                    }
                }

            } else if (j == 0) {
                // An empty main pot still names the big blind as its winner, paying nothing.
                assignments[0][0] = bigBlindSeat;
                control = 1;
            }
            winnerCounts[j] = control;

            // split the pot among its winners
            for (byte i = 0; i < control; ++i) {
                slots[assignments[j][i]].wonPot = true;
                slots[assignments[j][i]].winnings += potSums[j] / winnerCounts[j];
            }
        }
    }

    /** Gives the winner his winings back */
    private void applyShares ()
    {
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            if (isActive(i)) {
                slots[i].adjustStack (slots[i].winnings);
                slots[i].winnings = 0;
            }
        }
    }

    /**
     * Compares two players and returns the one that beats the other,
     * or -1 if they draw.
     */
    private byte preferredSlot (byte i, byte j)
    {
        evaluateSlot (i);
        evaluateSlot (j);
        int cmp = slots[i].handRank - slots[j].handRank;
        if (cmp > 0) {
            return i;
        } else if (cmp < 0) {
            return j;
        }
        for (byte k = 0; k < 5; ++k) {
            // kickerValue counts the ace a five-high straight lists first below the deuce.
            cmp = slots[i].kickerValue (k) - slots[j].kickerValue (k);
            if (cmp > 0) {
                return i;
            } else if (cmp < 0) {
                return j;
            }
        }
        return -1;
    }


    /**
     * seats, retired and all seat loops use this count, and selectSlot wraps to seat 5, the last
     * of these six.
     */
    public static final byte MAX_SEATS = 6;


    /**
     * Copies the table into game for display. Hole and extra cards are copied only once board
     * cards exist. dealOrder lists the seats that can act, starting after start, and dealtCount
     * holds their count.
     */
    public final void writeTo (final GameState game)
    {
        // set play status
        game.waitingForAction = waiting;
        game.handOver = holdShowdown;

        // set view phase
        game.cardsShown = needSwitch;
        game.round = phase;
        game.raiseStep = minRaise;
        game.activeSeat = current;
        game.currentBet = currentBet;
        game.minRaise = allocatable (current);
        game.maxRaise = getSlotMax (current);
        game.sidePotCount = level;
        game.betsCollected = betsCollected;
        game.blindsRaised = blindsRaised;

        // copy pot counters, levels and assignments
        for (byte i = 0; i < 5; ++i) {
            game.pots[i] = potSums[i];
        }
        game.playerCount = (byte) 6;
        for (byte i = 0; i < 5; ++i) {
            game.winnerCounts[i] = winnerCounts[i];
            for (byte j = 0; j < MAX_SEATS; ++j) {
                game.winners[i][j] = assignments[i][j];
            }
        }
        game.dealer = start;
        game.bigBlind = currentMax ();
        game.smallBlind = currentMin ();
        final byte hsize = boardCards.size;

        // set player cards
        for (byte i = 0; i < MAX_SEATS; ++i) {
            final Slot slot = slots[i];
            if (hsize > 0) {
                slot.findBestHand ();
                for (byte j = 0; j < 2; ++j) {
                    game.holeHits[i][j] = slot.cards[j];
                }
                for (byte j = 0; j < 5; ++j) {
                    game.boardHits[i][j] = slot.cards[j+2];
                }
            }
        }
        // set board cards
        for (byte i = 0; i < hsize; ++i) {
            game.board[i] = boardCards.valueAt (i);
        }

        // set players
        game.dealtCount = countActive (true);
        byte curPlayer = start;
        for (byte i = 0; i < game.dealtCount; ++i) {
            curPlayer = nextActive  (curPlayer);
            game.dealOrder[i] = curPlayer;
        }
        for (byte i = 0; i < MAX_SEATS; ++i) {
            slots[i].clearRound(game.players[i]);
        }
    }


    /** Sets a single blind level. */
    public final void setBlinds (final int min, final int max)
    {
        // Replaces any level table with one level. handsPerLevel 1 runs bumpLevel every hand, but
        // with levelCount 1 bumpLevel moves the index only from -1 to 0.
        minValues = new int[1];
        maxValues = new int[1];
        minValues[0] = min;
        maxValues[0] = max;
        handsPerLevel = 1;
        levelCount = 1;
        // A tournament may have left its index behind; the first hand moves it to 0.
        levelIndex = -1;
    }


    /**
     * Sets the tournament's blind schedule: ChipTable's levels, one level up every ten hands.
     * The first hand moves levelIndex from -1 to 0 without a notice.
     */
    public final void startTourney ()
    {
        minValues = ChipTable.SMALL_BLINDS;
        maxValues = ChipTable.BIG_BLINDS;
        levelCount = (byte) maxValues.length;
        handsPerLevel = 10;
        levelIndex = -1;
    }


    /**
     * Writes what a resumed tournament needs from the table between hands: the hand count, the
     * blind level and each seat's chips. The seats' players come back from the tournament table.
     */
    public final boolean save (final DataOutputStream out) throws Exception
    {
        out.writeShort (handCount);
        out.writeByte (levelIndex);
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            out.writeInt (slots[i].stack);
        }
        return true;
    }


    /** Reads what save wrote, after startTourney. */
    public final void load (final DataInputStream in) throws Exception
    {
        handCount = in.readShort ();
        levelIndex = in.readByte ();
        for (byte i = 0; i < SeatTable.MAX_SEATS; ++i) {
            slots[i].stack = in.readInt ();
        }
    }


    private void bumpLevel ()
    {
        // Stays on the last level once reached; blindsRaised tells that the blinds changed with this
        // hand.
        if (levelIndex + 1 < levelCount) {
            ++levelIndex;
            if (levelIndex > 0) {
                blindsRaised = true;
            }
        }
    }


    /** Gets current minimum bet (small blind). */
    private int currentMin ()
    {
        // A negative index falls back to the first level.
        return levelIndex < 0 ? minValues[0] : minValues[levelIndex];
    }


    /** Gets current maximum bet (big blind). */
    public final int currentMax ()
    {
        return levelIndex < 0 ? maxValues[0] : maxValues[levelIndex];
    }


    private void evaluateSlot (final byte i)
    {
        if (! isActive(i)) {
            return;
        }
        final Slot s = slots[i];
        s.evaluateHand ();
    }


    /** whether the blinds were raised with this hand. */
    public boolean blindsRaised;
    /** hand's round. */
    public byte phase;
    /** player slots. */
    public Slot[] slots = new Slot[6];
    /** the pot amount of each level. */
    public int[] potSums = new int[5];
    /** the current pot level. */
    public byte level;
    /** the current bet to match. */
    public int currentBet;
    /** the bet before the last raise. */
    public int lastAlloc;
    /** the seat of the active player. */
    public byte current;
    /** the last seat to act in the betting round. */
    public byte target;
    /** if the player at the target seat has acted. */
    public boolean advanced;
    /** whether the rest of the hand is dealt without betting. */
    public boolean needSwitch;
    /** the minimum raise. */
    public int minRaise;
    /** the winners of each pot. */
    public byte[][] assignments = new byte[5][MAX_SEATS];
    /** Number of winners of each pot. */
    public byte[] winnerCounts = new byte[5];
    /** evicted players. */
    public boolean[] retired;
    /** number of hands played. */
    public short handCount;

    public Deck deck;
    /** if the table is waiting for a player's allocation. */
    public boolean waiting;

    /**
     * Set when the pots are assigned; advance returns false while it is set.
     */
    public boolean holdShowdown;

    /**
     * Index into minValues and maxValues.
     */
    public byte levelIndex;
    /** the count of blind levels (size of minValues and maxValues). */
    public byte levelCount;
    /** hands per blind level. */
    public byte handsPerLevel;
    /** the seat the turn order starts from. */
    public byte start;
    /** the board cards dealt. */
    public History boardCards;
    /** the seat of the small blind, -1 if none. */
    public byte smallBlindSeat;
    /** the seat of the big blind. */
    public byte bigBlindSeat;
    /** small blind amounts per level. */
    public int[] minValues;
    /** big blind amounts per level. */
    public int[] maxValues;
    /** the last player to raise. */
    public byte lastRaiser;
    /** the first player to raise. */
    public byte firstRaiser;
    /** amount of consecutive Check/Calls. */
    public byte streak;
    /** number of actions by the big blind or the starting player. */
    public byte count;

    /**
     * Changed only by seat 0's preflop raises (+2) and folds (-1).
     */
    public byte bonus;
    /** set once the bets were moved into the pots. */
    public boolean betsCollected;
}
