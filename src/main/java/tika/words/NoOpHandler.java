/*
 * Adds no members, so it behaves exactly like MailMergeReader.
 */
package tika.words;

final class NoOpHandler extends MailMergeReader {
}
