/*
 * Holds three sizes that each start at 1024; copy returns a shallow field-by-field clone made
 * through Object.clone.
 */
package tika.words;

final class FormatScheme implements Cloneable {
    final FormatScheme copy() {
        return (FormatScheme) this.memberwiseClone();
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    int horizontalSize = 1024;
    int verticalSize = 1024;
    int depthSize = 1024;
}
