package tika.words.internal;

/**
 * Extends Variable, so a NamedValue is also a TypeInfo2 and can be evaluated.
 */
interface NamedValue extends Variable {
    // Set the value
    void setValue(Object value);

    void reset();

    // Get the name
    String getName();
}
