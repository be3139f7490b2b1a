/*
 * An instruction that empties the interpreter's operand stack; subclasses run their own step
 * first.
 */
package tika.words.internal;

class ClearStackOperator extends Instruction
{
    @Override
    public void execute(final Interpreter interpreter) {
        interpreter.clearStack();
    }
}
