/*
 * Numbering symbol that uses SymbolFont's font and the ASCII full stop character.
 */
package tika.words;

final class DotChar extends LetterNumbering
{
    DotChar()
    {
        super(SymbolFont.FONT_NAME, (char) 46, 3);
    }
}
