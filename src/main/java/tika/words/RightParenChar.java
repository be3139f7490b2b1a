/*
 * Numbering symbol that uses SymbolFont's font and the ASCII right parenthesis character.
 */
package tika.words;

final class RightParenChar extends LetterNumbering
{
    RightParenChar()
    {
        super(SymbolFont.FONT_NAME, (char) 41, 3);
    }
}
