/*
 * Stands in for the phone's SP-MIDI player: MicroEmulator 2.0.4's javax.microedition.media.Manager
 * returns null for the "audio/sp-midi" type that GameMain.loadSounds asks for. This one hands each
 * stream to MicroEmulator's own MIDI player (MidiAudioPlayer, package-private, hence this package),
 * which does the MIDI work. It must come ahead of the MicroEmulator jar on the class path. Only the
 * two members SoundPlayer calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import org.microemu.MIDletBridge;

public final class Manager {
    private static final String SP_MIDI = "audio/sp-midi";

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] { SP_MIDI };
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        MidiAudioPlayer player = new MidiAudioPlayer();
        // Without a sound line open() logs the device's MidiUnavailableException and returns false;
        // the player still walks its states.
        player.open(stream, type);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
