/*
 * Defines an Effect2 of type 2 with no fields of its own, so equality and hashing are inherited
 * unchanged.
 */
package tika.words;

final class SysColor extends Effect2 {
    @Override
    final int getType() {
        return 2;
    }
}
