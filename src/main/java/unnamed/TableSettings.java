/*
 * Holder for an enabled flag, a byte amount, a label that starts as one space, and an index.
 */
package unnamed;

public final class TableSettings {

    public TableSettings() {
        enabled = false;
        amount = 0;
        label = " ";
        index = 0;
    }

    public boolean enabled;
    public byte amount;
    public String label;
    public byte index;
}
