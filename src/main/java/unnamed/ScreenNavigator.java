/*
 * Keeps an ordered list of Region widgets and tracks the focused one. handleKey passes each key to
 * that widget. On event 8 it moves focus forward or back through the list, skipping widgets whose
 * tabIndex is -1 and wrapping at the ends. setCurrent hides the previous widget and looks up
 * focusIndex from the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenNavigator {
    public ObjectList screenHolder;
    public Region currentWidget;
    public int focusIndex;
    public int nextKey;
    public int prevKey;

    public ScreenNavigator() {
        screenHolder = new ObjectList();
        currentWidget = null;
        focusIndex = -1;
        nextKey = 0;
        prevKey = 0;
    }

    public final void setCurrent(Region widget) {
        if (currentWidget != null) {
            currentWidget.hide();
        }

        currentWidget = widget;

        if (currentWidget == null) {
            focusIndex = -1;
        } else {
            focusIndex = screenHolder.indexOf(currentWidget);
        }
    }

    public final void addWidget(Region widget) {
        screenHolder.add(widget);
    }

    public final void removeWidget(Region widget) {
        if (widget == currentWidget) {
            setCurrent(null);
        }

        screenHolder.remove(widget);
        // The index is looked up again because removing an earlier widget shifts the current
        // widget's position.
        focusIndex = screenHolder.indexOf(currentWidget);
    }

    public final void paintAll(Graphics graphics) {
        for (int i = 0; i < screenHolder.count; ++i) {
            Region region = (Region) screenHolder.get(i);
            region.paint(graphics);
        }
    }

    // moves the focus to the next widget that can take it, wrapping around
    private void focusNext() {
        Region region = null;
        int currentIndex = focusIndex;

        // The search takes at most count steps, so one full lap ends it. If every widget has
        // tabIndex -1, focus stays unchanged. Starting from focusIndex -1, the first step lands on
        // index 0.
        for (int i = 0; i < screenHolder.count; ++i) {
            currentIndex += 1;

            if (currentIndex >= screenHolder.count) {
                currentIndex = 0;
            }

            region = (Region) screenHolder.get(currentIndex);

            if (region.tabIndex != -1) {
                setCurrent(region);
                break;
            }
        }


        Display.getInstance().refresh();
    }

    private void focusPrevious() {
        Region region = null;
        int currentIndex = focusIndex;

        for (int i = 0; i < screenHolder.count; ++i) {
            currentIndex -= 1;

            // The search wraps to the last widget. A search that starts from -1 also begins there.
            if (currentIndex < 0) {
                currentIndex = screenHolder.count - 1;
            }

            region = (Region) screenHolder.get(currentIndex);

            if (region.tabIndex != -1) {
                setCurrent(region);
                break;
            }
        }


        Display.getInstance().refresh();
    }

    //key handler
    public final void handleKey(int eventType, int keyData, int flags) {

        if (currentWidget != null) {
            // The focused widget receives every key first, including the keys that then move focus
            // away from it.
            currentWidget.handleKey(eventType, keyData, flags);
        }

        switch (eventType) {
            case 8:
                if (keyData == nextKey) {
                    focusNext();
                } else if (keyData == prevKey) {
                    focusPrevious();
                }
                break;
        }
    }
}
