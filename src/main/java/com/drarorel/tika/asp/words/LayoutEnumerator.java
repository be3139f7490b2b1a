/*
 * Walks a document's page layout model as a cursor over DocumentPart entities and reports the
 * type, kind, rectangle, text and page index of the entity under the cursor. The constructor and
 * reset place the cursor on the first entity of the layout model's main story. Each move method
 * first tries the plain tree links (siblings, children, container). When those run out, it calls a
 * type-specific resolver that jumps between stories, footnote and endnote areas, note separators
 * and a reference list. A move that finds nothing returns false and leaves the cursor where it
 * was, so current is never null once construction succeeds. getCurrent and setCurrent save and
 * restore a position within the same layout model.
 */
package com.drarorel.tika.asp.words;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;

public class LayoutEnumerator {
    /**
     * Throws NullPointerException for a null document, and reset throws IllegalStateException when
     * the main story has no first child.
     */
    public LayoutEnumerator(Document document) throws Exception {
        if (document == null) {
            throw new NullPointerException("document");
        }

        this.document = document;
        reset();
    }

    /**
     * Fetches the layout model through the document on every call instead of caching it.
     */
    public void reset() throws Exception {
        current = getLayoutModel().getMainStory().getFirstChild();
        if (current == null) {
            throw new IllegalStateException("Page layout model of the document has no pages.");
        }
    }

    /**
     * Prefers the next sibling; only when current is the last child does resolveNext pick a
     * type-specific successor, such as the first footnote part after the last child of a column.
     */
    public boolean moveNext() throws Exception {
        DocumentPart next;
        if ((next = current.getNextSibling()) == null) {
            next = resolveNext();
        }
        if (next == null) {
            return false;
        }

        current = next;
        return true;
    }

    /**
     * Follows the entity's getPrevious link without consulting siblings or resolvers; at the end
     * of that chain it returns false and keeps the cursor.
     */
    public boolean moveNextLogical() {
        if (current.getPrevious() == null) {
            return false;
        }
        current = current.getPrevious();
        return true;
    }

    /**
     * Mirror of moveNext: the previous sibling first, then resolvePrevious when current is the
     * first child of its container.
     */
    public boolean movePrevious() throws Exception {
        DocumentPart previous;
        if ((previous = current.getPrevSibling()) == null) {
            previous = resolvePrevious();
        }

        if (previous == null) {
            return false;
        }

        current = previous;
        return true;
    }

    /**
     * Follows the entity's getNext link; it returns false when that link is null.
     */
    public boolean movePreviousLogical() {
        if (current.getNext() == null) {
            return false;
        }
        current = current.getNext();
        return true;
    }

    /**
     * Non-containers skip the child lookup but still go through resolveFirstChild, which returns
     * something only for PAGE and COLUMN.
     */
    public boolean moveFirstChild() throws Exception {
        DocumentPart node = null;

        if (current instanceof ContainerNode) {
            node = ((ContainerNode) current).getFirstChild();
        }

        if (node == null) {
            node = resolveFirstChild();
        }

        if (node == null) {
            return false;
        }

        current = node;
        return true;
    }

    /**
     * Unlike moveFirstChild, the type-specific resolver runs before the ordinary last child. For
     * pages and columns, the extra parts it returns are the ones the next/previous resolvers place
     * after the regular children. Non-container entities always give false.
     */
    public boolean moveLastChild() {
        DocumentPart node = null;

        if (current instanceof ContainerNode) {
            if ((node = resolveLastChild()) == null) {
                node = ((ContainerNode) current).getLastChild();
            }
        }

        if (node == null) {
            return false;
        }

        current = node;
        return true;
    }

    /**
     * Moves to the direct container; returns false at the root, where getContainer is null.
     */
    public boolean moveParent() {
        ContainerNode parent;
        if ((parent = current.getContainer()) == null) {
            return false;
        }

        current = parent;
        return true;
    }

