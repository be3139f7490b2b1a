/*
 * The right border style property, limited to the shared style keywords.
 */
package tika.words;

final class BorderRightStyleProperty extends BorderStyleKeywordProperty
{
    BorderRightStyleProperty()
    {
        super("-aw-border-right-style");
    }
}
