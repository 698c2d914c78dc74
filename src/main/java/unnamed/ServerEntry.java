/*
 * Plain field record: name, group, place, id, current and starting chips, in-play flag, avatar.
 */
package unnamed;

public final class ServerEntry {

    public String name;
    public byte group;
    public short place;
    public short id;
    public int chips;
    public int startChips;
    public boolean inPlay;
    public byte avatar;
}
