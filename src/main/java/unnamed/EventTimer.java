/*
 * Runs one background thread that turns scheduled timers into events: when a timer's deadline
 * passes, the thread posts event type 5 carrying that timer's id to EventQueue. Timers live in a
 * static table of 16 slots, and the table array is also the lock and the wait/notify monitor for
 * all shared static state. schedule and cancelTimer change deadlines and the shared next wake
 * time, then notify the thread so it re-computes how long to sleep. getTimer finds a timer by id
 * or creates one, and shutdown stops and joins the thread and then drops the table.
 */
package unnamed;

/**
 * This class allows for task based timer events to be created.
 * Event timers allow you to handle singleton style events
 * that occur on timed intervals.
 */
public final class EventTimer implements Runnable {

    public static final TextLog log = DebugLog.evtLog;
    /**
     * Sixteen fixed slots, with null for a free slot; every read or write of the shared static
     * fields below happens while synchronized on this array.
     */
    private static EventTimer[] timers;
    /**
     * Number of timers with scheduled set, so fireDueTimers can stop scanning once it has seen
     * that many.
     */
    private static int activeCount;
    /**
     * Earliest pending deadline in System.currentTimeMillis terms; Long.MAX_VALUE means nothing is
     * due, and shutdown sets it to -1 so the wait loop ends at once.
     */
    private static long nextWakeTime;
    private static boolean stopped;
    private static boolean suspended;
    private static Thread thread;
    private static long startTime;
    private boolean repeating;
    private long period;
    private long deadline;
    public boolean scheduled;
    private int timerId;
    private int slotIndex;
    public ChildSprite target;
    /**
     * While true, ticks of a repeating timer post no new event; cancelTimer resets it to false.
     */
    public boolean eventPosted;

    private EventTimer(int timerId) {
        // The first construction creates the table, resets the flags and starts the thread with
        // this instance as its Runnable; nextWakeTime starts at Long.MAX_VALUE so the thread waits
        // until something is scheduled.
        if (timers == null) {
            timers = new EventTimer[16];
            stopped = false;
            suspended = false;
            nextWakeTime = Long.MAX_VALUE;
            Thread thread = new Thread(this);
            thread.start();
        }
        this.timerId = timerId;
        slotIndex = -1;
        eventPosted = false;
    }

    /**
     * Takes the first free slot once; if all 16 slots are taken, slotIndex stays -1, and the timer
     * is then never seen by fireDueTimers.
     */
    private void registerSlot() {
        if (slotIndex != -1) {
            return;
        }

        for (int i = 0; i < timers.length; i++) {
            if (timers[i] == null) {
                timers[i] = this;
                slotIndex = i;
                return;
            }
        }
    }

    public final void schedule(long p, boolean repeat) {
        log.append6("Setting Timer:").append3(timerId).
                append6(" period:").append2(this.period).
                append6(" rep:").append5(repeat).append6(" at ").append2(System.currentTimeMillis() - startTime).flush();

        // The deadline is counted from now, so p=300 at time 10000 gives deadline 10300;
        // nextWakeTime is lowered, and the thread notified, only when this deadline comes before
        // every other pending one.
        synchronized (timers) {
            this.period = p;
            this.repeating = repeat;
            this.deadline = period + System.currentTimeMillis();
            // Counting only the unscheduled-to-scheduled change keeps activeCount right when a
            // running timer is rescheduled.
            if (!scheduled) {
                activeCount++;
            }
            scheduled = true;
            registerSlot();
            log.append6("SetTimer: ").append2(deadline).append6(" <?< ").append2(nextWakeTime).flush();
            if (deadline < nextWakeTime) {
                nextWakeTime = deadline;
                timers.notify();
            }
        }
    }

    public final void cancel() {
        cancelTimer(false);
    }

    /**
     * With isDestroying the slot is also freed, so a later getTimer for this id builds a new
     * timer.
     */
    public final void cancelTimer(boolean isDestroying) {
        log.append6("Canceling Timer:").append3(timerId).append6(" at ").append2(System.currentTimeMillis() - startTime).flush();
        synchronized (timers) {
            if (slotIndex == -1) {
                return;
            }
            if (isDestroying) {
                timers[slotIndex] = null;
                slotIndex = -1;
            }
            if (!scheduled) {
                return;
            }
            this.scheduled = false;
            eventPosted = false;
            activeCount--;
            // Only when this timer held the earliest deadline does the next wake time need a full
            // rescan.
            if (nextWakeTime == deadline) {
                updateNextTrigger();
            }
        }
    }

