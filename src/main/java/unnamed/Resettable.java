package unnamed;

/**
 * A state that can go back to its starting values.
 */
public interface Resettable
{
    void reset ();
}
