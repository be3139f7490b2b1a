/*
 * Holds two optional doubles in Object fields, where null means a value was never set. The getters
 * return 0.0 for an unset value, and hasFirstValue and hasSecondValue tell that case apart from a
 * stored 0.0. No method clears a value once it is set.
 */
package tika.words;

final class OptionalDoubles
{
    final double getFirstValue()
    {
        if (hasFirstValue()) {
            return (Double) firstValue;
        }
        return 0.0;
    }

    final void setFirstValue(double value) {
        firstValue = value;
    }

    final double getSecondValue()
    {
        if (hasSecondValue()) {
            return (Double) secondValue;
        }
        return 0.0;
    }

    final void setSecondValue(double value) {
        secondValue = value;
    }

    final boolean hasFirstValue() {
        if (firstValue != null) {
            return true;
        }
        return false;
    }

    final boolean hasSecondValue() {
        if (secondValue != null) {
            return true;
        }
        return false;
    }

    private Object firstValue;

    private Object secondValue;
}
