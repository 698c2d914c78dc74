/*
 * Keeps a stack of up to 16 forms and routes posted events to the top one. push and replace only
 * park the new form in pending and post event 1 or 3. dispatch later hides the top form, pushes or
 * swaps, calls update on the new form and shows it, so screen changes happen on the event loop.
 * While pending is set, ordinary events are held back from the forms.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager {

    private static Form[] stack = new Form[16];
    private static Form pending;
    private static int top     = -1;

    public static void dispatch(int action, int param1, int param2) {
        switch (action) {
            case 1:
                pause();
                pushPending();
                resume();
                return;

            case 2:
                pause();
                pop();
                resume();
                return;

            case 3:
                pause();
                swapPending();
                resume();
                return;

            case 4:
                tick();
                return;

            case 5:
                // Event 5 is a timer firing: an inactive timer drops it, and a timer with a
                // listener delivers it there; otherwise it goes on to the top form.
                CallbackTimer timer = CallbackTimer.findOrCreate(param1);
                if (!timer.active) return;

                timer.fired = false;
                if (timer.listener != null) {
                    timer.listener.handleEvent(action, param1, param2);
                    return;
                }
                break;

            default:
                break;
        }

        // During shutdown, key press and release events (8 and 9) go to Vibration instead of any
        // form.
        if (GameScreen.shuttingDown &&
            ((action == 8) || (action == 9))) {
            if (action == 8) {
                Vibration.keyPressed(param1);
            } else {
                Vibration.keyReleased(param1);
            }
            return;
        }

        if ((top >= 0) && (pending == null)) {
            stack[top].handleEvent(action, param1, param2);
        }
    }

    public static void paint(Graphics g) {
        if (top < 0) return;
        stack[top].paint(g);
    }

    public static void tick() {
        if (top < 0) return;

        // Flushes only when the top form has a repaint pending, meaning dirty was set by
        // Form.requestRepaint.
        if (stack[top].dirty) {
            GameScreen.flushFrame();
        }
    }

    public static void push(Form screen) {
        pending = screen;
        Framework.postEvent(1, 0, 0);
    }

    public static void replace(Form screen) {
        pending = screen;
        Framework.postEvent(3, 0, 0);
    }

    public static Form current() {
        if (top < 0) return null;
        return stack[top];
    }

    private static void resume() {
        if (top < 0) return;
        stack[top].onShow();
    }

    private static void swapPending() {
        if (top < 0) return;
        // Replace reuses the top slot, so the replaced form gets onHide but is never resumed.
        stack[top] = pending;
        stack[top].update();
        pending = null;
    }

    private static void pop() {
        if (top < 0) return;
        stack[top--] = null;
    }

    private static void pause() {
        if (top < 0) return;
        stack[top].onHide();
    }

    private static void pushPending() {
        // update runs here, when the form becomes the top, and screens build their widgets in it.
        stack[++top] = pending;
        stack[top].update();
        pending = null;
    }

}
