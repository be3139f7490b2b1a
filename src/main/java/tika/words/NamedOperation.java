/*
 * Base for operations that carry a name, with static helpers that subclasses use to check argument
 * lists laid out as operand, separator, operand and so on.
 */
package tika.words;

abstract class NamedOperation extends Operation {
    protected NamedOperation(String str) {
        tika.words.internal.StringUtil.hasText(str);
        this.name = str;
    }

    final String getName() {
        return this.name;
    }

    // operands must sit at even positions with separators (type 7) between them
    protected static boolean hasOnlyOperands(ArgumentList arguments) {
        // An odd count is required: 1, 3 or 5 entries put operands at 0, 2 and 4 with the
        // separators between them.
        if (arguments.getCount() % 2 != 1) {
            return false;
        }
        for (int i = 1; i < arguments.getCount(); i += 2) {
            if (arguments.get(i).getType() != 7) {
                return false;
            }
        }
        return true;
    }

    protected static String stringOperand(ItemSink term) {
        if (term.getType() == 0) {
            return ((ExpressionValue) term).getValue();
        }
        return null;
    }

    /**
     * Accepts any type-0 term; the term's value is not inspected here.
     */
    protected static boolean isZeroOperand(ItemSink term) {
        if (term.getType() != 0) {
            return false;
        }
        return true;
    }

    private String name;
}
