package tika.words;

/**
 * Represents an XE field.
 */
public class FieldXE extends Field implements SwitchedField {
    /**
     * Checks whether this field is placed validly and has usable entry text.
     */
    final boolean matchesEntry(IndexEntryInfo entry) throws Exception {
        // The placement check runs first, and entry text is examined only for a validly placed
        // field.
        return isValid() && checkEntryText(entry);
    }

    /**
     * Walks up the ancestors of the field start, skipping node types 17 and 18;
     * the field is valid when node type 1 is reached.
     */
    private boolean isValid() {
        Node p = this.getStart();
        while (true) {
            p = p.findAncestorOfType(0);
            if (p == null)
                return false;

            switch (p.getNodeType()) {
                case 1:
                    return true;

                case 17:
                case 18:
                    // Continuing keeps p, so the next pass searches from that ancestor one level
                    // further up.
                    continue;
                default:
                    return false;
            }
        }
    }

    /**
     * Checks whether the entry text is present and the character at the found separator index is not ':'.
     */
    private boolean checkEntryText(IndexEntryInfo entry) throws Exception {
        // A given entry supplies the text in place of this field's own first argument.
        String entryText = entry != null ? entry.getText() : this.getText();
        if (entryText == null)
            return false;

        // Text without a separator is rejected, and so is a ':' at the separator index.
        int delimIndex = tika.words.internal.StringUtil.findSeparatorIndex(entryText);
        if (delimIndex == -1)
            return false;

        if (entryText.charAt(delimIndex) == ':')
            return false;

        return true;
    }

    /**
     * Returns a bookmark that represents the range in which the TOA entry is valid.
     */
    final BookmarkEntity getPageRangeBookmark(IndexEntryInfo info) throws Exception {
        // A given info object supplies the bookmark name instead of the \r switch. A name without
        // text means there is no page range.
        String bmkName = info != null ? info.getPageRangeBookmarkName() : this.getPageRangeBookmarkName();

        // Check if we have a valid name specified.
        if (!tika.words.internal.StringUtil.hasText(bmkName))
            return null;

        // Check if the bookmark is defined.
        BookmarkEntity bmk = getStart().getMainDocument().getPageLayout().findBookmark(bmkName);

        // Check if the anchor of the bookmark (actual place where it is) and this field are in the
        // same node category.
        if (bmk != null && nodeType(bmk.getAnchorNode()) != nodeType(this.getStart()))
            return null;

        // This is null when the bookmark is not found or its anchor lies in a different node
        // category than the field.
        return bmk;
    }

    private static int nodeType(Node node) {
        // The node must have an ancestor found by findAncestorOfType(0). Otherwise getNodeType is
        // called on null and throws NullPointerException.
        return node.findAncestorOfType(0).getNodeType();
    }

    /**
     * Formats the specified page number according to the current page numbering options.
     */
    final String formatPageNumber(int pageNumber) {
        // The ancestor of type 2 is cast to Section, so a field whose ancestor of that type is not
        // a Section throws ClassCastException here.
        return NumberFormats.formatNumber(
                pageNumber,
                ((Section) getStart().getAncestor(2)).getPageSetup().getPageNumberStyle(), false);
    }

    /**
     * Returns field's switch type.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // Indexes follow the SWITCHES order. \b and \i give 1, the four valued switches give 2,
        // and an unlisted name gives 0.
        switch (SWITCHES.indexOf(switchName)) {
            case 0: // BOLD:
            case 1: // ITALIC:
                return 1;

            case 2: // ENTRY_TYPE:
            case 3: // PAGE_RANGE:
            case 4: // PAGE_NUM:
            case 5: // YOMI:
                return 2;
        }

        return 0;
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public String getText() throws Exception {
        return getCodeInfo().lookupName(0);
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public void setText(String value) throws Exception {
        getCodeInfo().setArgument(0, value);
    }

    /**
     * Returns an instance of a  field text argument property.
     */
    final FieldRange getTextProperty() throws Exception {
        return getCodeInfo().getArgumentRange(0);
    }

    /**
     * Allows access to the contents of the \b switch of the field.
     */
    public boolean isBold() throws Exception {
        return getCodeInfo().isKnown("\\b");
    }

    /**
     * Allows access to the contents of the \b switch of the field.
     */
    public void isBold(boolean value) throws Exception {
        // Although this setter is named like a getter, it adds or removes \b.
        getCodeInfo().setSwitch("\\b", value);
    }

    /**
     * Allows access to the contents of the \f switch of the field.
     */
    public String getEntryType() throws Exception {
        return getCodeInfo().getSwitchValue("\\f", false);
    }

    /**
     * Allows access to the contents of the \f switch of the field.
     */
    public void setEntryType(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\f", value);
    }

    /**
     * Allows access to the contents of the \i switch of the field.
     */
    public boolean isItalic() throws Exception {
        return getCodeInfo().isKnown("\\i");
    }

    /**
     * Allows access to the contents of the \i switch of the field.
     */
    public void isItalic(boolean value) throws Exception {
        getCodeInfo().setSwitch("\\i", value);
    }

    /**
     * Allows access to the contents of the \r switch of the field.
     */
    public String getPageRangeBookmarkName() throws Exception {
        return getCodeInfo().getSwitchValue("\\r", false);
    }

    /**
     * Allows access to the contents of the \r switch of the field.
     */
    public void setPageRangeBookmarkName(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\r", value);
    }

    /**
     * Checks whether the field has declared a page range bookmark.
     */
    public boolean hasPageRangeBookmarkName() throws Exception {
        return getCodeInfo().isKnown("\\r");
    }

    /**
     * Allows access to the contents of the \t switch of the field.
     */
    public String getPageNumberReplacement() throws Exception {
        return getCodeInfo().getSwitchValue("\\t", false);
    }

    /**
     * Allows access to the contents of the \t switch of the field.
     */
    public void setPageNumberReplacement(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\t", value);
    }

    /**
     * Returns an instance of a \t switch property.
     */
    final FieldRange getPageNumberReplacementProperty() throws Exception {
        return getCodeInfo().getSwitchRange("\\t");
    }

    /**
     * Allows access to the contents of the \y switch of the field.
     */
    public String getYomi() throws Exception {
        return getCodeInfo().getSwitchValue("\\y", false);
    }

    /**
     * Allows access to the contents of the \y switch of the field.
     */
    public void setYomi(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\y", value);
    }

    /**
     * Allows access to switch names and types.
     */
    private static final tika.words.internal.KeywordTable SWITCHES = new tika.words.internal.KeywordTable(
            "\\b", // BOLD
            "\\i", // ITALIC
            "\\f", // ENTRY_TYPE
            "\\r", // PAGE_RANGE
            "\\t", // PAGE_NUM
            "\\y"); // YOMI
}
