/*
 * The left border style property, limited to the shared style keywords.
 */
package tika.words;

final class BorderLeftStyleProperty extends BorderStyleKeywordProperty
{
    BorderLeftStyleProperty()
    {
        super("-aw-border-left-style");
    }
}
