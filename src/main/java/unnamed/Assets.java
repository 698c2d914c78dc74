/*
 * Static tables with no behaviour: resource paths looked up by their position, and screen
 * coordinates and offsets kept as parallel arrays. Arrays that share a length line up entry by
 * entry, so one index reads matching values from each, and reordering one array without the others
 * mismatches them.
 */
package unnamed;

/**
 * Constant tables: resource paths, layout positions and offsets.
 */
public final class Assets {

    /**
     * topPanelY and bottomPanelY both hold eight entries; keep them the same length.
     */
    public static final short[] topPanelY = new short[]{ -101, -67, -33, 0, 11, 22, 34, 46};
    /**
     * Runs downward from 320 to 147 while topPanelY climbs from -101 to 46, entry for entry.
     */
    public static final short[] bottomPanelY = new short[]{320, 292, 265, 238, 216, 193, 172, 147};
    /**
     * Fifty-one paths: the first five end in .lf and the rest are .png images. Each position is
     * the lookup key, so inserting or removing an entry shifts every later index.
     */
    public static final String[] imagePaths = new String[]{
        /* 0 */ "/KareFiveDots10.lf",
        /* 1 */ "/Arial7.lf",
        /* 2 */ "/Arial8.lf",
        /* 3 */ "/Arial10.lf",
        /* 4 */ "/Arial12.lf",
        /* 5 */ "/hourglass.png",
        /* 6 */ "/title.png",
        /* 7 */ "/phil_name.png",
        /* 8 */ "/big_chip.png",
        /* 9 */ "/dialogbox.png",
        /* 10 */ "/check.png",
        /* 11 */ "/x.png",
        /* 12 */ "/back.png",
        /* 13 */ "/ologo.png",
        /* 14 */ "/web_address.png",
        /* 15 */ "/chip_animations.png",
        /* 16 */ "/bottom_green.png",
        /* 17 */ "/ad_tile.png",
        /* 18 */ "/cardnums_letters.png",
        /* 19 */ "/symbols.png",
        /* 20 */ "/dealer_chip.png",
        /* 21 */ "/small_card.png",
        /* 22 */ "/table_top.png",
        /* 23 */ "/table_green.png",
        /* 24 */ "/top_green.png",
        /* 25 */ "/chips.png",
        /* 26 */ "/default_avatars.png",
        /* 27 */ "/nums.png",
        /* 28 */ "/pot.png",
        /* 29 */ "/quote_tails.png",
        /* 30 */ "/dealer_hand.png",
        /* 31 */ "/flopturnriver.png",
        /* 32 */ "/advert.png",
        /* 33 */ "/you_win.png",
        /* 34 */ "/checkerboard.png",
        /* 35 */ "/x_red.png",
        /* 36 */ "/check_red.png",
        /* 37 */ "/backarrow_red.png",
        /* 38 */ "/default_avatars_big.png",
        /* 39 */ "/arm_bar.png",
        /* 40 */ "/H2H_BG.png",
        /* 41 */ "/large_card.png",
        /* 42 */ "/betbox.png",
        /* 43 */ "/default_avatars_big_0.png",
        /* 44 */ "/default_avatars_big_1.png",
        /* 45 */ "/default_avatars_big_2.png",
        /* 46 */ "/default_avatars_big_3.png",
        /* 47 */ "/default_avatars_big_4.png",
        /* 48 */ "/default_avatars_big_5.png",
        /* 49 */ "/default_avatars_big_6.png",
        /* 50 */ "/default_avatars_big_7.png"};

    public static final int[] blinkColors = new int[]{-15839, -271482};
    /**
     * Four rows, 16 pixels apart except for the last step of 18.
     */
    public static final int[] bankLabelY = new int[]{64, 80, 96, 114};
    public static final int[] chatRowY = new int[]{118, 138, 158, 178};
    /**
     * bubbleX, bubbleY and bubbleTail hold six entries each; the first five share x 75 and step y
     * by 52 to 54, while the sixth sits apart at 3, 200.
     */
    public static final int[] bubbleX = new int[]{75, 75, 75, 75, 75, 3};
    public static final int[] bubbleY = new int[]{26, 80, 134, 186, 240, 200};

    public static final byte[] bubbleTail = new byte[]{2, 2, 2, 2, 2, 0};
    /**
     * The four hu arrays and huBubbleTail hold six entries each; entries 2 to 4 are zero in both
     * position and size.
     */
    public static final int[] huBubbleX = new int[]{42, 88, 0, 0, 0, 7};
    public static final int[] huBubbleY = new int[]{14, 50, 0, 0, 0, 202};
    public static final int[] huBubbleW = new int[]{110, 70, 0, 0, 0, 110};
    public static final int[] huBubbleH = new int[]{30, 30, 0, 0, 0, 30};

    /**
     * Differs from bubbleTail only in the first entry.
     */
    public static final byte[] huBubbleTail = new byte[]{3, 2, 2, 2, 2, 0};

    /**
     * flopDealX and flopDealY pair up over ten entries; flopDealY stays 0 for the first seven.
     */
    public static final byte[] flopDealX = new byte[]{-24, -17, -11, -3, 11, 22, 33, 44, 55, 66};

    /**
     * From index 7 on, y drops by 6 per entry while flopDealX keeps stepping by 11.
     */
    public static final byte[] flopDealY = new byte[]{0, 0, 0, 0, 0, 0, 0, -6, -12, -18};

    /**
     * turnDealX and turnDealY pair up over seven entries.
     */
    public static final byte[] turnDealX = new byte[]{55, 55, 55, 55, 57, 59, 61};

    /**
     * y climbs from -21 to 0 in steps of 7 over the first four entries, then falls by 6 per entry
     * as turnDealX moves right by 2.
     */
    public static final byte[] turnDealY = new byte[]{-21, -14, -7, 0, -6, -12, -18};
}
