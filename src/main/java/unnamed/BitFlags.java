/*
 * Keeps two bit masks: setFlags ORs bits into both, clearFlags removes them only from the first.
 */
package unnamed;

public final class BitFlags
  {

    private static int heldKeys;

    private static int latchedKeys;

  public static void setFlags(int f)
    {
        heldKeys |= f;

        latchedKeys |= f;
    }

    public static void clearFlags(int f)
  {
        heldKeys &= ~f;
    }
}
