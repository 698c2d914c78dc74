/*
 * Tests that drive SeatTable, Slot and SlotTable directly, without any screen. The helpers build a
 * table with given stacks, set blinds 5/10, and post and deal through advance. They then rig cards
 * by overwriting hole cards and the deck order at its cursor, and step hands with act and advance.
 * showdown stops when the table holds at phase 12, and pay clears that hold so advance can settle
 * and return to phase 1. Deck.random is a shared static, so tests that depend on the deal replace
 * it with a seeded or fixed Random first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import org.junit.Test;

/** The offline engine: SeatTable's betting and pots, Slot's hand evaluator and computer players. */
public class EngineTest {

    // ---- helpers: cards as "As Td ..", rank 0 deuce .. 12 ace, suit = card / 13

    private static byte[] cards(String text) {
        // Each card is suit index times 13 plus rank index; for example "Td" gives 1 * 13 + 8 =
        // 21.
        String[] parts = text.split(" ");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
            out[i] = (byte) ("cdhs".indexOf(parts[i].charAt(1)) * 13 + "23456789TJQKA".indexOf(parts[i].charAt(0)));
        return out;
    }

    /** Seat 0 of a fresh table holding the hole cards, with the board dealt. */
    private static Slot rate(String hole, String board) {
        SeatTable t = new SeatTable();
        t.reset();
        Slot s = t.slots[0];
        // The evaluator reads the hole cards added here together with the recorded board cards, so
        // a single seat is enough.
        s.sit("p", (byte) 0, 100);
        for (byte c : cards(hole)) s.addCard(c);
        for (byte c : cards(board)) t.boardCards.record(c);
        s.findBestHand();
        return s;
    }

    private static void assertHand(Slot s, int rank, int... kickers) {
        assertEquals(rank, s.handRank);
        // Callers must pass exactly five kicker ranks, or the copy into k reads past the end of
        // kickers.
        byte[] k = new byte[5];
        for (int i = 0; i < 5; i++) k[i] = (byte) kickers[i];
        assertArrayEquals(k, s.kickers);
    }

    /** Stacks in seats 0.., blinds 5/10 with the big blind on seat 0, hole cards dealt, betting open. */
    private static SeatTable deal(int... stacks) {
        SeatTable t = blinds(stacks);
        // deal is for hands where betting opens after the blinds; blinds() alone covers blinds
        // that leave nobody able to act.
        assertTrue(t.waiting);
        return t;
    }

    /** The same, up to the hole cards. */
    private static SeatTable blinds(int... stacks) {
        SeatTable t = new SeatTable();
        t.reset();
        t.setBlinds(5, 10);
        for (byte i = 0; i < 6; i++) {
            // Seats past the given stacks are marked unoccupied, so the table plays with exactly
            // those seats.
            if (i < stacks.length) t.slots[i].sit("p" + i, (byte) 2, stacks[i]);
            else t.slots[i].occupied = false;
        }
        t.bigBlindSeat = 5; // the first hand moves the big blind on to seat 0
        t.phase = 1;
        // Both steps from phase 1 must succeed for the blinds to be posted and the hole cards
        // dealt.
        assertTrue(t.advance());
        assertTrue(t.advance());
        return t;
    }

    /** Hole cards for seats 0.. and the five board cards still to come. */
    private static void rig(SeatTable t, String board, String... holes) {
        for (int i = 0; i < holes.length; i++) {
            byte[] h = cards(holes[i]);
            t.slots[i].holeCards[0] = h[0];
            t.slots[i].holeCards[1] = h[1];
        }
        // The next five cards drawn become the board; hole cards were already dealt, so they are
        // overwritten in place instead.
        System.arraycopy(cards(board), 0, t.deck.order, t.deck.cursor, 5);
    }

    /** The seat to act puts in amount, then the table moves on to the next decision. */
    private static void play(SeatTable t, int seat, int amount) {
        assertEquals(seat, t.current);
        // act returns false for an illegal amount, and the test would stop here.
        assertTrue(t.act(amount));
        assertTrue(t.advance());
    }

    /** Everyone checks or calls until the pots are assigned. */
    private static void showdown(SeatTable t) {
        // The cap of 100 steps turns a table that never reaches showdown into a failure instead of
        // a hang.
        for (int i = 0; i < 100 && !t.holdShowdown; i++) {
            if (t.waiting) {
                Slot s = t.slots[t.current];
                int call = t.currentBet - s.roundBet;
                // A short stack goes all-in instead; for example, with 50 to call and 40 left it
                // puts in 40.
                assertTrue(t.act(call < s.stack ? call : s.stack));
            } else {
                assertTrue(t.advance());
            }
        }
        assertTrue(t.holdShowdown);
        assertEquals(12, t.phase);
    }

