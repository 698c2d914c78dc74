package unnamed;

/**
 * Table levels 0 to 5 (Fish to Legend) and tourney sizes. The level values are those of Listener,
 * which the help text lists.
 */
public interface GameConstants {
    /**
     * Chip denominations, smallest first; the chip stacks read indexes 0 to 9.
     */
    public static final int[] CHIP_VALUES = Listener.chipValues;
    /**
     * Small and big blind of each level.
     */
    public static final int[][] BET_RANGES = Listener.rangeTable;
    /**
     * Minimum bank of each level; the buy-in is deducted on entry.
     */
    public static final int[] LEVEL_THRESHOLDS = Listener.bankThresholds;
    public static final int[] BUY_INS = LEVEL_THRESHOLDS;
    /**
     * Players in each tourney size; a tourney seats them at tables of six.
     */
    public static final short[] TOURNEY_SIZES = {
        6, 12, 18, 24, 30
    };
    /**
     * Prize of each finishing place per tourney size, counted in buy-ins; each row shares out the
     * buy-ins of all its players.
     */
    public static final int[][] PRIZE_SHARES = {
        {
            4, 2
        }, {
            6, 4, 2
        }, {
            9, 6, 3
        }, {
            12, 7, 5
        }, {
            15, 8, 5, 2
        }
    };
}
