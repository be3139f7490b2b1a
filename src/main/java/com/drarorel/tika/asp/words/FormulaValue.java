/*
 * A formula whose value is taken from a single operand, the second formula part. That operand is
 * resolved against a lookup context and passed through a DoubleMapper.
 */
package com.drarorel.tika.asp.words;

class FormulaValue extends Formula {

    FormulaValue(String[] formulaParts, DoubleMapper operand) {
        // Only index 1 is used, so at least two parts are needed; index 0 and any later parts are
        // ignored.
        if (formulaParts.length < 2) throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: formulaParts");
        formulaPart = formulaParts[1];
        this.operand = operand;
    }

    FormulaValue(String[] formulaParts, DoubleMapper operand, String name) {
        this(formulaParts, operand);
        setName(name);
    }

    @Override
    public final double evaluate(DoubleLookup ctx) {
        return operand.map(NodeUtils.resolveOperand(formulaPart, ctx));
    }

    final String getFormulaPart() {
        return formulaPart;
    }
    final void setFormulaPart(String value) {
        formulaPart = value;
    }
    private String formulaPart;

    private DoubleMapper operand;
}