    private static void pay(SeatTable t) {
        // While holdShowdown is set the table waits, so clearing it lets advance pay the pots.
        t.holdShowdown = false;
        assertTrue(t.advance());
        assertEquals(1, t.phase);
    }

    private static void assertChips(SeatTable t, int... chips) {
        for (int i = 0; i < chips.length; i++) assertEquals("seat " + i, chips[i], t.slots[i].stack);
    }

    // ---- evaluator

    @Test
    public void wheelIsAFiveHighStraightListedAceFirstAndMarksItsCards() {
        Slot s = rate("As 2d", "3c 4h 5s Kd 9c");
        // Ace first, then 5 4 3 2 (ranks 3 2 1 0); the cards flags mark both hole cards and the
        // first three board cards.
        assertHand(s, 4, 12, 3, 2, 1, 0);
        assertArrayEquals(new boolean[] {true, true, true, true, true, false, false}, s.cards);
        // Rank 9 is the royal flush, and rank 8 the five-high straight flush.
        assertHand(rate("As Ks", "Qs Js Ts 2d 3c"), 9, 12, 11, 10, 9, 8);
        assertHand(rate("As 2s", "3s 4s 5s Kd 9c"), 8, 12, 3, 2, 1, 0);
    }

    @Test
    public void flushBeatsTheStraightInTheSameCards() {
        // The 9-high straight is also present, but flush rank 5 outranks straight rank 4; 9h 8h 7h
        // 5h 2h give 7 6 5 3 0.
        assertHand(rate("9h 8h", "7h 6c 5h 2h Kd"), 5, 7, 6, 5, 3, 0);
    }

    @Test
    public void fullHouseListsTheTripsFirstAndTakesTheHigherTrips() {
        // Trips of 3s (rank 1) come first, then the king pair (11).
        assertHand(rate("3c 3d", "3h Kc Kd 7s 2c"), 6, 1, 1, 1, 11, 11);
        // With trip kings on board, the kings are the trips and two of the three 3s make the pair.
        assertHand(rate("3c 3d", "3h Kc Kd Ks 2c"), 6, 11, 11, 11, 1, 1);
    }

    @Test
    public void twoPairKeepsTheTwoHighestPairsAndTheBestKicker() {
        // The third pair (4s) is dropped, and the ace kicker (12) beats it.
        assertHand(rate("Ac Qd", "Qh 8c 8d 4s 4h"), 2, 10, 10, 6, 6, 12);
        assertHand(rate("Ac 2d", "Kh Kc 9d 5s 3h"), 1, 11, 11, 12, 7, 3);
        assertHand(rate("Ac 2d", "Kh Jc 9d 5s 3h"), 0, 12, 11, 9, 7, 3);
    }

    @Test
    public void boardPlaysWhenTheHoleCardsAddNothing() {
        Slot s = rate("2c 3d", "Ah Kh Qh Jh Th");
        assertHand(s, 9, 12, 11, 10, 9, 8);
        assertArrayEquals(new boolean[] {false, false, true, true, true, true, true}, s.cards);
    }

    @Test
    public void sixHighStraightBeatsTheWheelAtShowdown() {
        // Seat 0 holds the wheel and seat 1 a six-high straight; both put in 10 preflop and then
        // check, so the pot is 20.
        SeatTable t = deal(1000, 1000);
        rig(t, "3c 4h 5s Kd 9c", "Ac 2d", "6h 2s");
        showdown(t);
        assertEquals(0, t.slots[0].winnings);
        assertEquals(20, t.slots[1].winnings);
        assertTrue(t.slots[1].wonPot);
    }

    // ---- betting rules

    @Test
    public void aRaiseMustBeAtLeastThePreviousRaise() {
        SeatTable t = deal(1000, 1000);
        assertEquals(1, t.current); // small blind acts first heads-up
        assertFalse(t.act(14)); // 5 to call + 9 is under the big blind
        assertTrue(t.waiting);
        assertEquals(1, t.current);
        play(t, 1, 25); // raises by 20, to 30
        // Seat 0 has 10 in against 30, so 39 is 20 to call plus a raise of 19, under the last
        // raise of 20.
        assertFalse(t.act(39)); // 20 to call + 19
        assertFalse(t.act(991)); // more than the stack
        // After this, minRaise stays 20 because the re-raise was also by 20.
        play(t, 0, 40); // re-raises by 20, to 50
        assertEquals(50, t.currentBet);
        assertEquals(20, t.minRaise);
    }

