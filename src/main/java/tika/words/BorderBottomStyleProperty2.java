/*
 * The bottom border style property, limited to the shared style keywords.
 */
package tika.words;

final class BorderBottomStyleProperty2 extends BorderStyleKeywordProperty
{
    BorderBottomStyleProperty2()
    {
        super("-aw-border-bottom-style");
    }
}
