/*
 * Represents counters(name, separator) items with an optional trailing operand: parse needs a
 * type-0 name at position 0, a quoted string (type 1) at position 2 and, with five entries, a
 * type-0 term at position 4; apply writes the named counters joined by the stored separator.
 */
package tika.words;

final class CountersOperation extends NamedOperation {
    private CountersOperation(String str, String str2) {
        super(str);
        this.value = str2;
    }

    static CountersOperation parse(RenderContext3 function) {
        boolean matches = "counters".equals(function.getName()) && hasOnlyOperands(function.getArguments())
                && (function.getArguments().getCount() == 3 || function.getArguments().getCount() == 5);
        if (!matches) {
            return null;
        }
        String name = stringOperand(function.getArguments().get(0));
        if (name == null) {
            return null;
        }
        ItemSink separatorTerm = function.getArguments().get(2);
        if (separatorTerm.getType() != 1) {
            return null;
        }
        // Position 2 comes after the first separator entry, so counters(a, ". ") yields name a and
        // separator ". ".
        String separator = ((QuotedString) separatorTerm).getValue();
        if (function.getArguments().getCount() == 5 && !isZeroOperand(function.getArguments().get(4))) {
            return null;
        }
        return new CountersOperation(name, separator);
    }

    @Override
    final void apply(ContentWriter2 writer) {
        writer.appendCounters(getName(), this.value);
    }

    /**
     * Separator passed to appendCounters, taken from the quoted second operand.
     */
    private String value;
}