    @Test
    public void allInShortOfACallGetsTheExcessReturned() {
        SeatTable t = deal(60, 1000);
        play(t, 1, 195); // raise to 200
        // Seat 0 had the big blind of 10 in, so 50 more puts all 60 chips in.
        play(t, 0, 50); // all-in for 60 in total
        assertEquals(4, t.phase);
        assertEquals(120, t.potSums[0]);
        // Seat 1 put in 200 in total; the 140 that seat 0 could not match comes back, so 1000 -
        // 200 + 140 = 940.
        assertEquals(940, t.slots[1].stack);
        rig(t, "2c 7d 9h Jc 4s", "Ah Ad", "Kh Kd");
        showdown(t);
        pay(t);
        assertChips(t, 120, 940);
    }

    @Test
    public void sidePotsWithThreeStacks() {
        SeatTable t = deal(100, 300, 600);
        // Seat 1 goes all-in with 300.
        play(t, 1, 300);
        // With the small blind of 5 already in, seat 2 puts its whole 600 in.
        play(t, 2, 595);
        // Seat 0 adds 90 to its big blind for an all-in of 100.
        play(t, 0, 90);
        assertEquals(300, t.potSums[0]); // 100 from each
        assertEquals(400, t.potSums[1]); // 200 more from seats 1 and 2
        assertEquals(300, t.slots[2].stack); // the 300 nobody could call
        rig(t, "2c 7d 9h Jc 4s", "Ah Ad", "Kh Kd", "Qh 3d");
        showdown(t);
        pay(t);
        // Aces take the main 300, kings the side 400, and seat 2 keeps only the 300 returned to
        // it.
        assertChips(t, 300, 400, 300);
    }

    @Test
    public void blindsThatPutBothPlayersAllInDealTheHandOut() {
        // Seat 0 can post only 7 of the big blind and seat 1 only 3 of the small, so nobody is
        // left to act.
        SeatTable t = blinds(7, 3);
        assertFalse(t.waiting);
        rig(t, "2c 7d 9h Jc 4s", "Ah Ad", "Kh Kd");
        showdown(t);
        pay(t);
        // Each matched 3 for a pot of 6, and seat 0 gets back its unmatched 4 and wins the pot,
        // ending with 10.
        assertChips(t, 10, 0);
    }

    @Test
    public void lastPlayerLeftWinsWithoutShowdown() {
        SeatTable t = deal(500, 500, 500);
        // Seat 1 raises to 30, and -1 below is a fold.
        play(t, 1, 30);
        play(t, 2, -1);
        play(t, 0, -1);
        assertEquals(11, t.phase);
        assertTrue(t.advance());
        assertTrue(t.holdShowdown);
        assertEquals(0, t.boardCards.size);
        GameState g = new GameState();
        t.writeTo(g);
        assertFalse(g.cardsShown);
        assertTrue(g.handOver);
        assertEquals(1, g.winnerCounts[0]);
        assertEquals(1, g.winners[0][0]);
        assertTrue(g.players[1].winner);
        // Seat 1's uncalled 20 returns to it, so the pot is 25 (its matched 10 plus blinds 10 and
        // 5), giving 500 - 30 + 20 + 25 = 515.
        assertEquals(25, g.players[1].winnings);
        assertFalse(t.advance()); // held until the screen lets go
        pay(t);
        assertChips(t, 490, 515, 495);
    }

    // ---- whole hands with computer players

    /** Computer players play hands until count hands ended; returns the chips lost to odd splits. */
    private static int playHands(SeatTable t, GameState g, int count) {
        int lost = 0;
        int total = 0;
        for (Slot s : t.slots) total += s.occupied ? s.stack : 0;
        for (int n = 0; n < 100000 && count > 0; n++) {
            if (t.waiting) {
                Slot s = t.slots[t.current];
                boolean ok = false;
                // A computer choice the table rejects is retried up to three times, then the seat
                // folds.
                for (int i = 0; i < 3 && !ok; i++) ok = t.act(s.chooseAction());
                if (!ok) assertTrue(t.act(-1));
            } else if (t.holdShowdown) {
                for (int j = 0; j <= t.level; j++) {
                    if (t.potSums[j] > 0) {
                        assertTrue("pot " + j + " has a winner", t.winnerCounts[j] > 0);
                        // An odd split loses chips; for example, a pot of 25 shared by two winners
                        // loses 25 % 2 = 1.
                        lost += t.potSums[j] % t.winnerCounts[j];
                    }
                }
                t.holdShowdown = false;
            } else {
                byte phase = t.phase;
                if (!t.advance()) break;
                t.writeTo(g);
                // A hand is counted when advance leaves phase 12, and from then on the chips on
                // the table must equal the starting total minus split losses.
                if (phase == 12) {
                    count--;
                    int sum = 0;
                    for (Slot s : t.slots) sum += s.stack;
                    assertEquals(total - lost, sum);
                }
            }
        }
        assertEquals(0, count);
        return lost;
    }

