package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5 to 9 offline (no server answers): choosing a game and level, the ring game, heads-up,
 * the tournament (saved every hand, resumed, played to the prize) and the in-game menu. One MIDlet
 * runs through them in order; each test starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
    static final int OK = -5, MENU = -7, BACK = -6, UP = -1, DOWN = -2, RIGHT = -4, CLEAR = -8;

    @BeforeClass
    public static void startAsGuest() throws Exception {
        Emulator.startOffline();
        // "Unable to connect": OK plays offline as a guest; no sound, and don't ask again.
        Emulator.waitFor(() -> StateManager.currentState() instanceof ConnectScreen
                && ((ConnectScreen) StateManager.currentState()).busy, 30000);
        Emulator.press(OK);
        Emulator.screen(SoundSetupScreen.class);
        Emulator.press(BACK);
        Emulator.screen(SoundSetupScreen.class);
        Emulator.press(BACK);
        Emulator.screen(MainMenuScreen.class);
    }

    static GameMain game() {
        return GameMain.instance2;
    }

    static PokerTable table() {
        return (PokerTable) StateManager.currentState();
    }

    /** Waits for the table to open (keys count only once the curtain is up). */
    static PokerTable openTable() throws Exception {
        Emulator.waitForScreen(PokerTable.class, 10000);
        // openTable (after the curtain) makes the raise and chat fields.
        Emulator.waitFor(() -> table().raiseForm != null && !table().transitioning, 10000);
        return table();
    }

    /** Waits, pressing the idle key 0 now and then: the table rests after 30 s without a key. */
    static void await(Emulator.Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis, key = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (System.currentTimeMillis() > key) {
                Emulator.press('0');
                key = System.currentTimeMillis() + 10000;
            }
            Thread.sleep(50);
        }
    }

    static boolean myTurn() {
        GameState t = table().table;
        return t.activeSeat == 0 && t.waitingForAction && !table().animating
                && (t.round == 3 || t.round == 5 || t.round == 7 || t.round == 9);
    }

    /** Waits for the local turn, the end of the hand or a message; true on the local turn. */
    static boolean nextTurn() throws Exception {
        PokerTable p = table();
        Emulator.Check ready = () -> myTurn() || p.table.handOver || p.busted || p.won || p.showBlindsNotice;
        // The table gives the turn first, then in the same tick the options and the deal animation
        // (which takes no key): read the turn once that tick is over.
        do {
            await(ready, 120000);
            Thread.sleep(300);
        } while (!ready.ok());
        return myTurn();
    }

    /** The key of a move the table offers (1 fold, 3 check, 4 call, 5 bet, 6 raise, 7 all-in), or -1. */
    static int option(int move) {
        byte[] options = table().table.players[0].options;
        for (int i = 0; i < 3; i++)
            if (options[i] == move)
                return '1' + i;
        return -1;
    }

    static int checkOrCall() {
        return option(3) != -1 ? option(3) : option(4) != -1 ? option(4) : option(7);
    }

    /** Plays check or call until the hand is over. */
    static void playHand() throws Exception {
        while (nextTurn()) {
            Emulator.press(checkOrCall());
            await(() -> !myTurn(), 5000);
        }
    }

    /** Waits for the local turn at the ring table; a player busted meanwhile buys in again. */
    static GameState turnOrNewBuyIn() throws Exception {
        while (!nextTurn()) {
            if (table().busted) {
                Emulator.press(OK);
                buyInScreen(0, true);
                Emulator.press(OK);
                openTable();
            } else {
                Emulator.press('5');
            }
        }
        return table().table;
    }

    /** Bets or raises the whole stack ("*" in the amount box), or takes the all-in offered. */
    static void allIn() throws Exception {
        int key = option(5) != -1 ? option(5) : option(6);
        if (key == -1)
            Emulator.press(option(7));
        else
            Emulator.press(key, '*', OK);
        assertEquals("ALL-IN", table().actionLabels[0]);
    }

    /** Main menu -> Play -> the game type -> the buy-in screen; a broke bank is reset if asked. */
    static TourneyBuyInScreen buyInScreen(int gameType, boolean resetIfBroke) throws Exception {
        MainMenuScreen main = Emulator.screen(MainMenuScreen.class);
        while (main.menu.getSelectedId() != 1)
            Emulator.press(DOWN);
        Emulator.press(OK);
        Emulator.screen(TableSelectScreen.class);
        for (int i = 0; i < gameType; i++)
            Emulator.press(DOWN);
        Emulator.press(OK);
        TourneyBuyInScreen buyIn = Emulator.screen(TourneyBuyInScreen.class);
        if (buyIn.bankrupt && resetIfBroke) {
            Emulator.press(OK, OK);
            assertEquals(1000, game().gameData.bank);
        }
        return buyIn;
    }

    /** Menu -> Main Menu -> confirm; returns the chips taken from the table. */
    static int leaveTable() throws Exception {
        Emulator.press(MENU);
        assertTrue(table().menuOpen);
        // The table stands still while its menu is open.
        int chips = table().table.players[0].chips + table().table.players[0].winnings;
        while (table().gameMenu.selectedIndex != 1)
            Emulator.press(table().gameMenu.selectedIndex > 1 ? UP : DOWN);
        Emulator.press(OK);
        assertEquals("Are you sure you wish to leave the game?", table().messageBox.text);
        Emulator.press(OK);
        Emulator.screen(MainMenuScreen.class);
        return chips;
    }

    @Test
    public void job05_chooseGameAndLevel() throws Exception {
        assertEquals(1000, game().gameData.bank);
        Emulator.press(OK);
        TableSelectScreen select = Emulator.screen(TableSelectScreen.class);
        assertEquals("Table Play", select.gameTypeList.getItem(0).current());
        assertEquals("Head-To-Head", select.gameTypeList.getItem(1).current());
        // A guest is offered no tournament.
        assertEquals(2, select.gameTypeList.items.size);
        Emulator.press(OK);
        TourneyBuyInScreen buyIn = Emulator.screen(TourneyBuyInScreen.class);
        String[] levels = {"Fish", "Rookie", "Rounder", "Pro", "High-Roller", "Legend"};
        for (int i = 0; i < 6; i++) {
            assertEquals(levels[i], buyIn.levelMenu.getItem(i).current());
            // A bank of $1,000 affords Fish only.
            assertEquals(i == 0, buyIn.levelMenu.getItem(i).enabled);
        }
        assertEquals("Blind $10     Buy-in $1,000", buyIn.blindLabel.text);
        Emulator.press(DOWN);
        assertEquals(0, buyIn.levelMenu.selectedIndex);
        Emulator.press(OK);
        openTable();
        assertEquals(0, game().gameData.bank);
        assertEquals(0, table().gameType);
        int chips = leaveTable();
        assertEquals(chips, game().gameData.bank);

        // Broke (as after a lost game): "Reset Bank" first, no level open, a warning before the reset.
        game().gameData.bank = 500;
        Emulator.press(OK);
        Emulator.screen(TableSelectScreen.class);
        Emulator.press(DOWN, OK);
        buyIn = Emulator.screen(TourneyBuyInScreen.class);
        assertEquals(1, game().gameData.tourney.gameType);
        assertEquals("Reset Bank", buyIn.levelMenu.getItem(0).current());
        for (int i = 1; i <= 6; i++)
            assertFalse(buyIn.levelMenu.getItem(i).enabled);
        assertEquals("", buyIn.blindLabel.text);
        Emulator.press(OK);
        assertEquals("Warning! If you reset your bank any saved tournaments will be lost!  Continue?",
                game().dialogState.text);
        Emulator.press(OK);
        assertEquals(1000, game().gameData.bank);
        assertEquals(1, buyIn.levelMenu.selectedIndex);
        assertEquals("Blind $10     Buy-in $1,000", buyIn.blindLabel.text);
        Emulator.press(BACK);
        Emulator.screen(TableSelectScreen.class);
        Emulator.press(BACK);
        Emulator.screen(MainMenuScreen.class);
    }

    @Test
    public void job06_offlineRingGame() throws Exception {
        buyInScreen(0, true);
        Emulator.press(OK);
        GameState t = openTable().table;
        assertEquals(0, game().gameData.bank);
        assertEquals(1000, t.players[0].chips + t.players[0].bet);
        for (int seat = 1; seat < 6; seat++)
            assertTrue(!t.players[seat].seated || t.players[seat].kind == 2);
        assertEquals(5, t.smallBlind);
        assertEquals(10, t.bigBlind);

        // A hand of check or call, to the showdown or the last player left: every pot is paid.
        playHand();
        String result = String.join(" ", table().resultLines);
        int pots = 0, paid = 0, winners = 0;
        for (int seat = 0; seat < 6; seat++) {
            paid += t.players[seat].winnings;
            winners += t.players[seat].winnings > 0 ? 1 : 0;
        }
        for (int pot = 0; pot < 5; pot++)
            pots += t.pots[pot];
        // A split pot drops its odd chips.
        assertTrue(result, winners > 0 && pots - paid >= 0 && pots - paid < winners);
        assertTrue(result, t.cardsShown ? result.matches(".*(HIGH CARD|PAIR|THREE OF|STRAIGHT|FLUSH|FULL HOUSE|FOUR OF).*")
                : result.endsWith("FOLDED."));
        Emulator.press('5');

        // A bet or raise one step above the least, then all-in when the turn comes again.
        GameState u = turnOrNewBuyIn();
        int bet = u.players[0].bet;
        // A pot of more than ten chip stacks paints its first ten.
        int pot = u.pots[0];
        u.pots[0] = 3499999;
        table().paint(Image.createImage(240, 320).getGraphics());
        u.pots[0] = pot;
        Emulator.press(option(u.currentBet == 0 ? 5 : 6));
        assertTrue(table().raiseOpen);
        // CLEAR takes every digit of the least amount; UP then steps up from nothing.
        String least = table().raiseForm.text;
        for (int i = 0; i < least.length(); i++)
            Emulator.press(CLEAR);
        assertEquals("", table().raiseForm.text);
        assertTrue(table().raiseOpen);
        Emulator.press(UP);
        assertEquals(String.valueOf(Math.min(u.raiseStep, u.maxRaise)), table().raiseForm.text);
        while (table().raiseForm.text.length() > 0)
            Emulator.press(CLEAR);
        Emulator.type(least, true);
        assertEquals(least, table().raiseForm.text);
        int raise = Math.min(u.minRaise + u.raiseStep, u.maxRaise);
        Emulator.press(UP, OK);
        assertFalse(table().raiseOpen);
        assertEquals(GameMain.formatMoney(bet + raise), table().actionAmounts[0]);
        GameState v = turnOrNewBuyIn();
        allIn();
        playHand();
        Emulator.press('5');
        // Back to the bank go the chips left.
        await(() -> table().busted || v.round == 3 || v.round == 5, 20000);
        if (table().busted) {
            assertEquals("You are busted!", table().messageBox.text);
            Emulator.press(OK);
            Emulator.screen(MainMenuScreen.class);
            assertEquals(0, game().gameData.bank);
        } else {
            assertEquals(leaveTable(), game().gameData.bank);
        }
    }

    @Test
    public void job07_offlineHeadsUp() throws Exception {
        buyInScreen(1, true);
        int bank = game().gameData.bank - 1000;
        Emulator.press(OK);
        GameState t = openTable().table;
        assertEquals(1, table().gameType);
        assertTrue(t.players[1].seated);
        for (int seat = 2; seat < 6; seat++)
            assertFalse(t.players[seat].seated);
        assertNotNull(game().headsUpAvatar);
        while (!nextTurn())
            Emulator.press('5');
        Emulator.press(option(1));
        await(() -> t.handOver, 20000);
        String[] result = table().resultLines;
        assertEquals("WINS! USER FOLDED.", result[1] + " " + result[2] + " " + result[3]);
        Emulator.press('5');
        assertEquals(bank + leaveTable(), game().gameData.bank);
    }

    @Test
    public void job08_offlineTournament() throws Exception {
        // TableSelectScreen offers the tournament to a signed-in player only (not to a guest).
        game().guestMode = false;
        TourneyBuyInScreen buyIn = buyInScreen(2, true);
        assertEquals("Buy-in $1,000", buyIn.blindLabel.text);
        int bank = game().gameData.bank - 1000;
        Emulator.press(OK);
        TournamentMenu sizes = Emulator.screen(TournamentMenu.class);
        for (int i = 0; i < 5; i++)
            assertEquals(GameConstants.TOURNEY_SIZES[i] + " players", sizes.list.getItem(i).current());
        Emulator.press(OK);
        PokerTable p = openTable();
        assertEquals(bank, game().gameData.bank);
        assertEquals(2, p.gameType);
        assertEquals(6, p.tourney.count);
        for (int seat = 0; seat < 6; seat++)
            assertEquals(500, p.table.players[seat].chips + p.table.players[seat].bet);
        Emulator.press('4');
        assertTrue(p.showTourneyInfo);
        Emulator.press('4');
        assertFalse(p.showTourneyInfo);

        // Saved after every hand: a hand folded, the table left, the tourney resumed as saved.
        while (nextTurn()) {
            Emulator.press(option(1));
            await(() -> !myTurn(), 5000);
        }
        Emulator.press('5');
        await(() -> p.table.round == 3, 20000);
        String ranking = "";
        for (int row = 0; row < 6; row++)
            ranking += p.tourney.rowName(row) + " " + p.tourney.rowChips(row) + ", ";
        leaveTable();
        assertEquals(bank, game().gameData.bank);
        RecordStore.openRecordStore("PHTH2Tourney", false).closeRecordStore();
        buyIn = buyInScreen(2, false);
        int resume = 0;
        while (buyIn.levelMenu.getItem(resume).limit != 99)
            resume++;
        assertEquals("Resume Tourney", buyIn.levelMenu.getItem(resume).current());
        for (int i = buyIn.levelMenu.selectedIndex; i < resume; i++)
            Emulator.press(DOWN);
        Emulator.press(OK);
        PokerTable resumed = openTable();
        String again = "";
        for (int row = 0; row < 6; row++)
            again += resumed.tourney.rowName(row) + " " + resumed.tourney.rowChips(row) + ", ";
        assertEquals(ranking, again);
        assertEquals(bank, game().gameData.bank);

        // All-in every hand to the end: the place, the prize in buy-ins, the record gone.
        long end = System.currentTimeMillis() + 300000;
        while (!resumed.busted && !resumed.won) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (nextTurn())
                allIn();
            else if (resumed.showBlindsNotice)
                Emulator.press(OK);
            else if (resumed.table.handOver)
                Emulator.press('5');
        }
        int place = resumed.won ? 0 : resumed.tourney.finishPlace(0) - 1;
        int prize = place < GameConstants.PRIZE_SHARES[0].length ? GameConstants.PRIZE_SHARES[0][place] * 1000 : 0;
        String text = resumed.won ? "You won the tournament!" : "You finished #" + (place + 1) + ".";
        assertEquals(prize > 0 ? text + "\nYour Prize is $" + prize + "." : text, resumed.messageBox.text);
        assertEquals(bank + prize, game().gameData.bank);
        assertFalse(game().tourneySaved);
        assertFalse(RecordStoreUtil.exists("PHTH2Tourney"));
        Emulator.press(OK);
        Emulator.screen(MainMenuScreen.class);
    }

    @Test
    public void job09_inGameMenu() throws Exception {
        buyInScreen(0, true);
        Emulator.press(OK);
        PokerTable p = openTable();
        Emulator.press(MENU);
        assertTrue(p.menuOpen);
        ListScreen menu = p.gameMenu;
        assertEquals("Continue", menu.getItem(0).current());
        assertEquals("Main Menu", menu.getItem(1).current());
        assertEquals("Sound OFF", menu.getItem(2).current());
        assertEquals("Vibration OFF", menu.getItem(3).current());
        // No chat offline; this device cannot vibrate, so that row is greyed.
        assertNull(menu.findItemById(4));
        assertFalse(menu.getItem(3).enabled);
        Emulator.press(DOWN, DOWN, RIGHT);
        assertEquals("Sound ON", menu.getItem(2).current());
        assertEquals(1, game().gameData.soundMode);
        Emulator.press(DOWN);
        assertEquals(2, menu.selectedIndex);
        Emulator.press(UP, UP, OK);
        assertFalse(p.menuOpen);
        // Main Menu asks first; BACK stays at the table.
        Emulator.press(MENU, DOWN, OK);
        assertTrue(p.confirmLeave);
        Emulator.press(BACK);
        assertFalse(p.confirmLeave);
        assertTrue(StateManager.currentState() == p);
        leaveTable();
        RecordStore rs = RecordStore.openRecordStore("PHTH2Options", false);
        assertEquals(1, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }
}
