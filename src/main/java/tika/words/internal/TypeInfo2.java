/*
 * Declares a value with its class, a raw form and a resolved flag.
 */
package tika.words.internal;

interface TypeInfo2 {
    Class getValueType();

    Object getValue();

    Object getRawValue();

    boolean isResolved();
}
