package unnamed;

public final class BitFlags
  {

    private static int enabledKeys;

    private static int disabledKeys;

  public static void setFlags(int f)
    {
        int newKeyCodes = f;

        enabledKeys |= newKeyCodes;

        disabledKeys |= newKeyCodes;
    }

    public static void clearFlags(int f)
  {
        int clearedKeyCodes = f;

        enabledKeys &= ~clearedKeyCodes;
    }
}
