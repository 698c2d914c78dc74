package unnamed;

/**
 * Plain record; a new entry is inactive, at zero, with a single-space letter.
 */
public final class ScoreEntry implements ChipTable {

    public boolean active = false;
    public byte level = 0;
    public byte index = 0;
    public String letter = " ";
    public byte column = 0;
    public byte row = 0;
}
