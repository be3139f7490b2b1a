package tika.words;

/// <summary>
/// Font face rule
/// </summary>

final class FontFaceRule
{
    ///Creates font face rule
    ///@param props Properties to set
    FontFaceRule(CssDeclarations props)
    {
        styleDeclaration = props;
    }
    private CssDeclarations styleDeclaration;

    ///Gets the font face rule
    ///<returns>Css string</returns>
    final String toCss()
    {
        // The applied declarations are wrapped in a block, e.g. "@font-face { ... }".
        String str = new StringBuilder("@font-face { ").append(styleDeclaration.applyRules().toCssString()).append(" }").toString();
        return str;
    }
}
