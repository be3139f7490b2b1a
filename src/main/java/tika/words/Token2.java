/*
 * Holds one token's shared word id, start index and original text.
 */
package tika.words;

final class Token2
{
    int wordId;

    int position;

    String word;
}
