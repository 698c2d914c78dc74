/*
 * Keeps an ordered list of a form's widgets and which one has focus, paints them in list order and
 * moves focus on key events. setFocus resets the widget that loses focus and keeps focusIndex in
 * step with the list. handleEvent passes each event to the focused widget before checking for the
 * focus keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusManager {

    public ItemStore widgets;
    /**
     * Null means nothing has focus, with focusIndex -1.
     */
    public Widget    focused;
    public int       focusIndex;
    public int       upKey;
    public int       downKey;

    public FocusManager() {
        widgets    = new ItemStore();
        focused    = null;
        focusIndex = -1;
        upKey      = 0;
        downKey    = 0;
    }

    public final void setFocus(Widget widget) {
        if (focused != null) {
            // The outgoing widget is reset before the new one is stored, even when the same widget
            // is set again.
            focused.reset();
        }
        focused = widget;
        if (focused == null) {
            focusIndex = -1;
            return;
        }
        focusIndex = widgets.indexOf(focused);
    }

    public final void addWidget(Widget widget) {
        widgets.addElement(widget);
    }

    public final void removeWidget(Widget widget) {
        if (widget == focused) {
            setFocus(null);
        }
        widgets.removeElement(widget);
        // Removal shifts later widgets down, so the index is looked up again.
        focusIndex = widgets.indexOf(focused);
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < widgets.size; i++) {
            ((Widget) widgets.elementAt(i)).paint(g);
        }
    }

    // Moves focus to the next widget that can take it, wrapping around.
    private void focusNext() {
        Widget widget = null;
        int count = widgets.size;
        int index = focusIndex;

        // Tries at most one full lap, skipping widgets whose focusOrder is -1. For example, with
        // three widgets, focusIndex 2 and widget 0 not focusable, it wraps to 0, skips it and
        // focuses widget 1. With no focusable widget, focus stays as it was.
        for (int i = 0; i < count; i++) {
            index++;
            if (index >= widgets.size) index = 0;
            widget = (Widget) widgets.elementAt(index);
            if (widget.focusOrder != -1) {
                setFocus(widget);
                break;
            }
        }
        // A repaint is requested even when focus did not move.
        ScreenManager.current().requestRepaint();
    }

    // Moves focus to the previous widget that can take it, wrapping around.
    private void focusPrevious() {
        Widget widget = null;
        int count = widgets.size;
        int index = focusIndex;

        for (int i = 0; i < count; i++) {
            index--;
            if (index < 0) index = widgets.size - 1;
            widget = (Widget) widgets.elementAt(index);
            if (widget.focusOrder != -1) {
                setFocus(widget);
                break;
            }
        }
        ScreenManager.current().requestRepaint();
    }

    public final void handleEvent(int eventType, int data1, int data2) {
        if (focused != null) {
            // The focused widget sees the event before focus can move away from it.
            focused.handleEvent(eventType, data1, data2);
        }
        switch (eventType) {
            // Event 8 is the key press, the same code ScreenManager routes to keyPressed; upKey
            // moves forward and downKey moves back, and both start at 0.
            case 8:
                if (data1 == upKey) {
                    focusNext();
                } else if (data1 == downKey) {
                    focusPrevious();
                }
                break;
            default:
                break;
        }
    }

}
