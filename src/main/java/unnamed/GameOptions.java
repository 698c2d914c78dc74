package unnamed;

/**
 * Default player settings; reset() restores every field, and the constructor applies it once.
 */
public final class GameOptions implements GameStrings, GameConstants {

    public ScoreEntry tourney = new ScoreEntry();

    public String[] slots = new String[10];

    public byte mode;

    public byte level;
    public byte speed;

    public byte autoPlay;
    public byte limit;
    public boolean dealerFlag;
    public int onlineBank;
    public int borderColor;

    public String prefix;
    public String playerName;

    public int userId;
    public String lastTableName;
    public String tableName;
    public int count;

    public GameOptions() {
        reset();

        if (AppProperties.getStringProperty(
                GameCanvasBase.midlet, "CARRIER").equals("spri")) {
            mode = 0;
            autoPlay = 0;
        }
    }

    /**
     * autoPlay defaults to 1, except on the "spri" carrier where it starts at 0.
     */
    public final void reset() {
        mode = 0;
        level = 0;
        speed = 1;
        autoPlay = 1;

        if (AppProperties.getStringProperty(
                GameCanvasBase.midlet, "CARRIER").equals("spri")) {
            autoPlay = 0;
        }
        limit = 6;
        onlineBank = LEVEL_THRESHOLDS[0];
        borderColor = LEVEL_THRESHOLDS[0];
        prefix = " ";
        playerName = " ";

        // Copies the first ten chat phrases into the slots, so chatPhrases must hold at least
        // slots.length entries.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = chatPhrases[i];
        }

        tourney.online = false;
        tourney.gameType = 0;
        tourney.index = 0;
        tourney.title = " ";
        tourney.column = 0;
        userId = 0;

        lastTableName = "-";
        tableName = "-";
        dealerFlag = false;
        count = 0;
    }
}
