package unnamed;

/**
 * The board cards dealt in the current hand, in the order they came.
 */
public final class History
{

    /** Forgets the cards of the previous hand. */
    public final void clear ()
    {
        size = 0;
    }


    /** Adds the next card. */
    public final void record (final byte value)
    {
        values[size++] = value;
    }


    /** Returns the card recorded at index i. */
    public final byte valueAt (final int i)
    {
        return values[i];
    }


    /** the cards recorded: three on the flop, one on the turn and one on the river. */
    private final byte[] values = new byte[5];
    /** the number of cards recorded. */
    public byte size;
}
