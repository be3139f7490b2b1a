/*
 * Holds a left and right int and compares positions by both values, requiring the exact same
 * class.
 */
package tika.words;

/*package*/ final class CellPosition
{
 private int left;
 private int right;

 public CellPosition()
 {
 }

 CellPosition(int left, int right)
 {
  this.left = left;
  this.right = right;
 }

 @Override
 public final int hashCode()
 {
  // XOR hashes (3,5) and (5,3) both to 6; equals still tells them apart.
  return left ^ right;
 }

 @Override
 public final boolean equals(Object x)
 {
  if (x == null ||
      getClass() != x.getClass())
   return false;
  return matches((CellPosition)x);
 }

 private boolean matches(CellPosition y)
 {
  if (left != y.left ||
      right != y.right)
   return false;
  return true;
 }
}
