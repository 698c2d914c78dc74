/*
 * Static drawing tables: two eight-entry short tables, the resource paths (five .lf files followed
 * by PNG images), two colours, and four byte tables of x and y positions. The position tables are
 * filled in the static initializer.
 */
package unnamed;

public final class TableLayout {
    /**
     * blindLevels rises from -63 to 38 while blindOffsets falls from 208 to 100, with eight
     * entries in each.
     */
    public static final short blindLevels[] = {
        -63, -38, -13, 0, 10, 19, 28, 38
    };
    public static final short blindOffsets[] = {
        208, 193, 181, 165, 149, 133, 117, 100
    };
    public static final String imagePaths[] = {
        "/KareFiveDots10.lf", "/Arial7.lf", "/Arial8.lf", "/Arial10.lf", "/Arial12.lf", "/hourglass.png", "/title.png", "/phil_name.png", "/big_chip.png", "/dialogbox.png", 
        "/check.png", "/x.png", "/back.png", "/ologo.png", "/web_address.png", "/chip_animations.png", "/bottom_green.png", "/ad_tile.png", "/cardnums_letters.png", "/symbols.png", 
        "/dealer_chip.png", "/small_card.png", "/table_top.png", "/table_green.png", "/top_green.png", "/chips.png", "/default_avatars.png", "/nums.png", "/pot.png", "/quote_tails.png", 
        "/dealer_hand.png", "/flopturnriver.png", "/advert.png", "/you_win.png", "/checkerboard.png", "/x_red.png", "/check_red.png", "/backarrow_red.png", "/default_avatars_big.png", "/arm_bar.png", 
        "/H2H_BG.png", "/large_card.png", "/betbox.png", "/default_avatars_big_0.png", "/default_avatars_big_1.png", 
        "/default_avatars_big_2.png", "/default_avatars_big_3.png", "/default_avatars_big_4.png", "/default_avatars_big_5.png", "/default_avatars_big_6.png", "/default_avatars_big_7.png"
    };
    public static final int colorPalette[] = {
        -15839, -271482
    };
    public static final byte positionsX[];
    public static final byte positionsY[];
    public static final byte shortPositionsX[];
    public static final byte shortPositionsY[];

    static {
        int paddingTop[] = {
            40, 50, 60, 70
        };
        short paddingBottom[] = {
            81, 101, 121
        };
        int paddingLeft[] = {
            50, 50, 50, 50, 50, 3
        };
        int paddingRight[] = {
            2, 38, 74, 110, 146, 126
        };
        byte paddingExtra[] = {
            2, 2, 2, 2, 2, 0
        };
        int pixelAdjusts[] = {
            2, 43, 0, 0, 0, 2
        };
        int horizontalOffsets[] = {
            14, 37, 0, 0, 0, 126
        };
        int verticalOffsets[] = {
            110, 70, 0, 0, 0, 110
        };
        int cornerRadii[] = {
            30, 30, 0, 0, 0, 30
        };
        byte flagBits[] = {
            3, 2, 0, 0, 0, 0, 0
        };
        // positionsX and positionsY pair up entry by entry over ten entries. x rises from -24 to
        // 31, while y stays 0 for the first seven entries and then drops by 6 per entry to -18.
        positionsX = new byte[] {
            -24, -17, -11, -3, 4, 11, 19, 23, 27, 31
        };
        positionsY = new byte[] {
            0, 0, 0, 0, 0, 0, 0, -6, -12, -18
        };
        // The short tables pair up over seven entries. y climbs by 7 to 0 at the fourth entry and
        // then falls by 6 per entry, matching the tail of positionsY.
        shortPositionsX = new byte[] {
            34, 34, 34, 34, 36, 38, 40
        };
        shortPositionsY = new byte[] {
            -21, -14, -7, 0, -6, -12, -18
        };
    }
}
