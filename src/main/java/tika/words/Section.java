package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.Iterator;

/**
 * A container for a body and the document configuration (page setup, headers/footers,
 * etc) that corresponds to the specific section of a document.
 */
public final class Section extends CompositeNode<Node> implements SectionAttrSource {
    private SectionProperties sectionProperties;
    private PageSetup pageSetup;
    private HeaderFooterCollection headersFooters;

    public Section(DocumentBase doc) {
        this(doc, new SectionProperties());
    }

    Section(DocumentBase doc, SectionProperties sectPr) {
        super(doc);
        sectionProperties = sectPr;
    }

    /**
     * Returns the node type of a section.
     */
    @Override
    public final int getNodeType() {
        return 2;
    }

    /**
     * Gets the Body child of this section.
     */
    public final Body getBody() {
        // Node type 3 is the Body story. canContain lets a section hold at most one.
        return (Body) getChild(3, 0, false);
    }

    /**
     * Provides access to the collection of the section headers and footers.
     */
    public final HeaderFooterCollection getHeadersFooters() {
        // Built lazily and cached. cloneInternal resets it, so each section builds its own.
        if (headersFooters == null)
            headersFooters = new HeaderFooterCollection(this);

        return headersFooters;
    }

    /**
     * Provides access to the section Page Setup properties.
     */
    public final PageSetup getPageSetup() {
        if (pageSetup == null)
            pageSetup = new PageSetup(this, getDocument().getThemeHolder(), getDocument().getStyles(), new SectionAttrProxy(this));
        return pageSetup;
    }

    /**
     * Indicates that this section should be protected from editing except for form fields.
     */
    public final boolean getProtectedForForms() {
        if (!getPageSetup().isSnapToGrid()) return true;
        return false;
    }

    public final void setProtectedForForms(boolean value) {
        getPageSetup().setSnapToGrid(!value);
    }

    /**
     * Gets the section properties.
     */
    final SectionProperties getSectionProperties() {
        return sectionProperties;
    }

    final void setSectionProperties(SectionProperties sectionProperties) {
        this.sectionProperties = sectionProperties;
    }

    /**
     * Creates a copy of this section and all of its descendants.
     */
    public final Section deepClone() {
        return (Section) deepClone(true);
    }

