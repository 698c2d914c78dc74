/*
 * A Region that hosts a ScreenStack of child regions and hands attach, detach, replace, painting
 * and layout to it. Repaint requests climb the parent chain to the root screen, which posts event
 * 4 once and then ignores further refreshes until its next paint clears shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen extends Region {

    public boolean shown;
    public ScreenStack container = new ScreenStack();

    public BaseScreen(BaseScreen parent) {
        super(parent);
        this.shown = false;
    }

    public final void attach(Region theRegion) {
        this.container.attach(theRegion);
    }

    public final void detach(Region theRegion) {
        this.container.detach(theRegion);
    }

    public final void replace(Region theRegion) {
        this.container.replace(theRegion);
    }

    public final Region getChild() {
        return this.container.current;
    }

    public void start() {

        refresh();
    }

    public void release() {

    }

    public void paint(Graphics theGraphics) {
        super.paint(theGraphics);
        this.container.paint(theGraphics);
        // Clearing shown after each paint lets the next refresh at the root post a new event;
        // refreshes arriving before this post nothing more.
        this.shown = false;
    }

    public void onHide() {

    }

    @Override
    public void setRegion(int theX, int theY, int theWidth) {
        this.container.setRegion(theX, theY, theWidth);
        super.setRegion(theX, theY, theWidth);
    }

    @Override
    public final void refresh() {
        // Only the parentless root posts the event; every nested screen hands the request up to
        // its parent.
        if (this.parent == null) {
            if (!this.shown) {
                EventPump.post(4, 0, 0);
                this.shown = true;
            }
            return;
        }
        this.parent.refresh();
    }
}
