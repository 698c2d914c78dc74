/*
 * Keeps up to 16 timers in one static table and runs one background thread that sleeps until the
 * earliest due time, with every change made while holding the lock on that table. Callers get a
 * timer by id through findOrCreate, then arm it with schedule and disarm it with stop; both either
 * lower or recompute nextFireTime and wake the thread. On waking, the thread calls fireExpired,
 * which posts events for due timers and computes the next wake-up time. shutdown ends and joins
 * the thread and drops the table, so a later findOrCreate starts over.
 */
package unnamed;

/**
 * One shared thread serves a fixed table of timers. A due timer posts event 5 with its id to
 * EventQueue, and the listener is set by the caller.
 */
public final class CallbackTimer implements Runnable {
   private static CallbackTimer[] timers;
   private static int activeCount;
   /**
    * Earliest fireTime among active timers, or Long.MAX_VALUE when none is active.
    */
   private static long nextFireTime;
   private static boolean stopped;
   private static boolean paused;
   private static Thread timerThread;
   private boolean repeating;
   private long intervalMillis;
   private long fireTime;
   public boolean active;
   private int timerId;
   private int slotIndex;
   public Widget listener;
   /**
    * Set when an event is posted; while it stays true, a repeating timer posts nothing more. stop
    * clears it.
    */
   public boolean fired;

   private CallbackTimer(int id) {
      // the first timer created sets up the shared table and starts the timer thread
      if(timers == null) {
         timers = new CallbackTimer[16];
         stopped = false;
         paused = false;
         nextFireTime = Long.MAX_VALUE;
         (new Thread(this)).start();
      }

      this.timerId = id;
      this.slotIndex = -1;
      this.fired = false;
   }

   /**
    * Does nothing if the timer already holds a slot. If all 16 slots are taken, slotIndex stays
    * -1, and stop then returns at once for this timer.
    */
   private void claimSlot() {
      if(this.slotIndex == -1) {
         for(int slot = 0; slot < timers.length; ++slot) {
            if(timers[slot] == null) {
               timers[slot] = this;
               this.slotIndex = slot;
               return;
            }
         }

      }
   }

   /**
    * Calling this on an already active timer restarts its count without raising activeCount.
    * Example: at 1000 ms with interval 200, fireTime becomes 1200, and if nextFireTime was later
    * the waiting thread is woken to wait only 200 ms.
    */
   public final void schedule(long interval, boolean repeat) {
      synchronized(timers) {
         this.intervalMillis = interval;
         this.repeating = repeat;
         this.fireTime = this.intervalMillis + System.currentTimeMillis();
         if(!this.active) {
            ++activeCount;
         }

         this.active = true;
         this.claimSlot();
         if(this.fireTime < nextFireTime) {
            nextFireTime = this.fireTime;
            timers.notify();
         }

      }
   }

   public final void stop() {
      this.stop(false);
   }

   /**
    * With release false the timer keeps its slot, so findOrCreate still finds its id; with true
    * the slot is freed.
    */
   public final void stop(boolean release) {
      synchronized(timers) {
         if(!this.active || this.slotIndex == -1) {
            return;
         }

         this.active = false;
         this.fired = false;
         if(release) {
            timers[this.slotIndex] = null;
            this.slotIndex = -1;
         }

         --activeCount;
         // The wake-up time needs recomputing only when this timer was the one setting it.
         if(nextFireTime == this.fireTime) {
            updateNextFireTime();
         }

      }
   }

   public final void run() {
      System.currentTimeMillis();
      timerThread = Thread.currentThread();

      timerLoop:
      while(!stopped) {
         if(!paused) {
            // An exception thrown while firing is dropped, and the outer loop takes the lock
            // again.
            try {
               synchronized(timers) {
                  while(true) {
                     if(stopped) {
                        break timerLoop;
                     }

                     long now;
                     // Loops because wait can return early; a nextFireTime lowered by schedule, or
                     // set to -1 by shutdown, takes effect on the next check.
                     while(nextFireTime > (now = System.currentTimeMillis())) {
                        try {
                           long delay = nextFireTime - now;
                           timers.wait(delay);
                        } catch (InterruptedException e) {
                           ;
                        }
                     }

                     if(stopped) {
                        break;
                     }

                     fireExpired(now);
                  }
               }
            } catch (Exception e) {
               ;
            }
         }
      }

      timerThread = null;
   }

   /**
    * A due repeating timer is re-armed at the scan time plus its interval, not at its old fireTime
    * plus the interval, and a due one-shot timer is deactivated.
    */
   private static final void fireExpired(long now) {
      int stillActive = 0;
      long earliest = Long.MAX_VALUE;

      for(int slot = 0; slot < timers.length; ++slot) {
         if(timers[slot] != null) {
            CallbackTimer timer;
            if((timer = timers[slot]).active && timer.fireTime <= now) {
               if(timer.repeating) {
                  timer.fireTime = now + timer.intervalMillis;
               } else {
                  timer.active = false;
                  --activeCount;
               }

               // a repeating timer posts again only after its previous event was handled
               if(!timer.repeating || !timer.fired) {
                  timer.fired = true;
                  EventQueue.post(5, timer.timerId, 0);
               }
            }

            if(timer.active) {
               if(earliest > timer.fireTime) {
                  earliest = timer.fireTime;
               }

               ++stillActive;
            }
         }

         // Stops scanning once every active timer has been counted, with one-shots that just fired
         // already taken off activeCount. Example: with activeCount 2 and active timers in slots 0
         // and 3, the scan ends after slot 3.
         if(stillActive == activeCount) {
            break;
         }
      }

      activeCount = stillActive;
      nextFireTime = earliest;
   }

   private static final void updateNextFireTime() {
      long earliest = Long.MAX_VALUE;

      for(int slot = 0; slot < timers.length; ++slot) {
         if(timers[slot] != null && timers[slot].active && earliest > timers[slot].fireTime) {
            earliest = timers[slot].fireTime;
         }
      }

      nextFireTime = earliest;
      timers.notify();
   }

   /**
    * When no table exists yet, the first construction only sets up the table and thread; the
    * search then fails, and a second instance is made and given a slot.
    */
   public static final CallbackTimer findOrCreate(int id) {
      if(timers == null) {
         new CallbackTimer(id);
      }

      synchronized(timers) {
         for(int slot = 0; slot < timers.length; ++slot) {
            if(timers[slot] != null && timers[slot].timerId == id) {
               return timers[slot];
            }
         }
      }

      CallbackTimer timer;
      (timer = new CallbackTimer(id)).claimSlot();
      return timer;
   }

   /**
    * Returns if the thread never started. Setting nextFireTime to -1 ends the wait loop at once.
    */
   public static final void shutdown() {
      if(timerThread == null) {
         return;
      }

      synchronized(timers) {
         stopped = true;
         nextFireTime = -1L;
         timers.notify();
      }

      // A join from the timer thread itself would never return.
      if(timerThread != Thread.currentThread()) {
         try {
            timerThread.join();
         } catch (Exception e) {
            ;
         }
      }

      timers = null;
   }
}
