/*
 * Holds text whose getter never returns null; an unset or null value is replaced by an empty
 * string.
 */
package tika.words;

class TextElement extends StyleEntry
{
    final String getText()
    {
        if (text == null)
        {
            text = "";
        }

        return text;

    }

    final void setText(String value)
    {
        text = value;
    }

    private String text;
}
