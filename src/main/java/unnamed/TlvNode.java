/*
 * Parses a byte reply into a tree of tagged nodes and finds children by tag. parse skips a header
 * that ends at the first zero byte and then reads entries until a zero byte: low tag bytes are
 * leaves whose text runs to the next zero, and tag bytes with the top bit set open nested nodes
 * that close at their own zero. getIntValue reads a leaf's text as a number, and toString prints
 * the tree with one tab per level.
 */
package unnamed;

public final class TlvNode {

    private TlvNode(byte tagByte, boolean container) {
        int i = tagByte;
        // Negative bytes become 128..255, so byte -128 gets tag 128, the tag ConnectScreen looks
        // up.
        if (tagByte < 0)
            i += 256;
        tag = i;
        if (container)
            children = new ObjectList();
    }

    public final int getIntValue() {
        // A null or empty value gives -1; text that is not a number throws NumberFormatException.
        if (value != null && value.length() != 0)
            return Integer.parseInt(value);
        else
            return -1;
    }

    private int getChildCount() {
        if (children == null)
            return 0;
        else
            return children.size;
    }

    public final TlvNode getChildByTag(int i) {
        return getNextChildByTag(i, null);
    }

    // Searches after the given child; if that child is not found, nothing is returned.
    public final TlvNode getNextChildByTag(int i, TlvNode after) {
        // Call only on container nodes, since a leaf has no children list; after is matched by
        // identity, not by tag.
        int j = 0;
        if (after != null) {
            for (; j < children.size; j++)
                if (children.get(j) == after) {
                    j++;
                    break;
                }

        }
        for (int l = j; l < children.size; l++)
            if (((TlvNode) children.get(l)).tag == i)
                return (TlvNode) children.get(l);

        return null;
    }

    public final String toString() {
        return appendTree(new StringBuffer(), this, 0).toString();
    }

    private static StringBuffer appendTree(StringBuffer buffer, TlvNode node, int i) {
        // A node with no children prints value=, which is null for an empty container.
        ObjectList list = node.children;
        TlvNode nodes[] = new TlvNode[list.size];
        nodes = (TlvNode[]) list.toArray(nodes);
        StringBuffer indentBuffer = new StringBuffer();
        for (int j = 0; j < i; j++)
            indentBuffer.append("\t");

        String s = indentBuffer.toString();
        for (int k = 0; k < nodes.length; k++) {
            buffer.append(s).append(" tag=").append(nodes[k].tag);
            if (nodes[k].getChildCount() > 0) {
                buffer.append("\n");
                appendTree(buffer, nodes[k], i + 1);
            } else {
                buffer.append(" value=").append(nodes[k].value).append("\n");
            }
        }

        return buffer;
    }

    private static final int skipToNull(byte data[], int i) {
        // Returns data.length when no zero byte follows, so the end of the data serves as a
        // terminator.
        for (; i < data.length && data[i] != 0; i++)
            ;
        return i;
    }

    // The header up to the first null byte is skipped; tags 1..127 carry a
    // null-terminated string, any other tag opens a nested node.
    public static final TlvNode parse(byte data[]) throws Exception {
        try {
            TlvNode root = new TlvNode((byte) 0, true);
            int i = skipToNull(data, 0);
            // Entries start just past the header's zero byte; each parser returns the index of its
            // closing zero, hence the +1.
            for (int j = i + 1; j < data.length;) {
                if (data[j] == 0)
                    break;
                if (data[j] > 127 || data[j] <= 0) {
                    j = parseConstructed(root, data, j) + 1;
                } else {
                    j = parsePrimitive(root, data, j) + 1;
                }
            }

            return root;
        } catch (Exception e) {
            // Any parse failure, such as an out-of-bounds index, is rethrown with the raw data as
            // text.
            throw new Exception((new StringBuffer()).append(
                    "Data not properly formatted!\nRaw Data:\n").append(
                    new String(data)).toString());
        }
    }

    private static final int parsePrimitive(TlvNode parent, byte data[], int i) {
        int j = i + 1;
        int k = skipToNull(data, j);
        // Bytes 5, 'a', 'b', 0 at index 0 give a tag 5 leaf with value ab and return 3.
        byte text[] = new byte[k - j];
        System.arraycopy(data, j, text, 0, k - j);
        TlvNode child = new TlvNode(data[i], false);
        child.value = new String(text);
        parent.children.add(child);
        return k;
    }

    private static final int parseConstructed(TlvNode parent, byte data[], int i) {
        TlvNode child = new TlvNode(data[i], true);
        parent.children.add(child);
        // The loop's j++ steps past each child's closing zero; an unterminated container returns
        // data.length, which also ends the outer loop.
        for (int j = i + 1; j < data.length; j++)
            if (data[j] == 0)
                return j;
            else if (data[j] > 127 || data[j] <= 0)
                j = parseConstructed(child, data, j);
            else
                j = parsePrimitive(child, data, j);

        return data.length;
    }

    private ObjectList children;
    private int tag;
    public String value;
}
