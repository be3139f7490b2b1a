/*
 * Builds the label runs a list paragraph shows during layout: number text, a picture bullet and
 * the trailing tab or space. layout makes a ListMarkerState for the paragraph whose label applies
 * and builds labelNodes once. It then gives the labels the level value of the first renderable
 * node after this one and links them into the story, through the LayoutIndexer, after that node's
 * predecessor. labelState lives only for one layout call. detachLabels takes placed labels out of
 * the indexer, and detachFrom also drops the list so the next layout rebuilds it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharClasses;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListLabelNode extends TypedNode
{
    /**
     * The node must be a Paragraph or the cast throws ClassCastException; super(0) makes
     * getNodeKind return 0.
     */
    ListLabelNode(Node node)
    {
        super(0);
        this.paragraph = (Paragraph) node;
    }

    final boolean isListLabel()
    {
        return true;
    }

    final int getKind()
    {
        return 1;
    }

    /**
     * Does nothing once the flag is set. Otherwise it either drops the labels or builds,
     * re-indents and relinks them, and then sets the flag.
     */
    final void layout(int mode) throws Exception
    {
        // Flag 1024 makes layout run once; detachFrom clears it so the labels are rebuilt.
        if (!this.hasFlag((short) 1024))
        {
            // When FieldMatcher.precedes(insertionPoint, this) holds, the labels are removed and
            // cleared and the flag stays unset, so the next layout call tries again.
            if (FieldMatcher.precedes(this.findInsertionPoint(), this))
            {
                this.detachLabels(true);
            } else
            {
                this.getContainer().getLastChild();
                // The container's last child must be a BreakMarker or the cast fails; its
                // paragraph is the other candidate for supplying the label.
                BreakMarker breakMarker = (BreakMarker) this.getContainer().getLastChild();
                Paragraph labelParagraph = breakMarker.getParagraph();
                // Holds when moves are hidden; the same value is passed below as ListMarkerState's
                // swapped argument.
                boolean showsRevised = !this.getStyleSheetRef().getRevisionSettings().getShowMoves();
                // Keep the line's own paragraph only when this one is hidden in the current revision view.
                if (labelParagraph == this.paragraph || (!showsRevised || !this.paragraph
                        .isDeleteRevision()) && (showsRevised || !this.paragraph.isInsertRevision()))
                {
                    labelParagraph = this.paragraph;
                }

                // swapped is true when moves are hidden and trackRevisions is true when insertions
                // are hidden; these two flags decide which side's marks ListMarkerState sets.
                this.labelState = new ListMarkerState(labelParagraph, !this.getStyleSheetRef().getRevisionSettings().getShowMoves(),
                        !this.getStyleSheetRef().getRevisionSettings().getShowInsertions());
                DocumentNode insertionPoint = this.findInsertionPoint();
                // Labels that are all placed but no longer end just before the insertion point
                // leave the indexer but stay in the list (clear false). allLabelsReady then
                // reports false, so they are re-indented and relinked below without being rebuilt.
                if (this.hasLabels() && this.allLabelsReady() && insertionPoint != this.getLastLabelNext())
                {
                    this.detachLabels(false);
                }

                // If every mark is 0, nothing is built, but the flag is still set below.
                boolean hasMarks = this.labelState.getLeftMark() != 0 || this.labelState.getRightMark() != 0 || this.labelState.getTrailingMark() != 0;
                if (hasMarks)
                {
                    if (!this.hasLabels())
                    {
                        DocumentNode nextNode = (DocumentNode) this.getNextNode();
                        this.buildLabels(labelParagraph);
                    }

                    if (this.hasLabels() && !this.allLabelsReady())
                    {
                        // The labels take the insertion point's level value and are linked after
                        // its previous node, so they sit directly before it in the story.
                        this.applyLabelIndent(insertionPoint.getLevelValue());
                        this.linkLabels((DocumentNode) insertionPoint.getPrevNode());
                    }
                }

                // Later layout calls skip this node until detachFrom clears the flag; labelState
                // is not kept past this call.
                this.setLabelFlag(true);
                this.labelState = null;
            }
        }
    }

    @Override
    final void detachFrom(ContainerNode container) throws Exception
    {
        // The labels are removed and the list set to null before the base detach, so a reattached
        // node builds fresh labels.
        this.detachLabels(true);
        this.setLabelFlag(false);
        super.detachFrom(container);
    }

    final boolean containsNode(DocumentNode node)
    {
        // Always false before labels are built or after they are cleared.
        return this.labelNodes != null && this.labelNodes.contains(node);
    }

    @Override
    final DocumentNode copy() throws Exception
    {
        // The copy shares the paragraph but starts with no label nodes and no labelState.
        ListLabelNode copy = new ListLabelNode(this.paragraph);
        this.copyBaseTo(copy);
        return copy;
    }

    private boolean hasLabels()
    {
        return this.labelNodes != null;
    }

    /**
     * Builds only when no list exists, in a fixed order: original label (left mark), revised label
     * (right mark), then the trailing tab or space. The trailing run is skipped in the comments
     * story.
     */
    private void buildLabels(Paragraph labelParagraph) throws Exception
    {
        if (this.labelNodes == null)
        {
            this.labelNodes = new ArrayList();
            if (this.labelState.getLeftMark() != 0)
            {
                this.addLabel(false, labelParagraph);
            }

            if (this.labelState.getRightMark() != 0)
            {
                this.addLabel(true, labelParagraph);
            }

            if (this.labelState.getTrailingMark() != 0 && this.getParentNode().getStoryType() != StoryType.COMMENTS)
            {
                this.addTrailingMark(labelParagraph);
            }
        }

    }

    /**
     * revised chooses the revised list level, label text and right mark; false chooses the
     * original ones and the left mark. A picture bullet from the level becomes one ShapeEntity.
     * Otherwise each non-null label string becomes one run.
     */
    private void addLabel(boolean revised, Paragraph labelParagraph) throws Exception
    {
        Shape labelShape = this.labelState.getShape(revised);
        if (labelShape != null)
        {
            Shape shapeCopy = (Shape) labelShape.deepClone(true);
            ShapeEntity shapeRun = new ShapeEntity(shapeCopy);
            shapeRun.setFlagOne(true);
            // Every label run built here and in addTrailingMark gets flag one and kind mask 5121.
            shapeRun.setKindMask(5121);
            boolean isLabel = true;
            boolean rightToLeft = false;
            boolean isRevised = revised;
            int mark = revised ? this.labelState.getRightMark() : this.labelState.getLeftMark();
            boolean bidi = true;
            LayoutRunFormat format = RunFormats.createLabelFormat(labelParagraph, this.getOwnerDocument().getTracker(), isLabel, isRevised,
                    this.getStyleSheetRef(), mark, 3, rightToLeft, bidi, null);
            shapeRun.setContext(format);
            long packedSize = shapeCopy.getBoundsInPointsRect().getSize();
            // The run format's effective size is divided by 1000 to give the height in points, so
            // 12000 gives 12.0.
            shapeCopy.setHeight(shapeRun.getContext().getEffectiveSize() / 1000.0);
            // Scale the width to the new height; the low 32 bits hold the width as float bits.
            shapeCopy.setWidth(Float.intBitsToFloat((int) packedSize) * shapeCopy.getHeight()
                    / FloatUtil.unpackY(packedSize));
            ShapePlacementFormat shapeFormat = new ShapePlacementFormat(this.getOwnerDocument().getTracker());
            // A frame whose wrap type is not 0 is dropped and recreated with wrap type 0.
            if (shapeFormat.getFrame().getWrapType() != 0)
            {
                shapeFormat.setFrame(null);
                shapeFormat.getFrame();
                shapeFormat.getFrame().setWrapType(0);
            }

            // Interning lets equal placement formats share one instance.
            shapeRun.setStyle(ShapePlacementFormat.intern(shapeFormat));
            int wrapType = shapeRun.getExtensionSpan().getFrame().getWrapType();
            NodeUtils.addNode(this.labelNodes, shapeRun);
        } else
        {
            String[] labelStrings = this.labelState.getLabelStrings(revised);
            boolean bidi = RunFormats.getParagraphFormat(labelParagraph, this.getOwnerDocument().getStyleSheetRef()).getBidi();
            int localeIdBi = RunFormats.getLabelRunFont(labelParagraph, true, revised).getLocaleIdBi();
            int numeralFormat = this.getStyleSheetRef().getNumeralFormat();
            String[] strings = labelStrings;
            int count = labelStrings.length;

            for (int index = 0; index < count; ++index)
            {
                String text = strings[index];
                if (text != null)
                {
                    // Numerals are converted using the paragraph's bidi flag, its bidi locale and
                    // the document numeral format before the first character is read. A string
                    // that is empty after conversion makes charAt(0) throw.
                    TextShapingSpan span = new TextShapingSpan(text, bidi, bidi, localeIdBi, numeralFormat);
                    RunIterator.convertNumerals(span);
                    text = span.getText();
                    char firstChar = text.charAt(0);
                    // A string starting with a tab becomes a SpacesEntity as long as the string;
                    // any other string becomes a TextEntity.
                    Object labelRun = firstChar == '\t' ? new SpacesEntity(text.length()) : new TextEntity(text);
                    ((DocumentNode) labelRun).setFlagOne(true);
                    ((DocumentNode) labelRun).setKindMask(5121);
                    boolean rightToLeft = CharClasses.isRightToLeft(firstChar);
                    int charType = getLabelCharType(firstChar, bidi, rightToLeft, revised, labelParagraph);
                    boolean useBidi = bidi;
                    String fallbackFont = null;
                    boolean isLabel = true;
                    int mark = revised ? this.labelState.getRightMark() : this.labelState.getLeftMark();
                    LayoutRunFormat format = RunFormats.createLabelFormat(labelParagraph, this.getOwnerDocument().getTracker(), isLabel, revised,
                            this.getStyleSheetRef(), mark, charType, rightToLeft, useBidi, fallbackFont);
                    ((DocumentNode) labelRun).setContext(format);
                    // If the resolved font lacks glyphs for the text, bidi is turned off and a
                    // fallback font name is looked up. Both checks use the first format's font.
                    if (useBidi && NodeUtils.lacksGlyphs(text, ((DocumentNode) labelRun).getContext().getResolvedFont().getFont()))
                    {
                        useBidi = false;
                    }

                    if (NodeUtils.lacksGlyphs(text, ((DocumentNode) labelRun).getContext().getResolvedFont().getFont()))
                    {
                        fallbackFont = this.findSymbolText(text, ((DocumentNode) labelRun).getContext().getResolvedFont().getFont());
                    }

                    // The format is rebuilt only when bidi or the fallback font changed, so text
                    // the font already covers keeps its first format.
                    if (useBidi != bidi || fallbackFont != null)
                    {
                        format = RunFormats.createLabelFormat(labelParagraph, this.getOwnerDocument().getTracker(), isLabel, revised,
                                this.getStyleSheetRef(), mark, charType, rightToLeft, useBidi, fallbackFont);
                        ((DocumentNode) labelRun).setContext(format);
                    }

                    NodeUtils.addNode(this.labelNodes, (DocumentNode) labelRun);
                }
            }
        }

    }

    /**
     * Asks the document's custom properties for a font that covers the first code point of the
     * text; returns its display name, or null if there is none.
     */
    private String findSymbolText(String text, FontFile fontFile)
    {
        FontFile fallback;
        if ((fallback = this.paragraph.getDocument().getCustomProperties().applyFallback(fontFile, NodeUtils
                .codePointAt(text, 0), true)) != null)
        {
            return fallback.getDisplayName();
        } else
        {
            return null;
        }
    }

    /**
     * Trailing character 0 adds a tab and 1 adds one space. Any other value, including the 2 that
     * ListMarkerState returns when there is no end mark, adds nothing.
     */
    private void addTrailingMark(Paragraph labelParagraph) throws Exception
    {
        Object trailingRun = null;
        if (this.labelState.getTrailingCharacter() == 0)
        {
            trailingRun = new TabEntity();
        } else if (this.labelState.getTrailingCharacter() == 1)
        {
            trailingRun = new SpacesEntity(1);
        }

        if (trailingRun != null)
        {
            ((DocumentNode) trailingRun).setFlagOne(true);
            ((DocumentNode) trailingRun).setKindMask(5121);
            boolean isLabel = false;
            boolean rightToLeft = false;
            // The revised argument here is true when moves are hidden, the same value as
            // ListMarkerState's swapped flag; the mark is the trailing mark and the character type
            // is 0.
            boolean revised = this.allowsLabelSpacing();
            LayoutRunFormat format = RunFormats.createLabelFormat(labelParagraph, this.getOwnerDocument().getTracker(), isLabel, revised,
                    this.getStyleSheetRef(), this.labelState.getTrailingMark(), 0, rightToLeft, true, null);
            ((DocumentNode) trailingRun).setContext(format);
        }

        if (trailingRun != null)
        {
            NodeUtils.addNode(this.labelNodes, (DocumentNode) trailingRun);
        }

    }

    /**
     * Walks the container from its first child to the first node that is not skipped. The
     * container must hold such a node, because the walk has no end check.
     */
    private DocumentNode findInsertionPoint() throws Exception
    {
        DocumentNode current = (DocumentNode) this.getContainer().getFirstChild();
        boolean skipFields = !current.getSettings().isEnabled();
        boolean passedSelf = false;
        // Skip markers, this node, its own labels and nodes not taking part in the layout.
        for (; current.getNodeKind() == 21779 || current.getNodeKind() == 21788 || current instanceof BookmarkMarker
                || skipFields && !passedSelf && current instanceof FieldEntity || passedSelf && current instanceof ListLabelNode
                || current == this || this.containsNode(current) || !current.isRenderable(); current = (DocumentNode) current.getNextNode())
        {
            // Once this node is passed, field entities are no longer skipped, and later
            // ListLabelNodes are.
            passedSelf |= current == this;
        }

        current.getContainer();
        this.getContainer();
        return current;
    }

    /**
     * Only labels that still have a container are deleted from the indexer. With clear false the
     * list is kept so the same nodes can be relinked.
     */
    private void detachLabels(boolean clear) throws Exception
    {
        if (this.hasLabels())
        {
            LayoutIndexer indexer = this.getOwnerDocument().getStoryLayout();
            List nodes = this.labelNodes;
            Iterator iterator = nodes.iterator();

            while (iterator.hasNext())
            {
                DocumentNode node = (DocumentNode) iterator.next();
                if (node.hasContainer())
                {
                    indexer.deleteNode((SpanEntity) node);
                }
            }
        }

        if (clear)
        {
            this.labelNodes = null;
        }

    }

    /**
     * Does nothing without a story. Each label is laid out after the one before it, starting after
     * previous, and the indexer is flushed once at the end. The caller must make sure labelNodes
     * is not null.
     */
    private void linkLabels(DocumentNode previous) throws Exception
    {
        if (this.hasStory())
        {
            LayoutIndexer indexer = this.getOwnerDocument().getStoryLayout();
            this.hasLabels();
            Iterator iterator = this.labelNodes.iterator();

            DocumentNode node;
            do
            {
                if (!iterator.hasNext())
                {
                    indexer.flushLayouts();
                    return;
                }

                node = (DocumentNode) iterator.next();
                indexer.layoutRange(this.getParentNode(), (SpanEntity) previous, (SpanEntity) node);
                previous = node;
            } while (true);
        }
    }

    private boolean allowsLabelSpacing()
    {
        return !this.getStyleSheetRef().getRevisionSettings().getShowMoves();
    }

    /**
     * Returns 3 when there is no list level, and 1 when the level's style kind is 1. In a bidi
     * paragraph with a non-RTL character it returns 2 if the style kind is 2 or the character is
     * not a digit. Otherwise it returns the StyleUtils category if the label has text, and 3 if
     * not. For example, a bidi paragraph, the character '1' and style kind 0 end in the category
     * lookup.
     */
    private static int getLabelCharType(char labelChar, boolean bidi, boolean rightToLeft, boolean revised,
            Paragraph labelParagraph)
    {
        if (labelParagraph != null)
        {
            ListLabel listLabel = labelParagraph.getListLabel();
        }

        ListLevel level;
        if ((level = labelParagraph.getListLevel(revised)) == null)
        {
            return 3;
        } else
        {
            int styleKind;
            if ((styleKind = level.getStyleKind()) == 1)
            {
                return styleKind;
            } else
            {
                if (bidi && !rightToLeft)
                {
                    if (styleKind == 2)
                    {
                        return 2;
                    }

                    if (!Character.isDigit(labelChar))
                    {
                        return 2;
                    }
                }

                if (labelParagraph.getListLabel().hasLabelText())
                {
                    return StyleUtils.getCharCategory(labelChar);
                } else
                {
                    return 3;
                }
            }
        }
    }

    /**
     * True only when every label has a container; an existing empty list also gives true. After
     * detachLabels(false) removes them, this gives false, which triggers relinking.
     */
    private boolean allLabelsReady()
    {
        if (!this.hasLabels())
        {
            return false;
        } else
        {
            List nodes = this.labelNodes;
            Iterator iterator = nodes.iterator();

            DocumentNode node;
            do
            {
                if (!iterator.hasNext())
                {
                    return true;
                }

                node = (DocumentNode) iterator.next();
            } while (node.hasContainer());

            return false;
        }
    }

    /**
     * Gives the node after the last label when all labels are placed, and this node's next node
     * otherwise; layout compares it with the insertion point.
     */
    private DocumentNode getLastLabelNext()
    {
        if (this.hasLabels() && this.allLabelsReady())
        {
            DocumentNode lastLabel = this.labelNodes.get(this.labelNodes.size() - 1);
            return (DocumentNode) lastLabel.getNextNode();
        } else
        {
            return (DocumentNode) this.getNextNode();
        }
    }

    /**
     * The caller must make sure labelNodes is not null; every label gets the same level value.
     */
    private void applyLabelIndent(int indent)
    {
        this.hasLabels();
        Iterator iterator = this.labelNodes.iterator();

        while (iterator.hasNext())
        {
            DocumentNode node = (DocumentNode) iterator.next();
            node.setLevelValue(indent);
        }

    }

    private void setLabelFlag(boolean value)
    {
        this.setFlag((short) 1024, value);
    }

    /**
     * Non-null only while layout runs; buildLabels and addLabel read it.
     */
    private ListMarkerState labelState;
    /**
     * Null means not built. Otherwise it holds the labels in build order: original label, revised
     * label, trailing run.
     */
    private ArrayList<DocumentNode> labelNodes;
    private Paragraph paragraph;
}
