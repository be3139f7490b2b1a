/*
 * Marks a stack entry that is inline and has node type 9.
 */
package tika.words;

final class NineLevelSpec extends StackEntry {
   @Override
   final boolean isInline() {
      return true;
   }

   @Override
   final int getNodeType() {
      return 9;
   }
}
