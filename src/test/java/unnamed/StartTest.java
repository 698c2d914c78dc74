package unnamed;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** Job 1: the MIDlet starts, shows the logo animation, then the connect screen. */
public class StartTest {

    @Test
    public void logoAnimationThenConnectScreen() throws Exception {
        Emulator.start(Files.createTempDirectory("rms").toString());
        assertTrue(Emulator.waitForScreen(LoadingScreen.class, 10000) instanceof LoadingScreen);
        Emulator.waitForScreen(ConnectScreen.class, 15000);
    }
}
