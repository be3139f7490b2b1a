/*
 * Mutable holder pairing a name string with a value string; both start null.
 */
package tika.words;

final class NameValuePair
{
    final String getName()
    {
        return name;
    }

    final void setName(String f)
    {
        name = f;
    }

    final String getValue()
    {
        return value;
    }

    final void setValue(String f)
    {
        value = f;
    }

    private String name;
    private String value;
}