    /**
     * The search starts at the container, not at current, so current itself is never the result;
     * if nothing matches, the cursor stays put.
     */
    public boolean moveParent(int types) {
        if (current.getContainer() == null) {
            return false;
        }
        DocumentPart ancestor;
        if ((ancestor = current.getContainer().findAncestor(types)) == null) {
            return false;
        }

        current = ancestor;
        return true;
    }

    // / <summary>
    // / Gets the type of the document entity the enumerator is pointing to.
    // / </summary>
    public int getType() {
        return current.getPartType();
    }

    /**
     * X and Y both come from one encoded 64-bit offset. Width and height are the stored values
     * divided by 1000, so a stored width of 72000 becomes 72.0.
     */
    private RectF computeRectangle() throws Exception {
        long offset = 0;

        // Shapes use their length as the offset; all other entities compute it with
        // DocumentPart.computeOffset using fixed arguments.
        if (current instanceof ShapeEntity)
            offset = current.getLength_Long();
        else
            offset = DocumentPart.computeOffset(current, 0, 1, true, true);

        offset = com.drarorel.tika.asp.words.internal.NodeUtils.encodeOffset(offset);

        // Writes the new height onto the entity itself, so reading the rectangle changes the
        // entity's state and later reads see the new height.
        if ((current instanceof ResizableEntity) && current.getHeight() == 0x3fffffff) {
            current.setHeight(0x80000000);
        }

        // The (int) cast keeps the low 32 bits of the offset and reinterprets them as float bits
        // for X; FixedPoint.getY derives Y from the whole 64-bit value.
        return new RectF(Float.intBitsToFloat((int) offset),
                com.drarorel.tika.asp.words.internal.FixedPoint.getY(offset), current.getWidth() / 1000.0f,
                current.getHeight() / 1000.0f);
    }

    // / <summary>
    // / Gets the rectangle of the document entity pointed to by the enumerator.
    // / </summary>
    // / <remarks>
    // / The value of this property is a <see cref="java.awt.geom.Rectangle2D.Float"/>
    // structure.
    // / </remarks>
    public Rectangle2D.Float getRectangle() throws Exception {
        // Recomputed on every call, including the height adjustment in computeRectangle.
        return RectF.toRectangle2D(computeRectangle());
    }

    // / <summary>
    // / Gets the kind of the document entity the enumerator is pointing to.
    // / </summary>
    public String getKind() throws Exception {
        // Entities that kindOf does not recognise give an empty string.
        return kindOf(current);
    }

    // / <summary>
    // / Gets the text of the document entity pointed to by the enumerator.
    // / </summary>
    // / <exception cref="java.lang.IllegalStateException"><para></para><para>This
    // property is only available
    // / for document entities of type <see
    // cref="LayoutEntityType.SPAN"/>.</para></exception>
    public String getText() throws Exception {
        SpanEntity span;
        if ((span = com.drarorel.tika.asp.words.internal.NodeUtils.castTo(current, SpanEntity.class)) == null) {
            throw new IllegalStateException("This property is only available for LayoutEntityType.Span entities.");
        }

        return span.getText();
    }

    // / <summary>
    // / Gets the page index the document entity pointed to by the enumerator
    // belongs to.
    // / </summary>
    public int getPageIndex() {
        // Adds one to the index of current.asSection(), so an index of 0 reports 1.
        return current.asSection().getIndex() + 1;
    }

    // / <summary>
    // / Gets or sets the position of the enumerator.
    // / </summary>
    // / <value>An object value that can be used to restore the enumerator to the
    // current position
    // / in the document model.</value>
    // / <exception cref="java.lang.NullPointerException"><c>value</c> is <see
    // langword="null"/>.</exception>
    // / <exception cref="java.lang.IllegalArgumentException"><c>value</c> is not a valid
    // position in the
    // / document model being enumerated or it doesn't reference an object of this
    // class.</exception>
    public Object getCurrent() {
        // Returns the live entity reference; passing it back to setCurrent restores this position.
        return current;
    }

