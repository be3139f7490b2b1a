/*
 * Holds a guide's name, its formula and its removed flag, all fixed at construction. The String
 * constructor parses the formula text with a new FormulaFactory and hands the result to the other
 * constructor.
 */
package com.drarorel.tika.asp.words;

/**
 * A named shape guide or adjust value of DrawingML geometry (a:gd), such as "adj" with the
 * formula "val 50000". A removed entry is kept in its list but neither evaluated nor written back.
 */
final class AdjustmentEntry {
    AdjustmentEntry(String name, String formula, boolean removed) {
        this(name, new FormulaFactory().buildFormula(formula), removed);
    }

    AdjustmentEntry(String name, Formula formula, boolean removed) {
        this.name = name;
        this.formula = formula;
        this.removed = removed;
    }

    final String getName() {
        return name;
    }

    /**
     * The parsed formula; its name is the formula text.
     */
    final Formula getFormula() {
        return formula;
    }

    final boolean isRemoved() {
        return removed;
    }

    /**
     * Gives the copy its own Formula from formula.copy() but shares the name string;
     * AdjustmentSet.copy builds on this.
     */
    final AdjustmentEntry copy() {
        return new AdjustmentEntry(name, formula.copy(), removed);
    }

    private final String name;
    private final Formula formula;
    private final boolean removed;
}
