package unnamed;

/**
 * Plain data holder: a style index and a coordinate array.
 */
public final class Frame {
    public byte styleIndex;
    public short[] coords;
}
