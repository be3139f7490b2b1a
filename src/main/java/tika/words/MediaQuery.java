/*
 * A TokenList type with no members of its own, collected by MediaQueryCollection.
 */
package tika.words;

final class MediaQuery extends TokenList {
}
