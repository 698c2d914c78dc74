package unnamed;

/**
 * Single background thread that drains a ring buffer of three-int events and dispatches them in
 * order.
 */
public final class EventPump implements Runnable {

	/**
	 * Ring buffer of 20 events of three ints each; wrap happens only at exactly 60, so every write
	 * must stay a multiple of three.
	 */
	private static int[] queue = new int[60];
	private static int tail = 0, head = 0;
	private static boolean stopped = false;
	private static Thread thread;
	private static boolean timed = false;
	private static int timeout;
	private static long deadline = 0L;

	public static final void start2() {
		if (thread == null) new Thread(new EventPump()).start();
	}

	public final void run() {
		boolean valid;
		int type = 0;
		int data1 = 0;
		int data2 = 0;
		int data3 = 0;
		long wait = 0;
		thread = Thread.currentThread();
		for (;;) {
			try {
				// Check dead flag
				while (stopped == false) {
					// Dequeue next event or wait if nothing to do
					synchronized (queue) {
						// Sleeps while empty and not stopped; in timed state the wait is capped by
						// the time left to the next tick.
						while ((tail == head) && (stopped == false)
								&& (timed == false
								|| (wait = deadline - System.currentTimeMillis()) > 0L)) {
							try {
								if (timed) queue.wait(wait);
								else queue.wait();
							} catch (InterruptedException e) {}
						}
						valid = (tail != head);
						if (stopped) {
							return;
						}
						if (valid) {
							type = queue[head++];
							data1 = queue[head++];
							data2 = queue[head++];
							// Wraps only after a whole three-int event is read, matching the
							// writer's stride.
							if (head == 60) head = 0;
						}
					}
					// Discard timer events when already timed
					if (timed && type == 4) valid = false;
					// Dispatch next event if queue has not been emptied
					if (valid) {
						StateManager.handleEvent(type, data1, data2);
					}
					long currentTime = System.currentTimeMillis();
					// Advances the deadline by one period rather than from now, so ticks keep a
					// steady cadence.
					if (timed && (deadline <= currentTime)) {
						deadline += timeout;
						StateManager.handleEvent(16, timeout, 0);
						StateManager.updateCurrent();
					}
				}
				thread = null;
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Causes the EventPump to enter or exit a timed
	 * state in which timer events are used to space
	 * out the application of events.
	 */
	public static void setTimed(boolean timed, int timeout) {
		// Uses the queue lock so the flag, period and deadline change together and the waiting
		// pump is woken.
		synchronized (queue) {
			EventPump.timed = timed;
			EventPump.timeout = timeout;
			// Leaving the timed state posts a type 4 event to wake up normal processing.
			if (timed == false) post(4, 0, 0);
			else EventPump.deadline = System.currentTimeMillis() + timeout;
			queue.notify();
		}
	}

	/**
	 * Returns true if the EventPump is currently
	 * in a timed state.
	 */
	public static boolean isTimed() {
		return timed;
	}

	/**
	 * Enqueues an event to play back at a later time.
	 */
	public static final void post(int type, int data1, int data2) {
		synchronized(queue) {
			// Do not enqueue timer events during timed state
			if (timed && type == 4) return;
			// A twentieth pending event drops the oldest one, so tail never meets head, which would
			// read as an empty queue.
			queue[tail++] = type;
			queue[tail++] = data1;
			queue[tail++] = data2;
			if (tail == 60) tail = 0;
			if (tail == head) head = (head + 3) % 60;
			queue.notify();
		}
	}

	public static final void stop() {
		synchronized(queue) {
			stopped = true;
			queue.notify();
		}
		// If EventPump thread calls stop(), return now
		// to allow thread to exit its execution state.
		if (thread == Thread.currentThread()) return;
		// Wait for EventPump to release from stopped state
		try {
			thread.join();
		} catch (Exception e) {}
	}
}
