/*
 * Declares an empty package-private final class with no fields or methods.
 */
package tika.words;

final class Placeholder {
}
