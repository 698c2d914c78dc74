/*
 * Player settings and profile values kept in one object: the constructor calls reset to load
 * defaults, then reapplies the "spri" carrier sound settings. reset is public and restores the
 * same defaults whenever it is called, reusing the existing tourney entry and quickChats array.
 */
package unnamed;

public final class GameOptions implements GameStrings, GameConstants {

    public ScoreEntry tourney = new ScoreEntry();

    /**
     * Ten slots; reset fills each one from chatPhrases by index.
     */
    public String[] quickChats = new String[10];

    public byte soundMode;

    public byte ignoreChat;
    public byte vibration;

    public byte soundPrompt;
    public byte avatarIndex;
    public boolean avatarDownloaded;
    public int onlineBank;
    public int bank;

    public String subscriberId;
    public String playerName;

    public int userId;
    public String avatarVersion;
    public String tableName;
    public int tableChips;

    public GameOptions() {
        reset();

        if (AppProperties.getStringProperty(
                GameCanvasBase.midlet, "CARRIER").equals("spri")) {
            soundMode = 0;
            soundPrompt = 0;
        }
    }

    /**
     * soundPrompt defaults to 1, except on the "spri" carrier where it starts at 0.
     */
    public final void reset() {
        soundMode = 0;
        ignoreChat = 0;
        vibration = 1;
        soundPrompt = 1;

        if (AppProperties.getStringProperty(
                GameCanvasBase.midlet, "CARRIER").equals("spri")) {
            soundPrompt = 0;
        }
        avatarIndex = 6;
        // Both bank values start at the first entry of LEVEL_THRESHOLDS.
        onlineBank = LEVEL_THRESHOLDS[0];
        bank = LEVEL_THRESHOLDS[0];
        subscriberId = " ";
        playerName = " ";

        // Copies the first ten chat phrases into the quickChats, so chatPhrases must hold at least
        // quickChats.length entries.
        for (int i = 0; i < quickChats.length; i++) {
            quickChats[i] = chatPhrases[i];
        }

        // Resets fields on the existing ScoreEntry rather than replacing it, so anything holding
        // that reference sees the new values.
        tourney.online = false;
        tourney.gameType = 0;
        tourney.level = 0;
        tourney.playerName = " ";
        tourney.avatarIndex = 0;
        userId = 0;

        avatarVersion = "-";
        tableName = "-";
        avatarDownloaded = false;
        tableChips = 0;
    }
}
