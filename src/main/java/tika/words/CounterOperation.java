/*
 * Represents counter(name) items, with or without a third trailing operand: parse needs one entry
 * or three (operand, separator, operand) with a type-0 name first, and apply writes that counter's
 * value through the writer.
 */
package tika.words;

final class CounterOperation extends NamedOperation {
    private CounterOperation(String str) {
        super(str);
    }

    static CounterOperation parse(RenderContext3 function) {
        boolean matches = "counter".equals(function.getName()) && hasOnlyOperands(function.getArguments())
                && (function.getArguments().getCount() == 1 || function.getArguments().getCount() == 3);
        if (!matches) {
            return null;
        }
        String name = stringOperand(function.getArguments().get(0));
        if (name == null) {
            return null;
        }
        // With three entries the third must also be a type-0 term, or the whole call is rejected
        // and null returned.
        if (function.getArguments().getCount() == 3 && !isZeroOperand(function.getArguments().get(2))) {
            return null;
        }
        return new CounterOperation(name);
    }

    @Override
    final void apply(ContentWriter2 writer) {
        writer.appendCounter(getName());
    }
}