    /**
     * Checks run in order: null gives NullPointerException, a non-DocumentPart gives
     * IllegalArgumentException, and an entity owned by another layout model is also rejected.
     */
    public void setCurrent(Object value) throws Exception {
        if (value == null) {
            throw new NullPointerException("value");
        }
        if (!(value instanceof DocumentPart)) {
            throw new IllegalArgumentException("Value is not a valid position in the page layout model.");
        }

        DocumentPart cursor;
        // Reference comparison against a freshly fetched layout model.
        if ((cursor = ((DocumentPart) value)).getOwnerDocument() != getLayoutModel()) {
            throw new IllegalArgumentException("Position doesn't belong to the document being enumerated.");
        }

        current = cursor;
    }

    // / <summary>
    // / Gets the document being enumerated.
    // / </summary>
    public Document getDocument() {
        return document;
    }

    /**
     * The first matching instanceof check decides the kind, so the order of the checks matters. An
     * entity that is neither a span nor a story, or a span of no listed type, yields an empty
     * string.
     */
    private static String kindOf(DocumentPart entity) throws Exception {
        if (entity instanceof SpanEntity) {
            if (entity instanceof TextEntity) {
                return "TEXT";
            }

            if (entity instanceof SpacesEntity) {
                return "SPACES";
            }

            // Break markers are told apart by their node kind code; a code that is not listed
            // falls through to the remaining checks instead of returning.
            if (entity instanceof BreakMarker) {
                // 按块类型代码区分边界种类
                switch (((SpanEntity) entity).getNodeKind()) {
                    case 10528:
                    case 21788:
                        return "PAGE";

                    case 21513:
                        return "WRAP";

                    case 21514:
                        return "LINE";

                    case 21536:
                    case 21537:
                    case 21639:
                        return "PARAGRAPH";

                    case 21577:
                        return "CELL";

                    case 21586:
                    case 21595:
                        return "ROW";

                    case 21779:
                        return "COLUMN";

                    case 21857:
                    case 21858:
                    case 21859:
                    case 21860:
                    case 21861:
                        return "SECTION";

                    default:
                        break;
                }
            }

            if (entity instanceof ShapeEntity) {
                return "SHAPE";
            }

            // Tested before TabEntity, so an entity that is both reports TABABSOLUTE.
            if (entity instanceof AbsoluteTabEntity) {
                return "TABABSOLUTE";
            }

            if (entity instanceof TabEntity) {
                return "TAB";
            }

            if (entity instanceof SymbolEntity) {
                return "SYMBOL";
            }

            // Bookmarks pass an empty separator suffix, so a bookmark marker of separator type
            // reports plain BOOKMARK.
            if (entity instanceof BookmarkMarker) {
                return namedKind(entity, "BOOKMARK", "START", "END", "");
            }

            if (entity instanceof SpanComment) {
                return namedKind(entity, "COMMENT", "START", "END", "REFERENCE");
            }

            if (entity instanceof FieldEntity) {
                return namedKind(entity, "FIELD", "START", "END", "SEPARATOR");
            }

            // Story type 2 gives FOOTNOTEREFERENCE; every other story type gives ENDNOTEREFERENCE.
            if (entity instanceof NoteReferenceEntity) {
                return MessageFormatter.format("{0}REFERENCE",
                        ((SpanEntity) entity).getStoryType() == 2 ? "FOOTNOTE" : "ENDNOTE");
            }

            if (entity instanceof NoteBackReferenceEntity) {
                String noteKind = null;
                // Only story types 2, 3 and 4 are accepted; any other value throws
                // IllegalArgumentException.
                switch (((SpanEntity) entity).getStoryType()) {
                    case 2:
                        noteKind = "FOOTNOTE";
                        break;
                    case 3:
                        noteKind = "ENDNOTE";
                        break;
                    case 4:
                        noteKind = "COMMENT";
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                return MessageFormatter.format("{0}BACKREFERENCE", noteKind);
            }

            // FORMFIELD followed by the name ControlTypeNames gives for the computed value.
            if (entity instanceof FormFieldSpan) {
                return MessageFormatter.format("FORMFIELD{0}",
                        ControlTypeNames.nameOf(((BaseFieldNode) entity).computeValue()));
            }

            if (entity instanceof FormFieldValueEntity) {
                String label;

                int value;
                // A computed value of 255 is labeled OTHER instead of being looked up, which gives
                // SDTOTHER.
                if ((value = ((BaseFieldNode) entity).computeValue()) == 255) {
                    label = "OTHER";
                } else {
                    label = ControlTypeNames.nameOf(value);
                }

                return MessageFormatter.format("SDT{0}", label);
            }

            if (entity instanceof SeparatorEntity) {
                return "SEPARATOR";
            }

            if (entity instanceof ContinuationEntity) {
                return "CONTINUATION";
            }

            return "";
        }

        // Story entities take their kind from the story type of their parent node, as named by
        // SfntReader.storyTypeName.
        if (entity instanceof StoryEntity) {
            StoryEntity story;
            return SfntReader.storyTypeName((story = ((StoryEntity) entity)).getParentNode().getStoryType());
        }

        return "";
    }

    /**
     * Appends a suffix chosen by marker type: 2 adds start, 3 adds end, 1 adds separator, and any
     * other type adds nothing. The result is upper-cased, so a comment marker of type 1 gives
     * COMMENTREFERENCE. The cast throws ClassCastException if the entity is not a MarkerEntity.
     */
    private static String namedKind(DocumentPart entity, String prefix, String start, String end, String separator) {
        MarkerEntity marker;
        marker = (MarkerEntity) entity;

        String suffix = "";
        switch (marker.getMarkerType()) {
            case 2:
                suffix = start;
                break;
            case 3:
                suffix = end;
                break;
            case 1:
                suffix = separator;
                break;
        }
        return MessageFormatter.format("{0}{1}", prefix, suffix).toUpperCase();
    }

    /**
     * Fetched fresh from the document each time; reset and setCurrent both compare against or
     * start from this model.
     */
    private DocumentLayout getLayoutModel() throws Exception {
        return document.getPageLayout(true).getLayoutModel();
    }

    /**
     * Looks up the list stored for current.asSection() in the owner document's main reference map;
     * returns null when asSection gives null or the map has no entry for it.
     */
    private java.util.ArrayList<ListPart> getEntityList() {
        ParagraphEntity paragraph =null;
        if (((paragraph = current.asSection()) != null)
                && paragraph.getOwnerDocument().getMainRefs().containsKey(paragraph)) {
            return paragraph.getOwnerDocument().getMainRefs().get(paragraph);
        }

        return null;
    }

    /**
     * Called by moveNext when current has no next sibling. It picks a successor by entity type,
     * and for most types it falls back to the column-tail rule at the end.
     */
    private DocumentPart resolveNext() throws Exception {
        switch (current.getPartType()) {
            // A page moves on through its getPrevious link.
            case LayoutEntityType.PAGE:
                if (current.getPrevious() != null) {
                    return current.getPrevious();
                }
                break;

            // From the last column, it tries the first story, then the second story, then the
            // first list entry.
            case LayoutEntityType.COLUMN: {
                ParagraphEntity paragraph;
                if (((paragraph = current.asSection()).getFirstStory() != null)) {
                    return paragraph.getFirstStory();
                }
                if (paragraph.getSecondStory() != null) {
                    return paragraph.getSecondStory();
                }

                DocumentPart node;
                if ((node = nextInList()) != null) {
                    return node;
                }

            }
                break;

            // From the last footnote, the walk continues with the first part of the endnote area
            // in the same container.
            case LayoutEntityType.FOOTNOTE: {
                ContainerEntity container;
                if ((container = ((ContainerEntity) current.getContainer())).getEndnotePart() != null) {
                    return container.getEndnotePart().getFirstPart();
                }
            }
                break;

            // From the first story it goes to the second story. Otherwise, since this type is not
            // COMMENT, nextInList returns the first list entry.
            case LayoutEntityType.HEADER_FOOTER: {
                ParagraphEntity paragraph;
                if (((paragraph = current.asSection()).getFirstStory() == current)
                        && paragraph.getSecondStory() != null) {
                    return paragraph.getSecondStory();
                }

                DocumentPart node;
                if ((node = nextInList()) != null) {
                    return node;
                }
            }
                break;

            // Comments are chained through the list: nextInList finds current there and returns
            // the entry after it.
            case LayoutEntityType.COMMENT: {
                DocumentPart node;
                if ((node = nextInList()) != null) {
                    return node;
                }
            }
                break;

            // Returns directly, without the fallback. A separator that heads the footnote area
            // leads to the footnote area itself; any other separator leads to the endnote area,
            // which may be null.
            case LayoutEntityType.NOTE_SEPARATOR: {
                ContainerEntity container;
                container = ((ContainerEntity) current.getContainer());

                FootnoteArea column;
                if (((column = container.getFootnotePart()) != null) && (column.getFirstPart() == current)) {
                    return column;
                }
                return container.getEndnotePart();
            }
        }

        // Fallback for the last child of a column: continue with the footnote area's first part,
        // or with the endnote area's first part when there is no footnote area.
        if ((current.getContainer() != null) && (current.getContainer().getPartType() == LayoutEntityType.COLUMN)
                && (current.getContainer().getLastChild() == current)) {
            ContainerEntity container;
            if ((container = ((ContainerEntity) current.getContainer())).getFootnotePart() != null) {
                return container.getFootnotePart().getFirstPart();
            }
            if (container.getEndnotePart() != null) {
                return container.getEndnotePart().getFirstPart();
            }
        }

        return null;
    }

    /**
     * Called by movePrevious when current is a first child; it reverses resolveNext but has no
     * column-tail fallback.
     */
    private DocumentPart resolvePrevious() throws Exception {
        switch (current.getPartType()) {
            case LayoutEntityType.PAGE:
                if (current.getNext() != null) {
                    return current.getNext();
                }
                break;

            // The footnote area is dereferenced without a null check, so it must exist whenever
            // current is a footnote.
            case LayoutEntityType.FOOTNOTE: {
                ContainerEntity container;
                return (container = (ContainerEntity) current.getContainer()).getFootnotePart().getFirstPart();
            }

            case LayoutEntityType.ENDNOTE: {
                ContainerEntity container;
                return ((container = (ContainerEntity) current.getContainer()).getEndnotePart().getFirstPart());
            }

            // From the second story back to the first; otherwise to the last child of the
            // asSection entity.
            case LayoutEntityType.HEADER_FOOTER: {
                ParagraphEntity paragraph;
                if ((current == (paragraph = current.asSection()).getSecondStory())
                        && paragraph.getFirstStory() != null) {
                    return paragraph.getFirstStory();
                }

                if (paragraph.getLastChild() != null) {
                    return paragraph.getLastChild();
                }
            }
                break;

            // Goes to the earlier list entry first. The first comment in the list falls back to
            // the second story, then the first story, then the last child.
            case LayoutEntityType.COMMENT: {
                DocumentPart node;
                if ((node = previousInList()) != null) {
                    return node;
                }

                ParagraphEntity paragraph;
                if (((paragraph = current.asSection()).getSecondStory() != null)) {
                    return paragraph.getSecondStory();
                }
                if (paragraph.getFirstStory() != null) {
                    return paragraph.getFirstStory();
                }

                if (paragraph.getLastChild() != null) {
                    return paragraph.getLastChild();
                }
            }
                break;

            // A separator heading the endnote area goes back to the footnote area, or else to the
            // container's last child. A separator heading the footnote area goes back to the
            // container's last child.
            case LayoutEntityType.NOTE_SEPARATOR: {
                ContainerEntity container;
                container = ((ContainerEntity) current.getContainer());

                if ((container.getEndnotePart() != null)
                        && (container.getEndnotePart().getFirstPart() == current)) {
                    if (container.getFootnotePart() != null) {
                        return container.getFootnotePart();
                    }
                    if (container.getLastChild() != null) {
                        return container.getLastChild();
                    }
                } else if ((container.getFootnotePart() != null) && (container.getFootnotePart().getFirstPart() == current)) {
                    if (container.getLastChild() != null) {
                        return container.getLastChild();
                    }
                }
            }
                break;
        }
        return null;
    }

    /**
     * For a comment, returns the entry after current; for any other type, returns the first entry.
     * Example: with list [A, B, C] and current B, the loop tests A, then B, leaving index at 2, so
     * C is returned. With current C, or current absent, index reaches 3 and the result is null.
     */
    private DocumentPart nextInList() {
        java.util.ArrayList<ListPart> list;
        if ((list = getEntityList()) == null) {
            return null;
        }

        int index = 0;

        if (current.getPartType() == LayoutEntityType.COMMENT) {
            // The post-increment leaves index one past the matching entry, which is the successor
            // wanted.
            while ((index < list.size()) && (list.get(index++) != current)) {
            }
        }

        if (index >= list.size()) {
            return null;
        }

        return (DocumentPart) list.get(index);
    }

    /**
     * Mirror of nextInList: for a comment, returns the entry before current; otherwise the last
     * entry. With [A, B, C] and current B, the scan tests C, then B, leaving index 0, so A is
     * returned. With current A, index becomes -1 and the result is null, the same as for an empty
     * list.
     */
    private DocumentPart previousInList() {
        java.util.ArrayList<ListPart> list;
        if ((list = getEntityList()) == null) {
            return null;
        }

        int index = list.size() - 1;
        if (current.getPartType() == LayoutEntityType.COMMENT) {
            while ((index >= 0) && (list.get(index--) != current)) {
            }
        }

        if (index < 0) {
            return null;
        }

        return (DocumentPart) (list.get(index));
    }

    /**
     * Used by moveFirstChild only when there is no ordinary first child. A page goes to its
     * stories, then to the first list entry; a column goes to the first part of its footnote area,
     * then of its endnote area.
     */
    private DocumentPart resolveFirstChild() throws Exception {
        switch (current.getPartType()) {
            case LayoutEntityType.PAGE: {
                ParagraphEntity paragraph;
                if (((paragraph = current.asSection()).getFirstStory() != null)) {
                    return paragraph.getFirstStory();
                }
                if (paragraph.getSecondStory() != null) {
                    return paragraph.getSecondStory();
                }

                DocumentPart node;
                if ((node = nextInList()) != null) {
                    return node;
                }
            }
                break;

            case LayoutEntityType.COLUMN: {
                ContainerEntity container;
                if ((container = ((ContainerEntity) current)).getFootnotePart() != null) {
                    return container.getFootnotePart().getFirstPart();
                }
                if (container.getEndnotePart() != null) {
                    return container.getEndnotePart().getFirstPart();
                }
            }
                break;
        }
        return null;
    }

    /**
     * Consulted by moveLastChild before the ordinary last child. A page prefers the last list
     * entry, then the second story, then the first story. A column returns its endnote area, else
     * its footnote area, as whole parts rather than their first parts.
     */
    private DocumentPart resolveLastChild() {
        switch (current.getPartType()) {
            case LayoutEntityType.PAGE: {
                ParagraphEntity paragraph;
                paragraph = (current.asSection());

                DocumentPart node;
                if ((node = previousInList()) != null) {
                    return node;
                }
                if (paragraph.getSecondStory() != null) {
                    return paragraph.getSecondStory();
                }
                if (paragraph.getFirstStory() != null) {
                    return paragraph.getFirstStory();
                }
            }
                break;

            case LayoutEntityType.COLUMN: {
                ContainerEntity container;
                if ((container = ((ContainerEntity) current)).getEndnotePart() != null) {
                    return container.getEndnotePart();
                }
                if (container.getFootnotePart() != null) {
                    return container.getFootnotePart();
                }
            }
                break;
        }
        return null;
    }


    /**
     * The document given to the constructor; the layout model is fetched from it on demand.
     */
    private Document document;
    /**
     * The cursor; reset sets it non-null, and only moves that found a target or a validated
     * setCurrent replace it.
     */
    private DocumentPart current;
}
