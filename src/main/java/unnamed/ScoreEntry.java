package unnamed;

/**
 * Plain record; a new entry is offline, at zero, with a single-space title.
 */
public final class ScoreEntry implements ChipTable {

    public boolean online = false;
    public byte gameType = 0;
    public byte index = 0;
    public String title = " ";
    public byte column = 0;
    public byte row = 0;
}
