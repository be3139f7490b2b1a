/*
 * Abstract text item: matches tests a string, and getText returns its text.
 */
package tika.words;

abstract class Term
{
    protected Term()
    {
    }

    abstract boolean matches(String string);

    abstract String getText();
}
