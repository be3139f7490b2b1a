/*
 * Sets up the label font of one list level according to a kind code fixed at construction. The
 * constructor also sets start 0, the number format and the level's style index. Kinds 0 and 1 set
 * the level's run font name to the given font. Kind 2 routes the level font and the current
 * paragraph's first run properties through the run context's applyFont, and uses Times New Roman
 * when no font-family declaration resolves. Any -aw-font-weight declaration then sets bold and
 * complex-script bold together.
 */
package tika.words;

final class ListLabelFormatter extends ListLevelBuilder {
    private int listKind;
    private DocumentBuilder builder;
    private StyleApplier runContext;
    private String listFontName;

    ListLabelFormatter(ListTemplateKey listTemplateKey, int kind, DocumentBuilder documentBuilder, StyleApplier runStyleState, String numberFormat, int styleIndex, String fontName) {
        super(listTemplateKey, numberFormat);
        this.listKind = kind;
        this.builder = documentBuilder;
        this.runContext = runStyleState;
        setStart(0);
        setNumberFormat(numberFormat);
        setStyleAt(getListLevel3().getListLevelNumber(), styleIndex);
        this.listFontName = fontName;
    }

    @Override
    final void applyProperties(ListInfo listInfo) throws Exception {
        ListLevelState2 levelState = listInfo.getLevelState(getListLevel3().getListLevelNumber());
        switch (this.listKind) {
            case 0:
            case 1:
                levelState.getListLevel().getRunProperties().setFontName(this.listFontName);
                break;
            case 2:
                this.runContext.hasFlag(1, false);
                Paragraph currentParagraph = this.builder.getCurrentParagraph();
                this.runContext.applyFont(levelState.getListLevel().getFont(), currentParagraph.getRunPropertiesAt(0));
                this.runContext.hasFlag(0, false);
                ResolvedDeclaration fontFamily = (ResolvedDeclaration) this.runContext.getStyleRules().getDeclaration("font-family");
                if (fontFamily == null) {
                    levelState.getListLevel().getRunProperties().setFontName("Times New Roman");
                }
                break;
            default:
                break;
        }
        // This step runs for every kind. A bold weight sets both flags true, and any other weight
        // sets both false.
        Declaration cssDeclaration = this.runContext.getRules().getDeclaration("-aw-font-weight");
        if (cssDeclaration != null) {
            boolean isBold = cssDeclaration.getValue().matches(ItemSink.FONT_WEIGHT_BOLD);
            levelState.getListLevel().getFont().setBold(isBold);
            levelState.getListLevel().getFont().setBoldBi(isBold);
        }
    }

    @Override
    final boolean isEmpty() {
        // Only kind 2 reports as empty.
        return this.listKind == 2;
    }
}