    @Test
    public void computerPlayersPlayWholeHandsWhoseChipsAddUp() {
        // A fixed seed makes the shuffles, and therefore the hands, repeat on every run.
        Deck.random = new Random(7);
        SeatTable t = new SeatTable();
        t.reset();
        t.setBlinds(5, 10);
        for (byte i = 0; i < 6; i++) t.slots[i].sit("bot" + i, (byte) 2, 500);
        GameState g = new GameState();
        playHands(t, g, 1);
        // The state written after the first finished hand reports round 1.
        assertEquals(1, g.round);
        playHands(t, g, 40);
    }

    // ---- the tourney field

    @Test
    public void theFieldSeatsThePlayerAtTheFocusSeatAndEveryEntry() {
        SlotTable s = new SlotTable((short) 12, (byte) 6, (short) 1, (byte) 2);
        // The player, id 0, sits at seat 2; the loop then checks that every entry index from 0 to
        // 11 has a seat in one of the two groups.
        assertEquals(0, s.playerIdAt((byte) 2));
        boolean[] seated = new boolean[12];
        for (int g = 0; g < 2; g++)
            for (int k = 0; k < 6; k++)
                seated[s.groups[g].seats[k]] = true;
        for (boolean b : seated)
            assertTrue(b);
    }

    @Test
    public void aTableBrokenUpDrawsNoPlayerFromTheFocusSeat() {
        // Every draw is 2: with seat 0 empty, rank 2 of the focus table is the focus seat (3).
        Deck.random = new Random() {
            public int nextInt() {
                return 2;
            }
        };
        SlotTable s = new SlotTable((short) 18, (byte) 6, (short) 0, (byte) 3);
        s.groups[0].seats = new short[] {1, 2, 3, 0, 4, 5};
        // -1 marks an empty seat, so tables 1 and 2 each hold one entry.
        s.groups[1].seats = new short[] {6, -1, -1, -1, -1, -1};
        s.groups[2].seats = new short[] {7, -1, -1, -1, -1, -1};
        for (short e = 0; e < 8; e++)
            s.setEntry(e, "e" + e, e == 1 ? 0 : 500, (byte) 0);
        s.remaining = 8;
        s.sortRanking(); // entry 1 is out; table 1 joins table 2, which then takes one from table 0
        // The fixed draw is replaced at once so that later tests get a normal Random.
        Deck.random = new Random();
        assertEquals(7, s.remaining);
        assertEquals(0, s.playerIdAt((byte) 3));
        assertEquals(500, s.seatChips((byte) 3));
    }

    @Test
    public void tourneyBlindsRiseEveryTenHandsAndSurviveSaveAndLoad() throws Exception {
        Deck.random = new Random(3);
        SeatTable t = new SeatTable();
        t.reset();
        t.startTourney();
        for (byte i = 0; i < 6; i++) t.slots[i].sit("bot" + i, (byte) 2, 5000);
        GameState g = new GameState();
        playHands(t, g, 10);
        // After ten hands the big blind is still at its starting 10.
        assertEquals(10, g.bigBlind);
        assertTrue(t.advance()); // hand 11 posts the blinds
        t.writeTo(g);
        assertTrue(g.blindsRaised);
        assertEquals(10, g.smallBlind);
        assertEquals(20, g.bigBlind);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(t.save(new DataOutputStream(bytes)));
        SeatTable u = new SeatTable();
        u.reset();
        u.startTourney();
        // Seat 0 gets 500 here so that the equal stacks below show load overwrote it with the
        // saved value.
        u.slots[0].sit("me", (byte) 0, 500);
        u.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(t.slots[0].stack, u.slots[0].stack);
        assertEquals(20, u.currentMax()); // before the next hand: level 1 kept
        assertEquals(t.handCount, u.handCount);
    }
}
