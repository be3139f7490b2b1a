/*
 * Holds a name and a tika.words.internal.DateTimeValue stored under the name font. Both start null
 * and have plain accessors.
 */
package tika.words;

/**
 * Holds a style name and its value.
 */
final class StyleTarget
{
    final String getName()
    {
        return name;
    }

    final void setName(String name)
    {
        this.name = name;
    }

    final tika.words.internal.DateTimeValue getFont()
    {
        return font;
    }

    final void setFont(tika.words.internal.DateTimeValue font)
    {
        this.font = font;
    }

    private String name;
    private tika.words.internal.DateTimeValue font;
}
