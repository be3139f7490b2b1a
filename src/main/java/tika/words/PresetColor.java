/*
 * Defines an Effect2 of type 1 with no fields of its own, so equality and hashing are inherited
 * unchanged.
 */
package tika.words;

final class PresetColor extends Effect2 {
    @Override
    final int getType() {
        return 1;
    }
}
