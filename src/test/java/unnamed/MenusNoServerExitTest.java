package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2 with no server: CLR at the "play offline as a Guest" prompt leaves the game. */
public class MenusNoServerExitTest {

    @Test
    public void clrAtTheConnectPromptExits() throws Exception {
        Emulator.startOffline();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.waitForScreen(ConnectScreen.class, 25000);
        Emulator.waitFor(() -> ((ConnectScreen) StateManager.currentState()).busy, 15000);
        assertEquals("Unable to connect to the Server. Press CLR to exit app or OK to play offline as a Guest.",
                Emulator.message());
        // With no device id in the descriptor, the init URL says so (-1), then and on the next try.
        assertTrue(GameMain.instance2.buildServerUrl().contains("&subid=%2d1&"));
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Emulator.press(-6);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 10000);
    }
}