    public final void run() {
        log.append6("Timer Thread Starting\n------>").flush();
        DebugLog.claimThread("Tim");
        startTime = System.currentTimeMillis();
        // shutdown treats a null thread as nothing to stop; this field is set here and cleared
        // when run ends.
        thread = Thread.currentThread();

        while (!stopped) {
            if (suspended) {
                continue;
            }
            try {

                synchronized (timers) {

                    while (!stopped) {

                        long start;
                        // Sleeps until nextWakeTime, re-checking after every wake or interrupt,
                        // since a notify may have moved the wake time earlier, later or to -1.
                        while ((nextWakeTime > (start = System.currentTimeMillis()))) {
                            try {
                                long waitTime = nextWakeTime - start;
                                log.append6("Sleeping for: ").append2(waitTime).append6(" at: ").append2(start - startTime).flush();
                                timers.wait(waitTime);
                                log.append6("woken after: ").append2(System.currentTimeMillis() - start).append6(" ~").append2(System.currentTimeMillis() - start - waitTime).flush();

                            } catch (InterruptedException ie) {
                            }
                        }

                        if (stopped) {
                            break;
                        }

                        // start is the last time read by the wait loop, at or after nextWakeTime,
                        // so at least the earliest timer counts as due.
                        fireDueTimers(start);
                    }

                }
            } catch (Exception ex) {
                DebugLog.errorLog.append6("Timer run: ").append6(ex.toString()).flush();
                ex.printStackTrace();
            }
        }
        thread = null;
        log.append6("<---\nTimer Thread Ending").flush();
    }

    /**
     * Fires every due timer and rebuilds nextWakeTime and activeCount from the scheduled timers it
     * passes; it must run while holding the timers lock.
     */
    private static final void fireDueTimers(long currentTime) {

        long nextTime = Long.MAX_VALUE;
        int count = 0;

        for (int i = 0; i < timers.length; i++) {
            if (timers[i] != null) {
                EventTimer timer = timers[i];
                if (timer.scheduled) {
                    if (timer.deadline <= currentTime) {
                        if (timer.repeating) {
                            // The next deadline is counted from the firing time, so lateness is
                            // not carried over: period 300, due at 1000, fired at 1005, next due
                            // at 1305.
                            timer.deadline = currentTime + timer.period;
                        } else {
                            timer.scheduled = false;
                            activeCount--;
                        }
                        // A one-shot timer always posts; a repeating one posts only when its
                        // earlier event has been marked handled.
                        if (timer.repeating && timer.eventPosted) {
                            EventTimer.log.append6("Timer event allready posted! Skipping event").flush();
                        } else {
                            timer.eventPosted = true;

                            EventTimer.log.append6("Posting Event for Timer: ").append3(timer.timerId).
                                    append6(" at ").append2(currentTime - startTime).flush();

                            EventQueue.post(5, timer.timerId, 0);
                        }
                    }
                    if (timer.scheduled) {
                        if (nextTime > timer.deadline) {
                            nextTime = timer.deadline;
                        }
                        count++;
                    }
                }
            }

            // Once as many scheduled timers have been seen as activeCount holds, the remaining
            // slots are skipped.
            if (count == activeCount) {
                break;
            }
        }
        activeCount = count;
        nextWakeTime = nextTime;

    }

    /**
     * Full scan for the earliest deadline, then a notify so a sleeping thread re-reads it; the
     * notify needs the caller to hold the timers lock, as cancelTimer does.
     */
    private static final void updateNextTrigger() {
        long nextTime = Long.MAX_VALUE;
        for (int i = 0; i < timers.length; i++) {
            if (timers[i] != null && (timers[i]).scheduled && nextTime > (timers[i]).deadline) {
                nextTime = (timers[i]).deadline;
            }
        }
        log.append6("NextTrigger: ").append2(nextWakeTime - startTime).append6(" at ").append2(System.currentTimeMillis() - startTime).flush();
        nextWakeTime = nextTime;
        timers.notify();
    }

    public static final EventTimer getTimer(int timerId) {
        if (timers == null) {
            // This first instance only creates the table and thread; it takes no slot, so the
            // search below misses and a second, registered timer is made and returned.
            new EventTimer(timerId);
        }

        synchronized (timers) {
            for (int i = 0; i < timers.length; i++) {
                if (timers[i] == null) {
                    continue;
                }

                EventTimer timer = timers[i];

                if (timer.timerId == timerId) {
                    return timer;
                }
            }
        }
        EventTimer timer = new EventTimer(timerId);
        timer.registerSlot();
        return timer;
    }

    public static final void shutdown() {
        if (thread == null) {
            return;
        }

        log.append6("Killing Timer").flush();

        synchronized (timers) {
            stopped = true;
            // -1 lies in the past, so the wait loop exits and the stopped check breaks out of run.
            nextWakeTime = -1;
            timers.notify();
        }

        // The timer thread cannot join itself, so a call from that thread only logs.
        if (thread == Thread.currentThread()) {
            DebugLog.errorLog.append6("ALERT: Cannot Join Timer Thread!").flush();
        } else {
            try {
                thread.join();
            } catch (Exception ex) {
                EventTimer.log.append6("Problem joining timer thread: ").append6(ex.toString()).flush();
            }
        }
        // With the table null, the next getTimer builds a fresh table and thread.
        timers = null;
    }
}
