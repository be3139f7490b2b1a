/*
 * Wraps a boolean as a ResultValue: true reads as 1 and "1", false as 0 and "0", and the type code
 * is 5.
 */
package tika.words;

final class BooleanValue extends ResultValue {
    BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    final double asDouble() {
        return value ? 1 : 0;
    }

    @Override
    final boolean asBoolean() {
        return value;
    }

    @Override
    final String asString() {
        return value ? "1" : "0";
    }

    @Override
    final int getType() {
        return 5;
    }

    private boolean value;
}
