/*
 * Builds a bullet list level from CSS values and, in writeSpecific, copies its font and weight
 * into the matching level of a ListState. The constructor stores the label format and number style
 * against the definition's own level, and the kind chosen by the caller decides where the label
 * font comes from. The StyleApplier supplies the current CSS declarations and applies fonts, and
 * the DocumentBuilder gives the paragraph being built.
 */
package com.drarorel.tika.asp.words;

/**
 * A one-character bullet level built from CSS. Kind 0 takes the label text and font from the
 * -aw-number-format and -aw-font-family properties, kind 1 takes the bullet symbol and font of the
 * list style, and kind 2 takes the label from the content property, with the font of the current
 * paragraph's first run.
 */
final class ListNumberStyle extends ListLevelStyle
{
    ListNumberStyle(ListLevelPosition position, int kind, DocumentBuilder builder, StyleApplier context,
                    String numberFormat, int numberStyle, String fontName)
    {
        super(position, numberFormat);
        this.kind = kind;
        this.builder = builder;
        this.context = context;
        this.fontName = fontName;
        setStart(0);
        setNumberFormat(numberFormat);
        // The number style is stored against this definition's own level.
        setNumberStyleAt(getLevel().getListLevelNumber(), numberStyle);
    }

    @Override
    final void writeSpecific(ListState state) throws Exception
    {
        ListLevelState levelState = state.getLevel(getLevel().getListLevelNumber());
        switch (this.kind)
        {
            case 0:
            case 1:
                // Kinds 0 and 1 only set the font name given to the constructor; no other run
                // property is touched here.
                levelState.getListLevel().getRunAttrs().setName(this.fontName);
                break;
            case 2:
                // The font of the current paragraph's first run is applied between the two hasFlag
                // calls, with 1 before and 0 after.
                this.context.hasFlag(1, false);
                // Kind 2 needs the builder to be inside a paragraph, because the result of
                // getCurrentParagraph is used at once.
                Paragraph currentParagraph = this.builder.getCurrentParagraph();
                this.context.applyFont(levelState.getListLevel().getFont(), currentParagraph.buildParaMarkRunProps(0));
                this.context.hasFlag(0, false);
                // Without a font-family the label falls back to Times New Roman.
                if (this.context.getStyleSheets().get("font-family") == null)
                    levelState.getListLevel().getRunAttrs().setName("Times New Roman");
                break;
            // Any other kind value sets no font, but the bold step below still runs.
            default:
                break;
        }

        // Bold is set for both plain and bidi text so the two stay equal.
        CssDeclaration fontWeight = this.context.getSections().get("-aw-font-weight");
        // The weight is read from getSections, while kind 2 reads font-family from getStyleSheets.
        // Only an explicit declaration changes bold: a value other than bold, such as normal,
        // clears it for plain and bidi text, and a missing declaration leaves both unchanged.
        if (fontWeight != null)
        {
            boolean isBold = fontWeight.getValue().matchesSingle(CssValue.BOLD);
            levelState.getListLevel().getFont().setBold(isBold);
            levelState.getListLevel().getFont().setBoldBi(isBold);
        }
    }

    @Override
    final boolean hasContent()
    {
        // Kind 2 is the only kind without a label of its own: its font comes from the paragraph.
        return this.kind != 2;
    }

    private int kind;
    private DocumentBuilder builder;
    private StyleApplier context;
    private String fontName;
}
