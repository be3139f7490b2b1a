/*
 * A formula that combines three operands. The operand texts are taken from entries 1 to 3 of the
 * parts array. Each is resolved through the lookup on every evaluate call and passed to the
 * ternary combiner.
 */
package com.drarorel.tika.asp.words;

class FormulaExpression extends Formula {
    FormulaExpression(String[] formulaParts, TernaryOperator combiner) {
        // At least four entries are required; entry 0 is not read here and entries past index 3
        // are ignored.
        if (formulaParts.length < 4)
            throw new IllegalArgumentException("Wrong number of formula parts." + "\r\nParameter name: formulaParts");

        this.firstPart = formulaParts[1];
        this.secondPart = formulaParts[2];
        this.thirdPart = formulaParts[3];
        this.combiner = combiner;
    }

    FormulaExpression(String[] formulaParts, TernaryOperator combiner, String name) {
        this(formulaParts, combiner);
        setName(name);
    }

    @Override
    public final double evaluate(DoubleLookup lookup) {
        // Operands are resolved on each call, so a later setter change affects the next result.
        // For example, parts {p, "a", "b", "c"} yield combine(a, b, c).
        double x = NodeUtils.resolveOperand(this.firstPart, lookup);
        double y = NodeUtils.resolveOperand(this.secondPart, lookup);
        double z = NodeUtils.resolveOperand(this.thirdPart, lookup);

        return combiner.combine(x, y, z);
    }

    private TernaryOperator combiner;

    private String firstPart;

    final String getFirstPart() {
        return this.firstPart;
    }

    final void setFirstPart(String value) {
        this.firstPart = value;
    }

    private String secondPart;

    final String getSecondPart() {
        return this.secondPart;
    }

    final void setSecondPart(String value) {
        this.secondPart = value;
    }

    private String thirdPart;

    final String getThirdPart() {
        return this.thirdPart;
    }

    final void setThirdPart(String value) {
        this.thirdPart = value;
    }
}
