/*
 * Hosts child widgets in a ControlManager, painting them after its own sprite and passing events
 * to them before its own handling. Redraw requests climb the parent chain to the root, which posts
 * event type 4 and then posts no more until the next paint clears invalidated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Generic screen with child widgets.
 */
public class Form2 extends ChildSprite {

	public boolean invalidated;
	public ControlManager children;

	public Form2(Form2 parent) {
		super(parent);
		this.invalidated = false;
		this.children = new ControlManager();
	}

	public final void addChild(ChildSprite child) {
		children.add(child);
	}

	public final void removeChild(ChildSprite child) {
		children.remove(child);
	}

	public final void setFocus(ChildSprite child) {
		children.setActive(child);
	}

	public final ChildSprite getActiveChild() {
		return children.active;
	}

	public void activate() {
		DebugLog.v1Log.log("Activating").flush();
		invalidate();
	}

	public void onShow() {}

	public void paint(Graphics g) {
		super.paint(g);

		children.paint(g);
		
		this.invalidated = false;
	}

	public void handleEvent(int type, int param1, int param2) {
		children.handleEvent(type, param1, param2);
		super.handleEvent(type, param1, param2);
	}

	public final void invalidate() {
		if (this.parent == null) {
			// Further calls before a paint are only logged, so one repaint event is queued per
			// paint.
			if (!invalidated) {
				DebugLog.evtLog.log("Invalidating").flush();
				EventQueue.post(4, 0, 0);

				this.invalidated = true;
			} else {
				DebugLog.evtLog.log("Already invalidated").flush();
			}
		} else {
			this.parent.invalidate();
		}
	}

	public void onHide() {}

}
