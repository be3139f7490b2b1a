/*
 * Represents a formula with two operands and one operator. The constructor takes the operands from
 * the second and third entries of a split parts array. evaluate resolves each operand to a number
 * through the supplied SizeParser and then passes both numbers to the BinaryOp.
 */
package tika.words;

class BinaryFormula extends Formula {
    private BinaryOp operator;

    BinaryFormula(String[] parts, BinaryOp op) {
        // Index 0 is never read, so three entries is the minimum; a longer array is accepted and
        // its extra entries are ignored.
        if (parts.length < 3)
            throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: formulaParts");
        this.firstOperand = parts[1];
        this.secondOperand = parts[2];
        this.operator = op;
    }

    BinaryFormula(String[] parts, BinaryOp op, String name) {
        this(parts, op);
        setFormula(name);
    }

    @Override
    public final double evaluate(SizeParser parser) {
        double a = NodeUtils.resolveOperand(this.firstOperand, parser);
        double b = NodeUtils.resolveOperand(this.secondOperand, parser);
        return this.operator.combine(a, b);
    }

    private String firstOperand;

    final String getFirstOperand() {
        return this.firstOperand;
    }

    final void setFirstOperand(String value) {
        this.firstOperand = value;
    }

    private String secondOperand;

    final String getSecondOperand() {
        return this.secondOperand;
    }

    final void setSecondOperand(String value) {
        this.secondOperand = value;
    }
}
