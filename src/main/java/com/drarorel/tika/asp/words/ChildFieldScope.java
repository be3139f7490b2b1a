/*
 * Answers a field updater's questions about fields from the document layout: which laid-out entity
 * a field start has, what page or section it falls on, which paragraph a resolver uses, and where
 * footnote layouts are. Each constructor sets one source and leaves the other null: either a page
 * layout, which is looked up first, or a single field entity whose owner document serves as the
 * layout. applyField hands a laid-out field to FieldEntity.walk together with this scope. The
 * nodes passed to registerNode collect in order and are returned by getNodes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * The field handler of a field update that runs in the document layout: either the update of one
 * laid-out field (FieldEntity.accept) or the handler a field updater takes from the page layout
 * (DocumentPageLayout.createHandler). Fields are found through their layout nodes; a field that was
 * laid out gets its new result laid out in place (FieldEntity.walk), and the layout nodes made for
 * the result are recorded.
 */
final class ChildFieldScope extends FieldScope
{
    /** The scope of the update of one laid-out field. */
    ChildFieldScope(FieldEntity entity, FieldUpdateEnvironment context)
    {
        this.entity = entity;
        this.pageLayout = null;
        this.context = context;
    }

    /** The scope of a field update run over the page layout. */
    ChildFieldScope(DocumentPageLayout pageLayout, FieldUpdateEnvironment context)
    {
        this.entity = null;
        this.pageLayout = pageLayout;
        this.context = context;
    }

    @Override
    final void registerNode(SpanEntity node)
    {
        // Nodes are only appended, never removed or deduplicated, so the list grows over the whole
        // life of the scope.
        nodes.add(node);
    }

    /** The layout nodes made for field results so far, in document order. */
    final ArrayList<SpanEntity> getNodes()
    {
        return nodes;
    }

    /**
     * The paragraph the resolver takes for the field: searched from the field start backward
     * first; when the resolver continues (canContinue) and accepts what that gave (a STYLEREF
     * searching forward accepts only "nothing found"), forward from the start.
     */
    @Override
    final Paragraph buildParagraph(FieldStart start, ParagraphResolver resolver) throws Exception
    {
        Paragraph found = resolver.findParagraph(start, false, true);
        // The forward search runs only when the resolver can continue and either nothing was found
        // backward or the resolver accepts the backward result; otherwise the backward result
        // stands, even when it is null.
        if (resolver.canContinue() && (found == null || resolver.accepts(found)))
            found = resolver.findParagraph(start, true, false);
        return found;
    }

    /**
     * Tests the field's range against the page its start is laid out on; nothing happens for a
     * field that was not laid out.
     */
    @Override
    final void applyToStart(FieldStart start, NodeMatcher matcher) throws Exception
    {
        FieldEntity found = findEntity(start);
        if (found == null)
            return;
        matcher.matches(new CursorRange(start, start.getField().getEnd()), found.asSection());
    }

    @Override
    final NoteReferenceEntity getFootnoteResult(Footnote noteNode) throws Exception
    {
        DocumentLayout layout = getLayout();
        return layout == null ? null : layout.getFootnoteLayout(noteNode);
    }

    /**
     * The page number the field starts on (for a PAGEREF, the page of its bookmark), or -1 for a
     * field that was not laid out.
     */
    @Override
    protected final int findFieldIndex(Field destinationField) throws Exception
    {
        FieldEntity found = findEntity(destinationField.getStart());
        if (found == null)
            return -1;
        // Fields of type 37 return the entity's own field value rather than the page number
        // computed from the entity.
        return found.getFieldType() == 37 ? found.getFieldValue() : FieldEntity.getPageNumber(found);
    }

    /** The index of the section holding the field start among the document's sections, or -1. */
    @Override
    protected final int findSectionIndex(FieldStart destinationStart) throws Exception
    {
        Section section = NodeUtils.as(destinationStart.getAncestor(NodeType.SECTION), Section.class);
        if (section == null)
            return -1;
        // indexOf also yields -1 when the section is not one of the main document's sections.
        return destinationStart.getMainDocument().getSections().indexOf(section);
    }

    /**
     * Lays the field's new result out in place; false when the field has no layout node, so the
     * updater updates it the ordinary way.
     */
    @Override
    final boolean applyField(Field field, boolean updateFields) throws Exception
    {
        FieldEntity found = findEntity(field.getStart());
        if (found == null)
            return false;
        found.walk(field, this, updateFields);
        return true;
    }

    @Override
    final FieldUpdateEnvironment getOptions()
    {
        return context;
    }

    private DocumentLayout getLayout()
    {
        // The page layout, when it is set, takes precedence over the entity's owner document.
        if (pageLayout != null)
            return pageLayout.getLayoutModel();
        return entity == null ? null : entity.getOwnerDocument();
    }

    private FieldEntity findEntity(FieldStart start)
    {
        if (start == null)
            return null;
        // With a page layout the answer comes from it alone, null included; the entity and the
        // layout map are not consulted.
        if (pageLayout != null)
            return pageLayout.findEntity(start);
        // The scope's own entity answers directly when its field char is this very start (compared
        // by reference), which spares the map lookup.
        if (entity != null && entity.getFieldChar() == start)
            return entity;
        DocumentLayout layout = getLayout();
        return layout == null ? null : NodeUtils.as(layout.getFieldsByChar().get(start), FieldEntity.class);
    }

    private final FieldEntity entity;
    private final DocumentPageLayout pageLayout;
    private final FieldUpdateEnvironment context;
    /**
     * Filled by registerNode and returned as the same list by getNodes, so callers also see nodes
     * added later.
     */
    private final ArrayList<SpanEntity> nodes = new ArrayList<SpanEntity>();
}
