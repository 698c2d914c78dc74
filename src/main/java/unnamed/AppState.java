/*
 * Holds one public static flag shared across the whole application.
 */
package unnamed;

/**
 * Application-wide flags.
 */
public final class AppState {
    public static boolean leavingTable;
}
