/*
 * Gives font sources a default priority of zero, which getPriorityInternal returns.
 */
package tika.words.internal;

public abstract class FontSourceBase implements FontSource {

   private int priority = 0;

   protected FontSourceBase() {
      this(0);
   }

   private FontSourceBase(int priority) {
   }

   @Override
   public int getPriorityInternal() {
      return priority;
   }
}
