package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the MIDlet in headless MicroEmulator inside the test JVM, started as the README starts it,
 * and presses its keys. One MIDlet a JVM: surefire forks a JVM for each test class.
 */
final class Emulator {

    static void start(String rmsHome) throws Exception {
        start(rmsHome, "app.jad");
    }

    /** Starts with another JAD, e.g. one whose servers point at a closed port (no server answers). */
    static void start(String rmsHome, String jad) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", rmsHome);
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "file",
                "--appclassloader", "system", "--resizableDevice", "240", "320",
                "com.meldador.game.gameMidlet", "--propertiesjad", jad})).start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && display() != null
                && display().getCurrent() != null, 20000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null
                : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key, giving the game's timers time to handle it. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            Thread.sleep(150);
            display().keyReleased(key);
            Thread.sleep(350);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; screen: " + StateManager.currentState());
            Thread.sleep(100);
        }
    }

    /** Waits until the game shows a screen of the given class. */
    static Form2 waitForScreen(Class<?> type, long millis) throws Exception {
        waitFor(() -> type.isInstance(StateManager.currentState()), millis);
        return StateManager.currentState();
    }
}
