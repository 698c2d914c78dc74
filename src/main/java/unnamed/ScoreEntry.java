package unnamed;

/**
 * Plain record; a new entry is offline, at zero, with a single-space player name.
 */
public final class ScoreEntry implements ChipTable {

    public boolean online = false;
    public byte gameType = 0;
    public byte level = 0;
    public String playerName = " ";
    public byte avatarIndex = 0;
    public byte sizeIndex = 0;
}
