/*
 * Keeps a double together with auto and fixed flags that are never both true, and isSet reports
 * whether either is on. ofValue returns a fixed instance, setValue stores a number and clears both
 * flags, and copy returns a field-by-field clone.
 */
package com.drarorel.tika.asp.words;

final class ScalarSetting implements Cloneable {
    private double value;
    private boolean auto, fixed;

    private ScalarSetting() {

    }

    static ScalarSetting ofValue(double value) {
        ScalarSetting v = new ScalarSetting();
        v.value = value;
        v.markFixed(true);
        return v;
    }

    final ScalarSetting copy() {
        return (ScalarSetting) memberwiseClone();
    }

    final double getValue() {
        return value;
    }

    final void setValue(double value) {
        this.value = value;
        auto = false;
        fixed = false;
    }

    final boolean isAuto() {
        return auto;
    }

    final void isAuto(boolean value) {
        auto = value;
        if (auto) fixed = false;
    }

    final boolean isFixed() {
        return fixed;
    }

    private void markFixed(boolean fixed) {
        this.fixed = true;
        auto = false;
    }

    final boolean isSet() {
        return fixed || auto;
    }

    /**
     * Because the class implements Cloneable, Object.clone copies all three primitive fields, so a
     * copy shares no state with its original.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
