/*
 * Holds a number with a type code and turns it into an int size through resolve. Type codes other
 * than 1 and 2 fall back to the run's own size.
 */
package tika.words;

final class LengthValue implements Cloneable {
    public LengthValue(double value, int type) {
        this.value = value;
        this.type = type;
    }

    final LengthValue copy() {
        return (LengthValue) memberwiseClone();
    }

    /**
     * Type 1 builds a Percent from the value truncated to int and doubles its points. Type 2
     * scales yr.getSize() by the fraction PercentUtil.fromEmu gives. Both results are truncated
     * toward zero.
     */
    public final int resolve(RunProperties2 yr) {
        switch (type) {
            case 1:
                Percent halse = new Percent((int) value);
                return (int) (halse.getPoints() * 2.0);
            case 2:
                double fraction_size = PercentUtil.fromEmu(value);
                return (int) (fraction_size * yr.getSize());

            default:
                return yr.getSize();
        }
    }

    public final int getType() {
        return type;
    }

    /**
     * Tests the type code, not the stored value.
     */
    public final boolean isZero() {
        return true ? type == 0 : false;
    }

    public final double getValue() {
        return value;
    }

    private double value;
    private int type;

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }

    }
}
