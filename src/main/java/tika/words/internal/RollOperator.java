package tika.words.internal;

final class RollOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int roll = interpreter.popInt();
        final int count;
        // A bad count returns with roll and count already popped. Example: with a b c on the stack
        // (c on top), count 3 and roll 1 push c, a, b.
        if ((count = interpreter.popInt()) < 0 || count > interpreter.getOutputCount()) {
            return;
        }
        final int[] values = new int[count];
        for (int i = 0; i < count; ++i) {
            values[i] = interpreter.popInt();
        }
        int index = count - 1 + roll % Math.max(count, 1);
        for (int j = 0; j < count; ++j) {
            interpreter.push(values[Math.floorMod(index, count)]);
            --index;
        }
    }
}
