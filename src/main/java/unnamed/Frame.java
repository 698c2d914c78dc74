package unnamed;

/**
 * Plain data holder: a table's dealer seat and the entry seated in each seat.
 */
public final class Frame {
    public byte dealer;
    public short[] seats;
}
