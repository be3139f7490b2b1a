package com.drarorel.tika.asp.words;

/**
 * Information about a table or table column style
 */
class TableStyleInfo extends FamilyStyle {

    /**
     * The name of the table style
     */
    final String getStyleName() {
        return styleName;
    }

    final void setStyleName(String value) {
        styleName = value;
    }

    private String styleName;

    final int getIndex() {
        return index;
    }

    final void setIndex(int index) {
        this.index = index;
    }

    /// <remarks>
    /// The default is <c>false</c>.
    /// </remarks>
    final boolean isAutoFit() {
        return autoFit;
    }

    final void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /**
     * The preferred width of this table
     */
    final PreferredWidth getPreferredWidth() {
        return preferredWidth;
    }

    final void setPreferredWidth(PreferredWidth value) {
        preferredWidth = value;
    }

    /**
     * The borders of the table (fo:border and fo:border-top/-bottom/-left/-right of its
     * style:table-properties); created with the style, so never null.
     */
    final CellBorderSet getBorderSettings() {
        return borderSettings;
    }

    private final CellBorderSet borderSettings = new CellBorderSet();

    final StyleContext getBorderSpec() {
        return borderSpec;
    }

    /**
     * Created eagerly and never reassigned, so getBorderSpec never returns null.
     */
    private StyleContext borderSpec = new StyleContext();

    String columnName;

    String tableName;

    private int index;
    private PreferredWidth preferredWidth;

    /**
     * AutoFit starts off until a reader sets it.
     */
    private boolean autoFit = false;

    /**
     * The default constructor
     */
    TableStyleInfo() {
        // Preferred width starts as AUTO so callers never see null before a width is read.
        preferredWidth = PreferredWidth.AUTO;
    }
}
