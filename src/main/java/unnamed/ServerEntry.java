package unnamed;

/**
 * Plain field holder with no logic of its own.
 */
public final class ServerEntry {

    public String name;
    public byte kind;
    public short width;
    public short height;
    public int count;
    public int size;
    public boolean locked;
    public byte flag;
}
