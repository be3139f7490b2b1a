/*
 * Builds a symbol's character code and font name from field parts by creating the SYMBOL field and
 * reading its values.
 */
package tika.words;

import tika.words.internal.NumberParser;

final class SymbolInfo
{
    SymbolInfo()
    {
    }
    
    static SymbolInfo fromSymbol(FieldParts parts) throws Exception
    {
        FieldSymbol symbol = (FieldSymbol)NodeUtils.createField(parts);
        SymbolInfo symbolInfo = new SymbolInfo();
        int charCode;
        // tryParseInt returns Integer.MIN_VALUE on failure; in that case charCode keeps its
        // default of zero.
        if ((charCode = NumberParser.tryParseInt(symbol.getCharacterCode())) != Integer.MIN_VALUE)
        {
            symbolInfo.charCode = charCode;
        }
        symbolInfo.fontName = symbol.getFontName();

        NumberParser.parseDouble(symbol.getFontSize());
        return symbolInfo;
    }
    
    private int charCode;
    final char getChar()
    {
        return (char)charCode;
    }
    
    private String fontName = "";
    final String getFontName()
    {
        return fontName;
    }
}
