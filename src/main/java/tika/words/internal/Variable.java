/*
 * Extends TypeInfo2 with evaluation to an object, which may throw.
 */
package tika.words.internal;

interface Variable extends TypeInfo2 {
    Object evaluate() throws Exception;
}
