/*
 * Requests a garbage collection, then sleeps 50 ms on the calling thread.
 */
package unnamed;

public final class MemoryUtil {
   public static void collectGarbage() {
      System.gc();

      try {
         Thread.sleep(50L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }
}
