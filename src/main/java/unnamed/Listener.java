/*
 * Shared constant tables: ten chip values, six ascending pairs in which the second value doubles
 * the first, and six bank thresholds that TableScreen compares the bank against, one per level.
 */
package unnamed;

public interface Listener {
    public static final int chipValues[] = {
        1, 5, 25, 100, 500, 1000, 5000, 25000, 100000, 500000
    };
    public static final int rangeTable[][] = {
        {
            5, 10
        }, {
            25, 50
        }, {
            50, 100
        }, {
            100, 200
        }, {
            200, 400
        }, {
            500, 1000
        }
    };
    public static final int bankThresholds[] = {
        1000, 5000, 10000, 20000, 40000, 100000
    };
}
