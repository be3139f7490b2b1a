/*
 * Unless the interpreter is done, moves its index forward by half the operand count (6 operands
 * add 3), then clears the stack.
 */
package tika.words.internal;

final class HintMoveOperator extends ClearStackOperator
{
    @Override
    public final void execute(final Interpreter interpreter) {
        if (!interpreter.isDone()) {
            interpreter.setIndex(interpreter.getIndex() + interpreter.getOutputCount() / 2);
        }
        super.execute(interpreter);
    }
}
