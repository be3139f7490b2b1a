/*
 * Base for OfficeArt properties: an id, a complex-or-simple flag and a 32-bit value.
 */
package tika.words;

abstract class Property3 {
    protected Property3(int id) {
        this.id = id;
    }

    final int getId() {
        return this.id;
    }

    abstract boolean isComplex();

    abstract int getValue8();

    private int id;
}
