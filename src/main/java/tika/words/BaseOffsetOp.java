/*
 * Evaluates a one-operand operation. It pops the argument and returns errors unchanged. Any
 * non-number gives a syntax error, and numbers go to applyTo.
 */
package tika.words;

abstract class BaseOffsetOp extends StackEntry implements ValueSource {
    @Override
    public final ResultValue evaluate(ValueRequest request) {
        var arg = request.pop();
        if (arg.isError())
            return arg;

        if (!(arg instanceof NumberValue))
            return ErrorValue.syntaxError();

        return applyTo((NumberValue)arg);
    }

    protected abstract ResultValue applyTo(NumberValue arg);

    @Override
    final boolean isTable() {
        return true;
    }
}
