/*
 * Declares an empty, final, package-private class with no members.
 */
package tika.words;

final class Constants
{
}
