/*
 * A list of strings with a cursor that wraps at both ends, plus a style and an enabled flag that
 * list screens read when they draw the entry.
 */
package unnamed;

public final class CyclicTextList {

    public Style style;
    public boolean enabled;
    public ObjectList items;
    public int index;
    public int offset;

    public CyclicTextList() {
        this.style = new Style();
        this.style.foreground = -65281;
        this.style.highlight = -65281;
        this.items = new ObjectList();
        this.enabled = true;
        this.index = 0;
    }

    public final String current() {
        return (String) this.items.get(this.index);
    }

    public final String next() {
        // The modulo wraps forward, so with 3 items index 2 becomes 0; an empty list throws
        // ArithmeticException here.
        this.index = (this.index + 1) % this.items.size;
        return (String) this.items.get(this.index);
    }

    public final String previous() {
        // Stepping below 0 wraps to the last item.
        --this.index;
        if (this.index < 0) {
            this.index = this.items.size - 1;
        }

        return (String) this.items.get(this.index);
    }
}
