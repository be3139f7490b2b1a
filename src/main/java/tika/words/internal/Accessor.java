/*
 * Declares wrap and unwrap conversions of objects and a check of assignability to a class.
 */
package tika.words.internal;

interface Accessor {
    Object unwrap(Object object);

    Object wrap(Object value);

    boolean isAssignableTo(Class type);
}
