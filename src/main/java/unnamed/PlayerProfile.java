package unnamed;

public final class PlayerProfile implements ChipTable {

    /**
     * The constructor fills every slot with -1 but leaves keys at 0.
     */
    public PlayerProfile() {
        slots = new byte[5];
        for (byte i = 0; i < 5; i++)
            slots[i] = -1;

        flags = new byte[3];
        keys = new byte[5];
        email = "";
        avatar = "";
        sessionToken = "";
    }

    /**
     * Only slots and keys 0..1 are cleared, so higher entries keep their values.
     */
    public final void reset() {
        name = "NoName";
        type = -1;
        online = false;
        muted = false;
        banned = false;
        score = 0;
        level = 0;
        rank = 0;
        coins = 0;
        slots[0] = -1;
        slots[1] = -1;
        flags[0] = 0;
        flags[1] = 0;
        flags[2] = 0;
        mode = -1;
        keys[0] = -1;
        keys[1] = -1;
        email = "";
        avatar = "";
        sessionToken = "";
    }

    public String name;
    public boolean online;
    public boolean muted;
    public boolean banned;
    public int score;
    public int level;
    public byte rank;
    public int coins;
    public byte slots[];
    public byte flags[];
    public byte mode;
    public byte keys[];
    public String email;
    public String avatar;
    public String sessionToken;
    public byte type;
}
