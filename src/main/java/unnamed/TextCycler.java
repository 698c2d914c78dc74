/*
 * Steps through a list of strings in either direction, wrapping at both ends, with index holding
 * the current string's position.
 */
package unnamed;

public final class TextCycler {

    public ObjectList items;
    public int offset;
    public TextStyle skin;
    public int index;
    public boolean wrapping;

    public TextCycler() {
        skin = new TextStyle();
        skin.backgroundColor = -65281;
        skin.highlightColor = -65281;
        items = new ObjectList();
        wrapping = true;
        index = 0;
    }

    public final String current() {
        return (String) items.get(index);
    }

    public final String next() {
        // For example, with 3 items index 2 goes to 0.
        index = (index + 1) % items.size;
        return (String) items.get(index);
    }

    public final String previous() {
        index--;
        if (index < 0) {
            // Stepping back from the first item wraps to the last one.
            index = items.size - 1;
        }
        return (String) items.get(index);
    }

}
