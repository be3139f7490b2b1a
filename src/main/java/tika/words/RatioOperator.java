/*
 * Ternary operator computing left times right1 divided by right2, e.g. 10, 3 and 4 give 7.5. A
 * zero right2 follows double arithmetic and gives infinity or NaN.
 */
package tika.words;

final class RatioOperator implements TernaryOp {
   @Override
   public final double combine3(double left, double right1, double right2) {
      return left * right1 / right2;
   }
}
