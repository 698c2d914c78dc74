package unnamed;

/**
 * Twenty ascending values each; every SMALL_BLINDS entry is half the BIG_BLINDS entry at the same
 * index.
 */
public interface ChipTable {
    public static final int[] BIG_BLINDS = {10, 20, 30, 50, 70, 100, 150, 200, 300, 500, 1000, 1500, 2000, 3000, 5000, 7000, 10000, 15000, 20000, 30000};
    public static final int[] SMALL_BLINDS = {5, 10, 15, 25, 35, 50, 75, 100, 150, 250, 500, 750, 1000, 1500, 2500, 3500, 5000, 7500, 10000, 15000};
}
