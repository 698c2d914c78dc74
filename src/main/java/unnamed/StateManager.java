/*
 * Keeps a stack of up to 16 Form2 screens; depth points at the top and is -1 when the stack is
 * empty. push and change only store a pending screen and post event 1 or 3. The switch happens
 * when handleEvent receives that event: it hides the top screen, pushes or replaces, and activates
 * the new top. handleEvent also routes timer and network events to their targets and turns key
 * events 8 and 9 into BitFlags updates when keys are enabled. The rest goes to the top screen
 * while no screen is pending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StateManager
  {
    public static final TextLog log = DebugLog.evtLog;

    private static Form2[] states = new Form2[16];

    private static Form2 pendingState;

    private static int depth = -1;

    public static void handleEvent(int p1, int p2, int p3)
  {
        switch (p1)
      {
            case 1:

                pauseCurrent();

                pushPending();

                resumeCurrent();

                return;

            // Event 2 pops the top screen and reactivates the one below it.
            case 2:

                pauseCurrent();

                pop();

                resumeCurrent();

                return;

            case 3:

                pauseCurrent();

                replaceWithPending();

                resumeCurrent();

                return;

            case 4:

                updateCurrent();

                return;

            case 5:
              {
                EventTimer timer;

                // A timer cancelled after its event was posted is dropped; eventPosted is cleared
                // before the target runs.
                if (!(timer = EventTimer.getTimer(p2)).scheduled)
                  {
                    DebugLog.evtLog.append("Timer Canceled before being procesed!").flush();

                    return;
                  }

                timer.eventPosted = false;

                ChildSprite target;

                if ((target = timer.target) != null)
                  {
                    target.handleEvent(p1, p2, p3);

                    return;
                  }

                // With no target here, or no listener below, the event falls through to the key
                // checks and the top screen.
                break;
              }

            case 15:
              {
                Request query;

                if ((query = NetworkQueue.getInstance().takeQuery(p2, false)).listener != null)
                  {
                    query.listener.handleEvent(p1, p2, p3);

                    return;
                  }

                break;
              }

            default:

                break;
          }

        // Key 7 opens the log list only in debug mode; otherwise it is the screens' key (7, p q r s).
        if ((p1 == 8) && (p2 == 32768) && DebugLog.debugMode)
            {
                DebugLog.rememberScreen();

                return;
            }

        // While keys are enabled, event 8 sets the bits in p2 and event 9 clears them, and neither
        // reaches a screen.
        if ((GameCanvasBase.keysEnabled) && ((p1 == 8) || (p1 == 9)))
          {
                if (p1 == 8)
            {
                    BitFlags.setFlags(p2);

                    return;
                }

                BitFlags.clearFlags(p2);

                return;
          }

        // Events are held back from screens while a pending screen waits for its event 1 or 3.
        if ((depth >= 0) && (pendingState == null))

            states[depth].handleEvent(p1, p2, p3);
    }

    public static void paint(Graphics g)
  {
        if (depth < 0)
        {
            return;
      }

        states[depth].paint(g);
    }

    public static void updateCurrent()
  {
        if (depth < 0)
        {
            return;
      }

        if (states[depth].invalidated)
        {
            GameCanvasBase.requestRepaint();
      }
    }

    /**
     * A push before the previous pending screen is processed logs an error and overwrites it.
     */
    public static void push(Form2 s)
  {
        if (pendingState != null)
      {
            DebugLog.errorLog.append("Already has pending state on PUSH").flush();
      }

        pendingState = s;

        EventQueue.post(1, 0, 0);
    }

    public static void change(Form2 s)
  {
        if (pendingState != null)
        {
            DebugLog.errorLog.append("Already has pending state on Change").flush();
      }

        pendingState = s;

        EventQueue.post(3, 0, 0);
    }

    public static Form2 currentState()
    {
        if (depth < 0)
        {
            log.append("No active state!").flush();
      }

        if (depth < 0)
        {
            return null;
      }

        return (states[depth]);
    }

    private static void resumeCurrent()
    {
        if (depth < 0)
        {
            return;
      }

        states[depth].activate();
    }

    /**
     * On an empty stack nothing is replaced, and pendingState stays set.
     */
    private static void replaceWithPending()
    {
        if (depth < 0)
        {
            return;
      }

        states[depth] = pendingState;

        states[depth].onShow();

        pendingState = null;
    }

    private static void pop()
    {
        if (depth < 0)
        {
            return;
      }

        // Clears the slot so the stack no longer references the popped screen.
        states[depth--] = null;
    }

    private static void pauseCurrent()
    {
        if (depth < 0)
        {
            return;
      }

        states[depth].onHide();
    }

    /**
     * Pushing a seventeenth screen would run past the array of 16.
     */
    private static void pushPending()
    {
        states[(++depth)] = pendingState;

        states[depth].onShow();

        pendingState = null;
    }
}
