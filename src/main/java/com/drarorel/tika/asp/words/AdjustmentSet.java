/*
 * One map, values, is both the output of calculate and the lookup the formulas read, because
 * evaluate passes this set to them as their DoubleLookup. Order matters: the built-in names come
 * first, then adjust values, then guides, each in list order. A formula that names a later entry
 * therefore throws, unless that name already holds a value from put or from an earlier calculate.
 * The map is never cleared, so values from earlier calls persist.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adjust values (a:avLst) and guides (a:gdLst) of a DrawingML geometry, and the values they
 * take for a shape size. calculate sets the built-in guides for the size (w, h, ss, hc, wd2, cd4,
 * ...), then evaluates the adjust values and the guides in order, so each formula can use the
 * names before it. Angles are in 60000ths of a degree.
 */
final class AdjustmentSet implements DoubleLookup {
    AdjustmentSet() {
    }

    /**
     * The adjust values.
     */
    final ArrayList<AdjustmentEntry> getEntries() {
        return entries;
    }

    /**
     * The guides.
     */
    final ArrayList<AdjustmentEntry> getGuideEntries() {
        return guides;
    }

    final void addEntry(String name, String formula, boolean removed) {
        entries.add(new AdjustmentEntry(name, formula, removed));
    }

    final void addGuide(String name, String formula, boolean removed) {
        guides.add(new AdjustmentEntry(name, formula, removed));
    }

    /**
     * Sets a value by name; a guide of the same name replaces it at the next calculate.
     */
    final void put(String name, double value) {
        values.put(name, value);
    }

    /**
     * Evaluates the built-in guides for the size, then the adjust values and guides that are not
     * removed.
     */
    final void calculate(float width, float height) {
        double w = width;
        double h = height;
        // For a 200 by 100 shape: ss 100, ls 200, hc 100, vc 50, wd4 50, hd32 3.125 and ssd8 12.5.
        double ss = Math.min(w, h);
        double ls = Math.max(w, h);
        values.put("w", w);
        values.put("h", h);
        values.put("ss", ss);
        values.put("ls", ls);
        values.put("l", 0.0);
        values.put("t", 0.0);
        values.put("r", w);
        values.put("b", h);
        values.put("hc", w / 2);
        values.put("vc", h / 2);
        for (int n : new int[] { 2, 3, 4, 5, 6, 8, 10, 32 }) {
            values.put("wd" + n, w / n);
        }
        for (int n : new int[] { 2, 3, 4, 5, 6, 8, 10, 32 }) {
            values.put("hd" + n, h / n);
        }
        for (int n : new int[] { 2, 4, 6, 8, 16, 32 }) {
            values.put("ssd" + n, ss / n);
        }
        // In 60000ths of a degree: cd2 is 180 degrees, cd4 is 90, 3cd4 is 270 and 7cd8 is 315.
        values.put("cd2", 10800000.0);
        values.put("cd4", 5400000.0);
        values.put("3cd4", 16200000.0);
        values.put("cd8", 2700000.0);
        values.put("3cd8", 8100000.0);
        values.put("5cd8", 13500000.0);
        values.put("7cd8", 18900000.0);

        evaluate(entries);
        evaluate(guides);
    }

    private void evaluate(ArrayList<AdjustmentEntry> list) {
        for (AdjustmentEntry entry : list) {
            // A removed entry writes nothing, so its name keeps any earlier value or, if it was
            // never set, throws on lookup.
            if (!entry.isRemoved()) {
                values.put(entry.getName(), entry.getFormula().evaluate(this));
            }
        }
    }

    /**
     * A number, or the value of the guide so named.
     */
    final double parseValue(String text) {
        // Double.parseDouble also accepts text such as NaN, Infinity and 1e3, so those never reach
        // the guide lookup.
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return lookupDouble(text);
        }
    }

    /**
     * The value of a guide; an unknown name throws IllegalArgumentException.
     */
    @Override
    public final double lookupDouble(String name) {
        Double value = values.get(name);
        if (value == null) {
            throw new IllegalArgumentException("Unknown guide '" + name + "'.");
        }
        return value;
    }

    final AdjustmentSet copy() {
        AdjustmentSet copy = new AdjustmentSet();
        for (AdjustmentEntry entry : entries) {
            copy.entries.add(entry.copy());
        }
        for (AdjustmentEntry entry : guides) {
            copy.guides.add(entry.copy());
        }
        // Computed values are carried over, so a copy answers lookups before its own calculate.
        copy.values.putAll(values);
        return copy;
    }

    private final ArrayList<AdjustmentEntry> entries = new ArrayList<AdjustmentEntry>();
    private final ArrayList<AdjustmentEntry> guides = new ArrayList<AdjustmentEntry>();
    private final HashMap<String, Double> values = new HashMap<String, Double>();
}
