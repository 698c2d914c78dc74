package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2, 3, 10, 11, 14, 15 and 16 against the server stand-in (stubs/), started in this JVM. One
 * MIDlet runs through all of them in order, as a first-time user would: each test after the
 * sign-up starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {
    static final int OK = -5, BACK = -6, MENU = -7, DOWN = -2;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        stubserver.StubServer.main(new String[] {"8080", "5201"});
        Emulator.start(Files.createTempDirectory("rms").toString());
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    static GameMain game() {
        return GameMain.instance2;
    }

    /** A field of the stand-in's user with this name (its state, read and set by reflection). */
    static Field field(Object user, String name) throws Exception {
        Field f = user.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object stubUser(String name) throws Exception {
        Field users = stubserver.StubServer.class.getDeclaredField("users");
        users.setAccessible(true);
        for (Object user : (List<?>) users.get(null))
            if (name.equals(field(user, "name").get(user)))
                return user;
        return null;
    }

    /** Opens Player Search from the community menu and searches for a name; returns the screen's message. */
    static String search(String name) throws Exception {
        Emulator.press(DOWN, DOWN, OK);
        Emulator.screen(SearchScreen.class);
        Emulator.type(name, false);
        Emulator.press(OK);
        Emulator.waitFor(() -> ((SearchScreen) StateManager.currentState()).searchState == 2, 10000);
        return Emulator.message();
    }

    @Test
    public void job02_logIn() throws Exception {
        // The init reply: session key, bank, user id; then the own avatar is fetched.
        Emulator.waitFor(() -> game() != null && game().sessionId != null && game().gameData.userId > 0, 30000);
        Emulator.waitFor(() -> game().gameData.avatarDownloaded, 20000);
        assertEquals(1000, game().gameData.onlineBank);
        assertFalse(game().guestMode);
        // A new device has no name yet: after the sound questions the welcome screen offers sign-up.
        Emulator.screen(SoundSetupScreen.class);
        Emulator.press(BACK);
        Emulator.screen(SoundSetupScreen.class);
        Emulator.press(BACK);
        Emulator.screen(WelcomeScreen.class);
    }

    @Test
    public void job03_signUp() throws Exception {
        Emulator.press(OK);
        SignUpScreen signUp = Emulator.screen(SignUpScreen.class);
        Emulator.type("adam", false);
        Emulator.press(OK);
        assertEquals("The username must be 5-14 characters.", Emulator.message());
        Emulator.press(OK);
        Emulator.type("jaw", false);
        Emulator.press(OK);
        assertEquals(1, signUp.step);
        Emulator.type("5550123456", true);
        Emulator.press(OK);
        Emulator.screen(AvatarScreen.class);
        assertEquals("adamjaw", game().gameData.playerName);
        Object me = stubUser("adamjaw");
        assertEquals(game().gameData.userId, field(me, "id").get(me));
        Emulator.press(BACK);
        // Connected, the main menu lists the online items: Play Online (id 0, first) and the community menu (id 2).
        MainMenuScreen menu = Emulator.screen(MainMenuScreen.class);
        assertEquals(0, menu.menu.getSelectedId());
        assertTrue(menu.menu.findItemById(2) != null);
    }

    @Test
    public void job10_onlineTable() throws Exception {
        // Play Online (the first item) -> Table Play -> the server's level list.
        Emulator.press(OK);
        Emulator.screen(TableSelectScreen.class);
        Emulator.press(OK);
        TourneyBuyInScreen levels = Emulator.screen(TourneyBuyInScreen.class);
        Emulator.waitFor(() -> levels.levelCount == 6, 10000);
        assertEquals("Legend", levels.levelMenu.getItem(5).current());
        Emulator.press(OK);
        TableListScreen tables = Emulator.screen(TableListScreen.class);
        Emulator.waitFor(() -> tables.tableCount == 3, 10000);
        // The third Fish table is full and cannot be chosen.
        assertFalse(tables.tableList.getItem(2).enabled);
        Emulator.press(OK);
        PokerTable table = (PokerTable) Emulator.waitForScreen(PokerTable.class, 20000);
        Emulator.waitFor(() -> table.joined, 20000);
        // A quick chat line: '*' opens the chat, '#' picks the first line, OK sends it; the server echoes it.
        Emulator.press('*', '#', OK);
        Emulator.waitFor(() -> {
            for (SpeechBubble bubble : table.seatBubbles)
                if ("lol".equals(bubble.text))
                    return true;
            return false;
        }, 10000);
        // Every turn of ours is answered with key 2 (check or call) until a hand we played reaches the
        // showdown with us still in it (a turn the server did not take would have folded us).
        boolean[] acted = {false};
        Emulator.waitFor(() -> {
            GameState s = table.table;
            if (s.waitingForAction && s.activeSeat == table.seatIndex && s.round % 2 == 1) {
                Emulator.press('2');
                acted[0] = true;
            }
            return acted[0] && s.round >= 10 && s.cardsShown && s.players[table.seatIndex].inHand;
        }, 120000);
        Emulator.waitFor(() -> {
            for (PlayerProfile p : table.table.players)
                if (p.winner)
                    return true;
            return false;
        }, 10000);
        // With no seat to act the server sends seat -1; the winners of the main pot are read still.
        Emulator.waitFor(() -> table.table.winnerCounts[0] > 0, 5000);
        // The stand-in players with a photo (user ids 100 and 102, seats 1 and 3) get it over HTTP.
        Emulator.waitFor(() -> table.avatarLoaded[1] && table.avatarLoaded[3], 20000);
        // Menu -> Main Menu -> confirm: the seat is left.
        Emulator.press(MENU, DOWN, OK);
        assertEquals("Are you sure you wish to leave the game?", table.messageBox.text);
        Emulator.press(OK);
        Emulator.screen(MainMenuScreen.class);
    }

    @Test
    public void job11_resetBankOnline() throws Exception {
        // The player has lost the online bank; Profile -> Reset Online Bank -> yes.
        Object me = stubUser("adamjaw");
        field(me, "bank").set(me, 0);
        Emulator.press(DOWN, DOWN, DOWN, OK);
        AvatarScreen profile = Emulator.screen(AvatarScreen.class);
        Emulator.press(DOWN, DOWN);
        assertEquals(3, profile.avatarList.getSelectedId());
        Emulator.press(OK);
        assertEquals("Are you sure you want to reset your bank?", Emulator.message());
        Emulator.press(OK);
        Emulator.waitFor(() -> "$1,000".equals(profile.bankLabels[3].text), 10000);
        assertEquals(1000, game().gameData.onlineBank);
        assertEquals(1000, field(me, "bank").get(me));
        Emulator.press(BACK);
        Emulator.screen(MainMenuScreen.class);
    }

    @Test
    public void job14_leaderboard() throws Exception {
        Emulator.press(DOWN, DOWN, OK);
        Emulator.screen(LeaderboardMenu.class);
        Emulator.press(OK);
        LeaderboardScreen board = Emulator.screen(LeaderboardScreen.class);
        // Top Table Winners, then Last 24 hours: the pots won at the table just played.
        Emulator.press(OK, DOWN, OK);
        Emulator.waitFor(() -> board.sheet.visible, 10000);
        assertTrue(board.sheet.count > 1);
        assertEquals("NAME", ((StyledLabel) board.sheet.items[0].get(0)).label);
        // The first row: a player of that table and a positive score.
        assertTrue(stubUser(((StyledLabel) board.sheet.items[0].get(1)).label) != null);
        assertTrue(Integer.parseInt(((StyledLabel) board.sheet.items[1].get(1)).label) > 0);
        Emulator.press(DOWN);
        assertEquals(1, board.sheet.selected);
        Emulator.press(BACK, BACK, BACK);
        Emulator.screen(LeaderboardMenu.class);
    }

    @Test
    public void job15_rating() throws Exception {
        Emulator.press(DOWN, OK);
        Emulator.screen(RatingScreen.class);
        // The list runs from 10 down: two steps down is 8.
        Emulator.press(DOWN, DOWN, OK);
        assertEquals(" Rating Sent\nThank You", Emulator.message());
        Object me = stubUser("adamjaw");
        Emulator.waitFor(() -> field(me, "rating").get(me).equals(8), 10000);
        Emulator.press(OK);
        Emulator.screen(LeaderboardMenu.class);
    }

    @Test
    public void job16_search() throws Exception {
        // Player Search is the third item. A name too short, then one nobody has.
        Emulator.press(DOWN, DOWN, OK);
        Emulator.screen(SearchScreen.class);
        Emulator.type("abc", false);
        Emulator.press(OK);
        assertEquals("The username must be 5-14 characters.", Emulator.message());
        Emulator.press(OK);
        Emulator.press(-8, -8, -8);
        Emulator.type("nobody", false);
        Emulator.press(OK);
        Emulator.waitFor(() -> Emulator.message().equals("There is no player named nobody."), 10000);
        Emulator.press(OK);
        Emulator.screen(LeaderboardMenu.class);
        // Stand-in players at the full third Fish table and at a Legend table (buy-in above the bank).
        assertEquals("Player 'isolde' is currently on Table #3. That table is full.", search("isolde"));
        Emulator.press(OK);
        Emulator.screen(LeaderboardMenu.class);
        assertEquals("Player 'esmeralda9' is currently on Table #26. You did not have enough money in your Online Bank to join.",
                search("esmeralda9"));
        Emulator.press(OK);
        Emulator.screen(LeaderboardMenu.class);
        // One at the first Fish table: yes joins it.
        assertEquals("Player 'clover' is currently on Table #1. Would you like to join?", search("clover"));
        Emulator.press(OK);
        PokerTable table = (PokerTable) Emulator.waitForScreen(PokerTable.class, 20000);
        Emulator.waitFor(() -> table.joined, 20000);
        assertEquals(0, game().gameId);
        Emulator.press(MENU, DOWN, OK, OK);
        Emulator.screen(MainMenuScreen.class);
    }
}
