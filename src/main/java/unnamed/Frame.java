package unnamed;

/**
 * Plain data holder: a kind byte and a coordinate array.
 */
public final class Frame {
    public byte kind;
    public short[] coords;
}
