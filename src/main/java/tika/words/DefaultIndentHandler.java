/*
 * A Token4 whose constructor always passes the fixed value 4 to its base.
 */
package tika.words;

final class DefaultIndentHandler extends Token4
{
    DefaultIndentHandler()
    {
        super(4);
    }
}
