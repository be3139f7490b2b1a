/*
 * An empty final Field subtype with no members of its own.
 */
package tika.words;

final class IncludeField extends Field {
}
