/*
 * The top border style property, limited to the shared style keywords.
 */
package tika.words;

final class BorderTopStyleProperty extends BorderStyleKeywordProperty
{
    BorderTopStyleProperty()
    {
        super("-aw-border-top-style");
    }
}
