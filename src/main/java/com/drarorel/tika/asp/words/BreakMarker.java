/*
 * Represents a break or mark character in laid-out text, such as page, column, section, paragraph
 * and cell marks, by a kind code that getNodeKind may rewrite when it is queried. Note kinds take
 * a section break kind from the section start of the preceding story's frame properties. Kind
 * 21788 becomes 10528 when a table follows. getText, getWidth and copy all work from the resolved
 * kind. breakProps and runProps each hold one of several format types, which getters cast back to
 * the type the caller expects.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

class BreakMarker extends SpanEntity {
    private int breakType;
    private HeaderFooterLayouter listInfo;
    private PropertiesBase breakProps;
    private PropertiesBase runProps;
    private LayoutParagraphFormat annotation;
    private Paragraph paragraph;
    private boolean deferred;
    
    BreakMarker(int breakType, Paragraph paragraph) {
        NodeKinds.isTabKind(breakType);
        
        this.breakType = breakType;
        this.paragraph = paragraph;
    }
    
    @Override
    final int getNodeKind() throws Exception {
        // Note kinds with a container are rewritten only when the owning story's range needs
        // finalizing and the previous story has frame properties.
        if (NodeKinds.isNoteKind(breakType) && null != getContainer()) {
            StoryBase story = (StoryBase) getContainer().getAncestor(2);
            if (((StoryRangeBase) story.getOwner()).needsFinalize()
                    && null != (StoryBase) story.getPrev() 
                    && null != ((StoryBase) story.getPrev()).getFrameProps()) {
                // Example: a preceding section that starts on an even page gives 21860, shown as
                // Section Break (Even Page); a start not listed here falls back to 21857, Next
                // Page.
                switch (((LayoutSectionFormat) ((StoryBase) story.getPrev()).getFrameProps())
                        .getSectionStart()) {
                case SectionStart.CONTINUOUS:
                    breakType = 21858;
                    break;
                case SectionStart.NEW_COLUMN:
                    breakType = 21861;
                    break;
                case SectionStart.EVEN_PAGE:
                    breakType = 21860;
                    break;
                case SectionStart.ODD_PAGE:
                    breakType = 21859;
                    break;
                default:
                    breakType = 21857;
                    break;
                }
            }
        }
        else if (!hasFlag((short) 1024)) {
            if (hasContainer() && 21788 == breakType) {
                getOwnerDocument();
                // The page break is converted only when the parent needs finalizing, the owner is
                // at depth zero or less, settings are not suppressed, and the owner and its owner
                // are not both first.
                if (getParentNode().needsFinalize() && getOwner().countDepth() <= 0
                        && !getSettings().isSuppressed()
                        && (!getOwner().isFirst() || !getOwner().getOwner().isFirst())) {
                    DocumentNode next;
                    // A following table kind turns the page break into 10528, which getWidth gives
                    // a fixed width.
                    if (NodeKinds.isTableKind((next = SpanCursor.findNext(this)).getNodeKind()))
                        breakType = 10528;
                }
                
                setFlag((short) 1024, true);
            }
        }
        
        return breakType;
    }
    
    @Override
    final int getLength() {
        // A marker takes one character position unless it is empty.
        return (isEmpty()) ? 0 : 1;
    }
    
    @Override
    final String getText() throws Exception {
        return getBreakText(getNodeKind());
    }
    
    @Override
    final int getWidth() throws Exception {
        // Example: kind 10528 is always 144 points in layout units; a flagged kind spans from its
        // own left edge to the right edge of an active container, and is 0 wide without one.
        if (getNodeKind() == 10528)
            return LayoutUnits.fromPoints(144);
        
        if (!NodeKinds.isFlaggedKind(getNodeKind()))
            return super.getWidth();
        
        return (getContainer() != null && getContainer().isActive())
                ? getContainer().getRight() - getLeft()
                : 0;
    }
    
    @Override
    final DocumentNode copy() throws Exception {
        // The copy starts from the resolved kind rather than the stored breakType and keeps the
        // same paragraph; listInfo and deferred are not carried over.
        BreakMarker copy = new BreakMarker(getNodeKind(), paragraph);
        copy.annotation = annotation;
        copy.breakProps = breakProps;
        copy.runProps = runProps;
        copyBaseTo(copy);
        
        return copy;
    }
    
    @Override
    final HeaderFooterLayouter getStoryCache() throws Exception {
        // Created lazily and only for paragraph kinds, so any other kind gets null.
        if (listInfo == null && NodeKinds.isParagraphKind(getNodeKind()))
            listInfo = new HeaderFooterLayouter();
        
        return listInfo;
    }
    
    /**
     * Hands the properties and list cache to other and clears them here, then sets this marker to
     * kind 21537 and other to 21639. The casts throw ClassCastException unless runProps is a
     * DocumentLayoutProperties and breakProps a LayoutSectionFormat, or either one is null.
     */
    final void moveTo(BreakMarker other) throws Exception {
        other.getParentNode();
        other.getParentNode();
        getParentNode();
        if (!NodeKinds.isStoryKind(other.getNodeKind()))
            NodeKinds.isStoryKind(getNodeKind());
        
        other.runProps = (DocumentLayoutProperties) runProps;
        other.breakProps = (LayoutSectionFormat) breakProps;
        other.listInfo = listInfo;
        runProps = null;
        breakProps = null;
        listInfo = null;
        breakType = 21537;
        other.breakType = 21639;
    }
    
    /**
     * True only for kind 21577 while hidden text is not shown and the cell format is hidden, when this is
     * the enclosing cell's end marker.
     */
    final boolean isLastInDocument() throws Exception {
        if (getNodeKind() != 21577)
            return false;
        if (getStyleSheetRef().getShowHiddenText())
            return false;
        if (getContainer() != null && getContainer().getOwner() != null) {
            TableCellBox cellBox = (TableCellBox) getContainer().getOwner();
            if (!((LayoutCellFormat) cellBox.getFrameProps()).isHidden())
                return false;
            
            LineNode nodeCell;
            return (nodeCell = (LineNode) getContainer()).findLastSpan(true, true) == this;
        }
        
        return false;
    }
    
    final LayoutParagraphFormat getAnnotation() {
        return annotation;
    }
    final void setAnnotation(LayoutParagraphFormat value) {
        annotation = value;
    }
    
    /**
     * Never returns null. A missing value is replaced by a new LayoutCellFormat that is not stored.
     */
    final LayoutCellFormat getBreakProps() {
        // breakProps holds whatever setBreakProps, setBreakStyle or setSectionProps stored last;
        // this cast expects a cell format to have been stored.
        LayoutCellFormat props = (LayoutCellFormat) breakProps;
        if (props == null)
            props = LayoutCellFormat.intern(null);
        
        return props;
    }
    final void setBreakProps(LayoutCellFormat value) {
        breakProps = value;
    }
    
    final LayoutRowFormat getBreakStyle() {
        return (LayoutRowFormat) breakProps;
    }
    final void setBreakStyle(LayoutRowFormat value) {
        breakProps = value;
    }
    
    /**
     * runProps holds whatever setRunProps or setParagraphProps stored last, and each getter casts
     * it to its own type.
     */
    final LayoutTableFormat getRunProps() {
        return (LayoutTableFormat) runProps;
    }
    final void setRunProps(LayoutTableFormat value) {
        runProps = value;
    }
    
    final LayoutSectionFormat getSectionProps() {
        return (LayoutSectionFormat) breakProps;
    }
    final void setSectionProps(LayoutSectionFormat value) {
        breakProps = value;
    }
    
    final DocumentLayoutProperties getParagraphProps() {
        return (DocumentLayoutProperties) runProps;
    }
    final void setParagraphProps(DocumentLayoutProperties value) {
        runProps = value;
    }
    
    final boolean isDeferred() {
        return deferred;
    }
    final void setDeferred(boolean value) {
        deferred = value;
    }
    
    final Paragraph getParagraph() {
        return paragraph;
    }
    
    final boolean isHiddenParagraphMark() throws Exception {
        // A paragraph mark formatted hidden is hidden only while the layout does not show hidden
        // text.
        if (getNodeKind() == 21537 && getContext().isHidden() && !getStyleSheetRef().getShowHiddenText())
            return true;
        
        return false;
    }

    /**
     * Maps a resolved kind to its display text; any kind not listed throws IllegalStateException,
     * so getText fails for such kinds.
     */
    private static String getBreakText(int type) {
        switch (type) {
            case 10528:
                return "Page Break";
            case 21788:
                return "Page Break";
            case 21513:
                return "\u2194";
            case 21514:
                return "\uf038";
            case 21515:
                return "\u00b6";
            case 21536:
                return "\u00b6";
            case 21537:
                return "\u00b6";
            case 21577:
                return "\u00a4";
            case 21586:
                return "\u00a4";
            case 21595:
                return "\u00a4";
            case 21639:
                return "\u00b6";
            case 21779:
                return "Column Break";
            case 21857:
                return "Section Break (Next Page)";
            case 21858:
                return "Section Break (Continuous)";
            case 21859:
                return "Section Break (Odd Page)";
            case 21860:
                return "Section Break (Even Page)";
            case 21861:
                return "Section Break (Next Column)";
            default:
                throw new IllegalStateException("Unexpected break type.");
        }
    }
}
