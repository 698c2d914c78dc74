package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

    /** Starts with app.jad's servers moved to a closed port, so no stand-in answers, and no device id. */
    static void startOffline() throws Exception {
        Path dir = Files.createTempDirectory("rms");
        Path jad = dir.resolve("offline.jad");
        Files.write(jad, new String(Files.readAllBytes(Paths.get("app.jad"))).replace(":8080/", ":9/")
                .replace("CarrierDeviceId: 1\n", "").getBytes());
        start(dir.toString(), jad.toString());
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

    /** Waits for a menu screen and for its opening slide to end (keys count only from then on). */
    static <T> T screen(Class<T> type) throws Exception {
        waitForScreen(type, 20000);
        // The screen is current just before its onShow starts the opening slide.
        Thread.sleep(300);
        waitFor(() -> ((NetworkScreen) StateManager.currentState()).state2 % 4 == 0, 5000);
        return type.cast(StateManager.currentState());
    }

    /** The text of the game's message dialog. */
    static String message() {
        return GameMain.instance2.dialogState.text;
    }

    /** Types lower-case text on the phone keys (multi-tap), or digits in a number field. */
    static void type(String text, boolean digits) throws Exception {
        int lastKey = -1;
        for (char c : text.toCharArray()) {
            int key = c, presses = 1;
            for (int row = 0; !digits && row < 9; row++) {
                int i = new String(TextInput.keyMap[row], 0, TextInput.keyMap[row].length - 1).indexOf(c);
                if (i >= 0) {
                    key = '1' + row;
                    presses = i + 1;
                }
            }
            // The same key again starts a new letter only after the field has committed the last one.
            Thread.sleep(key == lastKey ? 1300 : 100);
            for (int i = 0; i < presses; i++) {
                display().keyPressed(key);
                display().keyReleased(key);
                Thread.sleep(100);
            }
            lastKey = key;
        }
        Thread.sleep(1300);
    }
}
