/*
 * A single background thread drains a ring buffer of (type, arg1, arg2) integer triples, which any
 * thread can add through post, and passes each triple to StateManager.handleEvent. In timed mode
 * the same thread also sends a frame tick (type 16) and then calls StateManager.updateCurrent on a
 * fixed schedule, using a wait with a timeout between ticks. The queue indices are only changed
 * while holding the eventQueue array's monitor. post, setTimed and stop notify on that monitor to
 * wake the thread. Posted events are only dispatched once start has run the thread; stop sets a
 * flag and joins it.
 */
package unnamed;

public final class EventQueue implements Runnable {
    private static final TextLog log = DebugLog.evtLog;
    /**
     * Write index. It advances by 3 per post and wraps from 60 to 0, so it is always a multiple of
     * 3.
     */
    private static int queueTail = 0;
    /**
     * Read index. The queue is empty exactly when it equals queueTail.
     */
    private static int queueHead = 0;
    private static boolean stopRequested = false;
    private static Thread thread = null;
    private static boolean timed = false;
    private static int frameInterval = 0;
    /**
     * Absolute time in milliseconds of the next frame tick. It advances by frameInterval per tick.
     */
    private static long nextFrameTime = 0;

    public final void run() {
        int type = 0;
        int arg1 = 0;
        int arg2 = 0;
        long waitTime = 0;
        long lastFrameTime = 0;
        long sleepTime = 0;
        long t1 = 0;
        log.append6("EventQueue Thread Starting\n------>").flush();
        DebugLog.claimThread("evt");
        thread = Thread.currentThread();
        while (!stopRequested) {
            try {
                boolean event = false;
                synchronized (eventQueue) {
                    // waitTime is assigned inside the condition and then reused as the timeout.
                    // For example, nextFrameTime 1000 ms ahead gives wait(1000). The > 0 test also
                    // keeps wait from getting 0, which would mean waiting with no limit.
                    while (queueTail == queueHead && !stopRequested && (!timed || (waitTime = nextFrameTime - System.currentTimeMillis()) > 0)) {
                        if (timed) {
                            log.append6("SleepTime: ").append2(waitTime).flush();
                        }
                        try {
                            sleepTime = waitTime;
                            if (timed) {
                                eventQueue.wait(waitTime);
                            } else {
                                eventQueue.wait();
                            }
                            // nextFrameTime - waitTime is the moment the wait began, so t1 is the
                            // time actually slept. It is logged below as oversleep against
                            // sleepTime.
                            t1 = System.currentTimeMillis() - (nextFrameTime - waitTime);
                        } catch (InterruptedException e) {
                            log.append6("queue.wait interuppted").flush();
                        }
                    }
                    if (queueTail != queueHead) {
                        event = true;
                    }
                    // A stop request ends the thread here, even when events are still queued.
                    if (stopRequested) {
                        return;
                    }
                    if (event) {
                        // head is a multiple of 3, as is 60, so the three reads never run past the
                        // end and one wrap check after the third is enough.
                        type = eventQueue[queueHead];
                        queueHead++;
                        arg1 = eventQueue[queueHead];
                        queueHead++;
                        arg2 = eventQueue[queueHead];
                        queueHead++;
                        if (queueHead == 60) {
                            queueHead = 0;
                        }
                        log.append6("<-<-< #:").append3(type).append6(" a1:").append3(arg1).append6(" a2:").append3(arg2).flush();
                    }
                }
                // In timed mode a dequeued type 4 event is not dispatched. post refuses new ones
                // then, so only ones queued before the switch reach this point.
                if (timed && type == 4) {
                    event = false;
                }
                if (event) {
                    // The handler runs after the monitor is released, so other threads can post
                    // while it runs.
                    StateManager.handleEvent(type, arg1, arg2);
                }
                long curTime = System.currentTimeMillis();
                // The next tick is advanced by a fixed interval, not from the current time. If the
                // loop falls behind, later passes skip the wait and fire one tick each until the
                // schedule is caught up.
                if (timed && nextFrameTime <= curTime) {
                    long ft = curTime - lastFrameTime;
                    lastFrameTime = curTime;
                    nextFrameTime += frameInterval;
                    StateManager.handleEvent(16, frameInterval, 0);
                    long t2 = System.currentTimeMillis();
                    StateManager.updateCurrent();
                    long t3 = System.currentTimeMillis();
                    log.append6("ft: ").append2(ft).append6(" st: ").append2(sleepTime).append6(" et: ").append2(t3 - curTime);
                    log.append6(" tt: ").append2(t2 - curTime).append6(" dT: ").append2(t3 - t2);
                    log.append6(" lst: ").append2(t1 - sleepTime).flush();
                }
            } catch (Throwable e2) {
                DebugLog.errorLog.append6("Error in EvtQueue: ").append6(e2.toString()).flush();
                e2.printStackTrace();
            }
        }
        thread = null;
        log.append6("<---\nEventQueue Thread Ending").flush();
    }

    public static final void start() {
        if (thread == null) {
            new Thread(new EventQueue()).start();
        }
    }

    /**
     * Turning timed mode off sets timed to false first, so the type 4 event posted next is
     * accepted. Turning it on schedules the first tick one interval from now. notify makes the
     * thread recompute its wait.
     */
    public static void setTimed(boolean enable, int frameTime) {
        synchronized (eventQueue) {
            timed = enable;
            frameInterval = frameTime;
            if (!timed) {
                post(4, 0, 0);
            } else {
                nextFrameTime = System.currentTimeMillis() + frameInterval;
            }
            eventQueue.notify();
        }
    }

    public static boolean isTimed() {
        return timed;
    }

    public static final void post(int dtype, int arg1, int arg2) {
        synchronized (eventQueue) {
            if (timed && dtype == 4) {
                log.append6("ignoring paint").flush();
            } else {
                log.append6(">->-> #:").append3(dtype).append6(" a1:").append3(arg1).append6(" a2:").append3(arg2).flush();
                // tail is a multiple of 3, so the triple always fits before the wrap at 60. The
                // ring has room for 60 / 3 = 20 triples, but since a full ring drops one, at most
                // 19 are pending.
                int[] iArr = eventQueue;
                int i = queueTail;
                queueTail = i + 1;
                iArr[i] = dtype;
                int[] iArr2 = eventQueue;
                int i2 = queueTail;
                queueTail = i2 + 1;
                iArr2[i2] = arg1;
                int[] iArr3 = eventQueue;
                int i3 = queueTail;
                queueTail = i3 + 1;
                iArr3[i3] = arg2;
                if (queueTail == 60) {
                    queueTail = 0;
                }
                // A full ring drops its oldest triple, so the tail never meets the head, which
                // would read as an empty queue.
                if (queueTail == queueHead) {
                    queueHead = (queueHead + 3) % 60;
                }
                eventQueue.notify();
            }
        }
    }

    /**
     * When called from the event thread itself it cannot join, so it returns after setting the
     * flag.
     */
    public static final void stop() {
        synchronized (eventQueue) {
            stopRequested = true;
            eventQueue.notify();
        }
        if (thread == Thread.currentThread()) {
            DebugLog.errorLog.append6("Cannot Join same Thread!").flush();
            return;
        }
        try {
            thread.join();
        } catch (Exception e) {
            log.append6("Problem joining event thread: ").append6(e.toString()).flush();
        }
    }

    // ring buffer of (type, arg1, arg2) triples
    private static final int[] eventQueue = new int[60];
}
