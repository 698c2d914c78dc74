/*
 * Base class for widgets that live inside a Form2 parent. Bounds are stored with the parent's base
 * position added, and getX, getY and getAbsolutePosition subtract it again to give values relative
 * to the parent. Events are routed to the onKey and onCommand hooks that subclasses override, and
 * redraw requests are passed up to the parent.
 */
package unnamed;

public class ChildSprite extends Widget {
    public Form2 parent;
    public byte state;
    public int lineSpacing;

    public ChildSprite(Form2 newParent) {
        this.parent = newParent;
        this.state = -1;
        if (this.parent != null) {
            // Without a parent, the child keeps its default style and is not registered with
            // anything.
            this.style.copyFrom(this.parent.style);
            newParent.addChild(this);
        }
    }

    @Override // unnamed.Widget
    public void setBounds(int x, int y, int width, int height) {
        // The given coordinates are parent-relative. For example, x=10 under a parent with base
        // x=30 is stored as left=40.
        super.setBounds(x, y, width, height);
        if (this.parent != null) {
            this.bounds.left += this.parent.getBaseX();
            this.bounds.top += this.parent.getBaseY();
        }
    }

    @Override // unnamed.Widget
    public void setBounds(Rect size) {
        super.setBounds(size);
        if (this.parent != null) {
            this.bounds.left += this.parent.getBaseX();
            this.bounds.top += this.parent.getBaseY();
        }
    }

    /**
     * Returns a copy with the parent offset removed, so for left=40 and parent base 30 the
     * result's left is 10. The stored bounds are not changed.
     */
    public final Rect getAbsolutePosition() {
        Rect r = this.bounds.copy();
        if (this.parent != null) {
            r.left -= this.parent.getBaseX();
            r.top -= this.parent.getBaseY();
        }
        return r;
    }

    public void setY(int newY) {
        this.bounds.top = newY;
        if (this.parent != null) {
            this.bounds.top += this.parent.getBaseY();
        }
    }

    public final int getX() {
        return this.parent != null ? this.bounds.left - this.parent.getBaseX() : this.bounds.left;
    }

    public final int getY() {
        return this.parent != null ? this.bounds.top - this.parent.getBaseY() : this.bounds.top;
    }

    /**
     * Calls the Widget version, bypassing this class's parent-relative getX.
     */
    public final int getBaseX() {
        return super.getX();
    }

    public final int getBaseY() {
        return super.getY();
    }

    public void handleEvent(int dtype, int arg1, int arg2) {
        // Type 5 carries a command in arg1. Every frame tick calls onCommand with -1, so
        // subclasses can use onCommand as a periodic hook. arg2 is never read.
        switch (dtype) {
            case 5:
                onCommand(arg1);
                return;
            case EventListener.KEY_PRESSED /* 8 */:
                onKey(arg1);
                return;
            case EventListener.FRAME_TICK /* 16 */:
                onCommand(-1);
                return;
            default:
                return;
        }
    }

    public void invalidate() {
        // A child without a parent does nothing here.
        if (this.parent != null) {
            this.parent.invalidate();
        }
    }

    public void update() {
    }

    public void onKey(int key) {
    }

    public void onCommand(int command) {
    }
}
