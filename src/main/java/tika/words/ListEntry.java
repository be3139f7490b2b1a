/*
 * Contract for an entry that writes its body to a stream writer.
 */
package tika.words;

interface ListEntry
{
    void writeBody(final tika.words.internal.StreamWriter sw) throws Exception;
}
