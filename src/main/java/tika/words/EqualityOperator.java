package tika.words;

final class EqualityOperator extends LengthResolverBase {
   @Override
   final int getNodeType() {
      return 7;
   }

   @Override
   protected final ResultValue resolveLength(FormattedNumber leftValue, FormattedNumber rightValue) {
      // Exact double comparison: NaN never equals anything, and 0.0 equals -0.0.
      return new BooleanValue(leftValue.asDouble() == rightValue.asDouble());
   }
}
