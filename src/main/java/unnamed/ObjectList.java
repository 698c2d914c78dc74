package unnamed;

/**
 * A simple resizable list of objects.
 */
public final class ObjectList {
    private final void grow() {
        // Capacity grows by 4 each time, for example 4 to 8.
        int len = items.length + 4; Object[] newItems = new Object[len];
        System.arraycopy(items, 0, newItems, 0, items.length);
        items = null; items = newItems;
    }
    /**
     * Shifts across the whole buffer, not just size, and nulls the final slot.
     */
    private final void shiftLeft(int from) {
        for (int i = from; i < items.length - 1; i++) {
            items[i] = items[i + 1];
        }
        items[items.length - 1] = null;
    }
    /**
     * Retrieves the item at the given index.
     * @param    index
     * @return   the item at the given index
     */
    public final Object get(int index)
    {
        if (index >= 0 && index < size) return items[index];
        throw new ArrayIndexOutOfBoundsException();
    }
    private void removeAt(int index) {
        if (index>=0&&index<size) { shiftLeft(index); size--; }
        else throw new ArrayIndexOutOfBoundsException();
    }
    public final void remove(Object o) {
        if (o==null) return;
   	    int i=indexOf(o);
        if (i>=0 && i< size) removeAt(i);
    }
    /**
     * Appends the given object to the list, automatically
     * resizing the container as necessary. If o is null, it will not be added.
     *
     * @param    o the object to append
     * @return the 'o' argument
     */
    public final Object add(Object o) {
        // Nulls are never stored, so indexOf can call equals on every entry without a null check.
        if (o == null) return null;
        // Growth happens when size reaches length-1, so the last slot is always empty. Capacity 4
        // holds 3 items before growing.
        if (size>=items.length-1) grow();
        items[size]=o; size++;
        return o;
    }
    public final int indexOf(Object o) {
        if (o==null) return -1;
        for (int i=0;i<size;i++) {
            // Uses equals and returns the first match, so remove deletes only the first of several
            // equal items.
            if (items[i].equals(o)) return i;
        }
        return -1;
    }
    public final boolean contains(Object o) {
        if (indexOf(o)!=-1) return true;
        return false;
    }
    public final Object[] toArray(Object[] a) {
        // The caller's array must hold at least size elements, or arraycopy throws.
        System.arraycopy(items,0,a,0,size);
        return a;
    }
    public final void clear() {
        // Clearing discards the buffer and restarts at capacity 4.
        items=new Object[4]; size=0;
    }
    /**
     * The number of items in the list.
     */
    public int size;
    /**
     * The inner buffer of objects that is automatically
     * resized when items are added.
     */
    public Object[] items;
    /**
     * Creates a new list with an initially empty
     * internal buffer of objects.
     */
    public ObjectList() {
        this(4);
    }
    private ObjectList(int initialSize) {
        items=new Object[initialSize];
    }
}
