/*
 * A widget that holds child widgets through a FocusManager and merges repeated repaint requests at
 * the root form.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Form extends Widget {
    public FocusManager focusManager;
    /**
     * Set when a repaint event is posted and cleared by paint, so each root form has at most one
     * event 4 in flight between paints.
     */
    public boolean dirty;

    public Form(Form parentForm) {
        super(parentForm);
        focusManager = new FocusManager();
        dirty = false;
    }

    public final void addWidget(Widget widget) {
        focusManager.addWidget(widget);
    }

    public final void setFocus(Widget widget) {
        focusManager.setFocus(widget);
    }

    public final void removeWidget(Widget widget) {
        focusManager.removeWidget(widget);
    }

    public final Widget getFocused() {
        return focusManager.focused;
    }

    public void onShow() {
        requestRepaint();
    }

    public void onHide() {
    }

    public void paint(Graphics g) {
        super.paint(g);
        focusManager.paint(g);
        dirty = false;
    }

    public void handleEvent(int eventType, int data1, int data2) {
        // The children get each event first, and Widget's own handling runs after.
        focusManager.handleEvent(eventType, data1, data2);
        super.handleEvent(eventType, data1, data2);
    }

    public final void requestRepaint() {
        // Only the root form posts the event; nested forms pass the request to their parent.
        // ScreenManager handles event 4 by flushing the frame while the top form is dirty.
        if (parent == null) {
            if (!dirty) {
                Framework.postEvent(4, 0, 0);
                dirty = true;
            }
            return;
        }
        parent.requestRepaint();
    }

    public void update() {
    }
}
