package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 1, 2 (no server), 3 (first run, the checks before create_user), 4, 11, 12, 13 and 17, as a
 * first-time user drives them with no server answering. One MIDlet runs through them in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusJobsTest {
    static final int OK = -5, YES = -7, NO = -6, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startOffline();
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static GameMain game() {
        return GameMain.instance2;
    }

    @Test
    public void job01_logoThenConnectScreen() throws Exception {
        Emulator.waitForScreen(LoadingScreen.class, 10000);
        Emulator.waitForScreen(ConnectScreen.class, 15000);
        // The screens' timers: one that has fired once and is then destroyed gives its slot back.
        EventTimer once = EventTimer.getTimer(9001);
        once.schedule(5, false);
        Emulator.waitFor(() -> !once.scheduled, 2000);
        once.cancelTimer(true);
        EventTimer next = EventTimer.getTimer(9001);
        assertNotSame(once, next);
        next.cancelTimer(true);
    }

    @Test
    public void job02_noServerOffersGuestPlay() throws Exception {
        ConnectScreen connect = (ConnectScreen) StateManager.currentState();
        Emulator.waitFor(() -> connect.busy, 15000);
        assertEquals("Unable to connect to the Server. Press CLR to exit app or OK to play offline as a Guest.",
                Emulator.message());
        // The screen waits for the answer.
        Thread.sleep(2000);
        assertSame(connect, StateManager.currentState());
        Emulator.press(YES);
        Emulator.screen(SoundSetupScreen.class);
        assertTrue(game().guestMode);
        assertEquals("User", game().gameData.tourney.playerName);
    }

    @Test
    public void job03_firstRunSoundWelcomeSignUpChecks() throws Exception {
        assertEquals("Do you want sound?", Emulator.screen(SoundSetupScreen.class).soundLabel.text);
        Emulator.press(YES);
        assertEquals(1, game().gameData.soundMode);
        assertEquals("Ask about sound", Emulator.screen(SoundSetupScreen.class).soundLabel.text);
        // Offline the guest ("User") goes on to the main menu; a first run whose init reply has no
        // name goes to the welcome screen. The player name " " stands for that reply here.
        game().gameData.tourney.playerName = " ";
        Emulator.press(NO);
        assertEquals(0, game().gameData.soundPrompt);
        WelcomeScreen welcome = Emulator.screen(WelcomeScreen.class);
        assertEquals("Create Account", welcome.menu.getItem(0).current());
        assertEquals("Play as Guest", welcome.menu.getItem(1).current());
        Emulator.press(OK);
        SignUpScreen signUp = Emulator.screen(SignUpScreen.class);
        // The short name is OnlineJobsTest's; here a good name, then a short phone number.
        Emulator.type("adamjaw", false);
        Emulator.press(OK);
        assertEquals(1, signUp.step);
        // A number field takes one digit a key press.
        Emulator.type("555", true);
        Emulator.press(OK);
        assertEquals("The phone number must be 10 digits.", Emulator.message());
        // Back to the name; CLR there leaves sign-up, and the sound question comes again.
        Emulator.press(OK, NO);
        Emulator.screen(SoundSetupScreen.class);
        Emulator.press(YES);
        Emulator.screen(SoundSetupScreen.class);
        Emulator.press(NO);
        Emulator.screen(WelcomeScreen.class);
        Emulator.press(DOWN, OK);
        Emulator.screen(AvatarScreen.class);
        assertEquals("Guest", game().gameData.tourney.playerName);
        Emulator.press(NO);
        Emulator.screen(MainMenuScreen.class);
    }

    @Test
    public void job04_mainMenuAndExitQuestion() throws Exception {
        MainMenuScreen menu = Emulator.screen(MainMenuScreen.class);
        String items = "";
        for (int i = 0; i < menu.menu.items.size; i++)
            items += menu.menu.getItem(i).current() + ",";
        assertEquals("Play,Profile,Options,Help,About,Exit,", items);
        Emulator.press(NO);
        assertEquals("Are you sure you wish to leave the game?", Emulator.message());
        Emulator.press(NO);
        assertFalse(menu.busy);
        assertSame(menu, StateManager.currentState());
    }

    @Test
    public void job11_profile() throws Exception {
        // A bank lost at the tables, and a custom avatar (50) saved: OK keeps it.
        game().gameData.bank = 250;
        game().gameData.avatarIndex = 50;
        Emulator.press(DOWN, OK);
        AvatarScreen profile = Emulator.screen(AvatarScreen.class);
        assertEquals("$250", profile.bankLabels[1].text);
        Emulator.press(OK);
        Emulator.screen(MainMenuScreen.class);
        assertEquals(50, game().gameData.avatarIndex);
        Emulator.press(DOWN, OK);
        profile = Emulator.screen(AvatarScreen.class);
        // Two avatars on from the last preset (6): 0, then 1; OK keeps it.
        Emulator.press(RIGHT, RIGHT);
        assertEquals(1, profile.selectedAvatar);
        Emulator.press(OK);
        Emulator.screen(MainMenuScreen.class);
        assertEquals(1, game().gameData.avatarIndex);
        assertEquals(1, optionsRecord()[3]);
        // The quick chat lines.
        Emulator.press(DOWN, OK);
        profile = Emulator.screen(AvatarScreen.class);
        assertEquals("Quick Chats", profile.avatarList.getItem(1).current());
        Emulator.press(DOWN, OK);
        NameEntryScreen chats = Emulator.screen(NameEntryScreen.class);
        Emulator.type("x", false);
        // Down to the tenth line, the last.
        for (int i = 0; i < 9; i++)
            Emulator.press(DOWN);
        assertEquals(9, chats.offset + chats.selected);
        Emulator.press(YES);
        profile = Emulator.screen(AvatarScreen.class);
        assertEquals("lolx", game().gameData.quickChats[0]);
        // Reset Bank asks first; NO keeps the bank, YES resets it to the first level's.
        Emulator.press(DOWN, DOWN, OK);
        assertEquals("Are you sure you want to reset your bank?", Emulator.message());
        Emulator.press(NO);
        assertEquals(250, game().gameData.bank);
        Emulator.press(OK, YES);
        assertEquals(GameConstants.LEVEL_THRESHOLDS[0], game().gameData.bank);
        assertEquals("$1,000", profile.bankLabels[1].text);
        Emulator.press(NO);
        Emulator.screen(MainMenuScreen.class);
        // The menu screen's black fill covers what the profile drew: a spot beside the rows is black.
        Image shot = Image.createImage(240, 320);
        Graphics g = shot.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        StateManager.paint(g);
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 2, 200, 1, 1);
        assertEquals(0xff000000, pixel[0]);
    }

    @Test
    public void job12_optionsSavedAndReadBack() throws Exception {
        Emulator.press(DOWN, DOWN, OK);
        OptionsScreen options = Emulator.screen(OptionsScreen.class);
        // The device cannot vibrate: the row is grey and the cursor does not go there.
        assertFalse(options.optionsMenu.getItem(2).enabled);
        Emulator.press(RIGHT, DOWN, RIGHT, DOWN);
        assertEquals(1, options.optionsMenu.selectedIndex);
        assertEquals("Sound IN-GAME", options.optionsMenu.getItem(0).current());
        Emulator.press(YES);
        Emulator.screen(MainMenuScreen.class);
        byte[] record = optionsRecord();
        assertEquals(2, record[0]);
        assertEquals(0, record[1]);
        assertEquals(1, record[2]);
        // What the next start reads: the options reset, then the record read by GameMain.
        game().gameData.reset();
        assertTrue(RecordStoreUtil.load("PHTH2Options", game()));
        assertEquals(2, game().gameData.soundMode);
        assertEquals(1, game().gameData.soundPrompt);
        assertEquals(1, game().gameData.avatarIndex);
        assertEquals(GameConstants.LEVEL_THRESHOLDS[0], game().gameData.bank);
        // NO leaves without keeping a change.
        Emulator.press(DOWN, DOWN, OK);
        Emulator.screen(OptionsScreen.class);
        Emulator.press(RIGHT, NO);
        Emulator.screen(MainMenuScreen.class);
        assertEquals(2, game().gameData.soundMode);
    }

    static byte[] optionsRecord() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("PHTH2Options", false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void job13_helpAndAbout() throws Exception {
        String[] starts = {"In-Game Controls", "The game rules", "Play = ", "Button = ", "Fish\n"};
        Emulator.press(DOWN, DOWN, DOWN, OK);
        for (int topic = 0; topic < 5; topic++) {
            Emulator.screen(HelpMenuScreen.class);
            for (int i = 0; i < topic; i++)
                Emulator.press(DOWN);
            Emulator.press(OK);
            HelpTextScreen page = Emulator.screen(HelpTextScreen.class);
            assertEquals(topic, page.topicIndex);
            assertTrue(page.helpText.text.startsWith(starts[topic]));
            if (page.helpText.lineCount > page.helpText.visibleLines) {
                Emulator.press(DOWN, DOWN);
                assertEquals(2, page.helpText.scrollTop);
                Emulator.press(UP);
                assertEquals(1, page.helpText.scrollTop);
            }
            Emulator.press(NO);
        }
        Emulator.screen(HelpMenuScreen.class);
        Emulator.press(NO);
        Emulator.screen(MainMenuScreen.class);
        Emulator.press(DOWN, DOWN, DOWN, DOWN, OK);
        HelpTextScreen about = Emulator.screen(HelpTextScreen.class);
        assertEquals(99, about.topicIndex);
        assertTrue(about.helpText.text.contains("v 1.0.0"));
        Emulator.press(NO);
        Emulator.screen(MainMenuScreen.class);
    }

    @Test
    public void job17_pauseResumeExit() throws Exception {
        // Sound ON in Options, left with OK: the program starts its own theme (player 2).
        Emulator.press(DOWN, DOWN, OK);
        Emulator.screen(OptionsScreen.class);
        Emulator.press(LEFT, YES);
        Emulator.screen(MainMenuScreen.class);
        assertEquals(3, GameMain.soundPlayer.playerCount);
        Player theme = GameMain.soundPlayer.players[2].getPlayer();
        assertEquals(Player.STARTED, theme.getState());
        // A call comes in: the canvas is hidden and the MIDlet paused; the sound stops.
        Emulator.display().getDisplay().setCurrent(new Form("Incoming call"));
        Emulator.waitFor(() -> Emulator.display().getCurrent() instanceof Form, 5000);
        MIDletBridge.getMIDletAccess().pauseApp();
        Emulator.waitFor(() -> theme.getState() != Player.STARTED, 5000);
        // The call ends: the MIDlet starts again and shows the game; the sound plays again.
        MIDletBridge.getMIDletAccess().startApp();
        Emulator.waitFor(() -> GameMain.soundPlayer.players[2].getPlayer().getState() == Player.STARTED, 5000);
        Emulator.screen(MainMenuScreen.class);
        // Exit (the last item), confirmed: the MIDlet is destroyed.
        Emulator.press(DOWN, DOWN, DOWN, DOWN, DOWN, OK);
        assertEquals("Are you sure you wish to leave the game?", Emulator.message());
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Emulator.press(YES);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 10000);
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