    @Override
    final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions nodeCopyOptions) {
        Section section = (Section) super.cloneInternal(isCloneChildren, nodeCopyOptions);

        // Each clone gets its own properties copy, so edits to the clone leave the source
        // untouched. The cached wrappers are dropped because they are bound to the source section.
        section.sectionProperties = (SectionProperties) sectionProperties.copy();
        section.pageSetup = null;
        section.headersFooters = null;
        return section;
    }

    /**
     * Accepts a visitor.
     * <p>Enumerates over this node and all of its children. Calls DocumentVisitor.VisitSectionStart
     * before visiting the children and DocumentVisitor.VisitSectionEnd after visiting the children.
     */
    @Override
    public final boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    /**
     * Notifies a visitor that a section starts.
     */
    @Override
    final int getVisitorPreAction(DocumentVisitor visitor)
            throws Exception {
        return visitor.visitSectionStart(this);
    }

    /**
     * Notifies a visitor that a section ends.
     */
    @Override
    final int getVisitorPostAction(DocumentVisitor visitor)
            throws Exception {
        return visitor.visitSectionEnd(this);
    }

    /**
     * Adds the content from the specified section to the beginning of this section.
     */
    public final void prependContent(Section sourceSection)
            throws Exception {
        insertContent(sourceSection, false);
    }

    /**
     * Adds the content from the specified section to the end of this section.
     */
    public final void appendContent(Section sourceSection)
            throws Exception {
        insertContent(sourceSection, true);
    }

    /**
     * Deletes all section content, including headers and footers.
     */
    public final void clearContent()
            throws Exception {
        // Header/footer children are removed but the HeaderFooter nodes stay. The body is then
        // refilled to its required minimum.
        clearHeadersFooters();
        getBody().removeAllChildren();
        getBody().ensureMinimum();
    }

    /**
     * Removes all the content of the headers/footers of this section.
     */
    public final void clearHeadersFooters() {
        for (Node childNode = getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            // Node type 4 is HeaderFooter, as the cast shows.
            if (childNode.getNodeType() == 4) {
                ((HeaderFooter) childNode).removeAllChildren();
            }
        }
    }

    public final void deleteHeaderFooterShapes() {
        for (Node childNode = getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            if (childNode.getNodeType() == 4) {
                ((HeaderFooter) childNode).deleteShapes();
            }
        }
    }

    public final void ensureMinimum()
            throws Exception {
        Body body = getBody();
        // A section without a body gets a new one before its minimum content is ensured.
        if (body == null)
            body = (Body) appendChild(new Body(getDocument()));
        body.ensureMinimum();
    }

    /**
     * Retrieves a story child by its story type.
     */
    final Story getStoryByType(int headerFooterType) {
        for (Node storyNode = getFirstChild(); storyNode != null; storyNode = storyNode.getNextSibling()) {
            // Every child is cast to Story. canContain admits only node types 3 and 4, which keeps
            // this cast valid.
            Story story = (Story) storyNode;
            if (story.getStoryType() == headerFooterType)
                return story;
        }
        return null;
    }

    @Override
    final boolean canContain(Node newChild) {
        int type = newChild.getNodeType();
        switch (type) {
            case 3:
            case 4:

                // Only one child per story type is allowed, so a second body or a duplicate
                // header/footer type is rejected.
                Story story = getStoryByType(((Story) newChild).getStoryType());
                return story == null;
            default:
                return false;
        }
    }

    /**
     * Adds a shape (child) to the headers/footers of the section.
     */
    final void addShapeToHeadersFooters(Shape shape, boolean clone)
            throws Exception {
        // The same shape is added to three header/footer types, each getting its own deep clone.
        addShapeToHeaderFooter(shape, 4, clone);
        addShapeToHeaderFooter(shape, 0, clone);
        addShapeToHeaderFooter(shape, 1, clone);
    }

    private void addShapeToHeaderFooter(Shape shape, int headerFooterType, boolean clone)
            throws Exception {
        HeaderFooter hdrFtr = getHeadersFooters().getByHeaderFooterType(headerFooterType);
        if (hdrFtr == null) {
            // The clone flag only decides whether missing headers/footers are created. The shape
            // is always deep-cloned below.
            if (!clone) return;

            hdrFtr = new HeaderFooter(getDocument(), headerFooterType);
            getHeadersFooters().add(hdrFtr);
        }

        // An empty header/footer gets a paragraph first so getFirstParagraph has somewhere to put
        // the shape.
        if (hdrFtr.getParagraphs().getCount() == 0)
            hdrFtr.appendChild(new Paragraph(getDocument()));

        hdrFtr.getFirstParagraph().appendChild(shape.deepClone(true));
    }

    /**
     * Removes header shapes from the headers of this section.
     */
    final void removeHeaderShapes() {
        for (Iterator headersFootersIterator = getHeadersFooters().iterator(); headersFootersIterator.hasNext(); ) {
            HeaderFooter headerFooter = (HeaderFooter) headersFootersIterator.next();
            if (headerFooter.isHeader()) {
                for (Iterator shapesIterator = headerFooter.getAuxiliaryCollection().iterator(); shapesIterator.hasNext(); ) {
                    Shape shape = (Shape) shapesIterator.next();
                    if (shape.isHeaderShape()) shape.remove();
                }
            }
        }
    }

    private void insertContent(Section sourceSection, boolean isAppending)
            throws Exception {
        // A null source throws. A source without a body adds nothing.
        if (sourceSection == null)
            throw new NullPointerException("sourceSection");

        Body sourceBody = sourceSection.getBody();
        if (sourceBody == null)
            return;

        Body destBody = getBody();
        if (destBody == null)
            destBody = (Body) appendChild(new Body(getDocument()));

        // The body is imported into this document first, so nodes from another document can be
        // inserted.
        Body importedBody = (Body) getDocument().importNode(sourceBody, true);

        // Appending inserts after the last paragraph. Prepending passes a null reference
        // paragraph. The range runs from the first imported child to the end.
        Paragraph refParagraph = isAppending ? destBody.getLastParagraph() : null;
        destBody.insertRangeAfter(importedBody.getFirstChild(), null, refParagraph);
    }

    @Override
    @ReservedForInternalUse()
    @Deprecated()
    public final Object getDirectSectionAttr(int attrId) {
        return sectionProperties.getDirectAttr(attrId);
    }

    @Override
    @ReservedForInternalUse()
    @Deprecated()
    public final Object fetchInheritedSectionAttr(int attrId) {
        // Attribute 2600 is read from the theme holder's defaultPageSetup, so it is shared by the
        // whole document rather than held per section.
        if (attrId == 2600)
            return getDocument().getThemeHolder().defaultPageSetup.fetchAttr(attrId);
        return SectionProperties.getDefaultAttr(attrId);
    }

    @Override
    @ReservedForInternalUse()
    @Deprecated()
    public final Object fetchSectionAttr(int attrId) {
        Object value = getDirectSectionAttr(attrId);
        // Direct attributes win. Only a null direct value falls back to the inherited one.
        return value != null ? value : fetchInheritedSectionAttr(attrId);
    }

    @Override
    @ReservedForInternalUse()
    @Deprecated()
    public final void setSectionAttr(int attrId, Object value) {
        // Setting 2260 or 2270 always removes 2090 from the direct properties.
        if (attrId == 2260 || attrId == 2270)
            sectionProperties.remove(2090);
        if (attrId == 2600) {
            getDocument().getThemeHolder().defaultPageSetup.setAttr(attrId, value);
        } else
            sectionProperties.setAttr(attrId, value);
    }

    @Override
    @ReservedForInternalUse()
    @Deprecated()
    public final void clearSectionAttrs() {
        sectionProperties.clear();
    }

    final boolean isFirstSection() {
        // Needs a parent node, or this throws NullPointerException.
        return getParentNode().getFirstChild() == this;
    }

    final boolean isLastSection() {
        return getParentNode().getLastChild() == this;
    }

    /**
     * Read-only view of section attributes, taken from the first section of the owner's document when available.
     */
    static final class SectionAttrProxy implements SectionAttrSource {
        SectionAttrProxy(Section owner) {
            this.owner = owner;
        }

        @Override
        public final Object getDirectSectionAttr(int attrId) {
            return getSourceSection().getDirectSectionAttr(attrId);
        }

        @Override
        public final Object fetchInheritedSectionAttr(int attrId) {
            return getSourceSection().fetchInheritedSectionAttr(attrId);
        }

        @Override
        public final Object fetchSectionAttr(int attrId) {
            return getSourceSection().fetchSectionAttr(attrId);
        }

        //Cannot set value here.
        @Override
        public final void setSectionAttr(int attrId, Object value) {
        }

        @Override
        public final void clearSectionAttrs() {
        }

        /**
         * Falls back to the owner when its document is not a Document or has no sections yet.
         */
        private SectionAttrSource getSourceSection() {
            Document doc = CollectionUtil.tryCast(owner.getDocument(), Document.class);
            if (doc != null && doc.getFirstSection() != null)
                return doc.getFirstSection();
            return owner;
        }

        private Section owner;
    }
}
