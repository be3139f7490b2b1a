/*
 * Compares two numbers as doubles and returns a boolean result that is true when the first is at
 * most the second.
 */
package tika.words;

final class LessEqualCondition extends LengthResolverBase {

    @Override
    protected final ResultValue resolveLength(NumberValue value1,
                                              NumberValue value2) {
        return new BooleanValue(value1.asDouble() <= value2.asDouble());
    }

    @Override
    final int getNodeType() {
        return 6;
    }
}
