/*
 * Declares a public class with no fields or methods.
 */
package tika.words.internal;

public class EmptyHolder {
}
