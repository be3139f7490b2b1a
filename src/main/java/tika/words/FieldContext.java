package tika.words;

import tika.words.internal.CollectionUtil;

//base for the contexts that map field starts to field entities and update fields.

abstract class FieldContext extends FieldResolver5
{
    protected FieldContext(ContextHolder2 ff)
    {
        context = ff;
    }
    @Override
    final Paragraph createParagraph(FieldStart marker, ParagraphFinder finder) throws Exception
    {
        FieldEntity field;
        ParagraphEntity node, first;
        field = lookupField(marker);
        if (field == null)
            return null;

        //we want to return a paragraph using both a field and finder.
        //cached paragraph state for the marker.
        ParagraphContext maybePara = context.getFormatter().paragraphContextFor(marker);
        // first is kept so the cache records where the walk started, not the paragraph where it
        // stopped.
        first = node = startParagraph(field);
        Paragraph paraph;
        do
        {
            //walk back through the previous siblings until the cached one is reached.
            if (node == null || node == maybePara.getNumbering())
                break;

            //the actual paraph that will return later
            Object reflect = searchParagraph(node, node, finder);
            // NO_RESULT means the scan hit a table cell of another paragraph; it is treated like
            // no match, and the walk moves back one paragraph.
            if (reflect != null && reflect != NO_RESULT)
            {
                paraph = (Paragraph)reflect;
                // The found paragraph is returned even when the finder rejects it; only the cache
                // update depends on acceptance.
                if (finder.accepts(paraph))
                {
                    //cache the start paragraph and the paragraph found
                    maybePara.setNumbering(first);
                    maybePara.setParagraph(paraph);
                }
                return paraph;
            }
            finder.reset();
            node = (ParagraphEntity)node.getPrevSibling();
        } 
        while (true);
        if (finder.accepts(null))
            maybePara.setNumbering(first);
        return finder.paragraphOf(maybePara.getParagraph());
    }
    @Override
    final void applyBlock(FieldStart marker, NodeMatcher matcher) throws Exception
    {
        FieldEntity field;
        ParagraphEntity node;
        field = lookupField(marker);

        //no location, no action to perform.
        if (field == null)
            return;

        node = startParagraph(field);
        // Walks back until the matcher accepts a range or no earlier paragraph is left; paragraphs
        // lacking either boundary node are skipped.
        do
        {
            if (node == null)
                break;
            //get the leftmost and rightmost nodes of a paragraph
            Node from = findBoundaryNode(node, true);
            Node to = findBoundaryNode(node, false);

            //based on current node, we want to create a field range
            if (from != null && to != null && 
                    matcher.test(new FieldRange(from, to), node))
                break;
            node = (ParagraphEntity)node.getPrevSibling();
        }
        while (true);

    }
    private ParagraphEntity startParagraph(FieldEntity node)
    {
        // The field's own range start wins, and the context's range start is the fallback, which
        // is null for document fields.
        ParagraphEntity p = node.getRangeStart();
        if (p == null)
            p = getRangeStart();
        return p;
    }
    //get the first or last boundary node under e,
    //descending through the first or last children.
    private static Node findBoundaryNode(Cursor e, boolean isStart)
    {
        label0:
        do
        {
            if (e == null)
                break label0;
            //32 is a table row part
            if (e.getPartType() == 32)
            {
                // For a row part, the boundary is taken from the row's last child instead of
                // descending; a row without a boundary node gives null.
                TableRow tableRow = (TableRow)e.getOwner();
                BoundaryEntity boundary = (BoundaryEntity)
                    CollectionUtil.cast(tableRow.getLastChild2(), BoundaryEntity.class);
                if (boundary != null && boundary.getNode() != null)
                    return boundary.getNode();
                break label0;
            }
            CompositeLayoutEntity composite;
            composite = (CompositeLayoutEntity)CollectionUtil.cast(
                e, CompositeLayoutEntity.class);
            if (composite == null)
                break;
            // Only a table row part yields a node; reaching a leaf or an empty composite ends the
            // descent with null.
            e = !isStart ? ((Cursor) (composite.getLastChild())) : ((Cursor) (composite.getFirstChild()));
        } while (true);
        return null;
    }

    //scans for paragraph
    private static Object searchParagraph(ParagraphEntity node, CompositeLayoutEntity composiket, ParagraphFinder finder) throws Exception
    {
        // isEnabled sets the scan direction: first to last when set, otherwise last to first.
        Cursor e = finder.isEnabled() ? composiket.getFirstChild() : composiket.getLastChild();
        do
        {
            if (e == null)
                break;
            if (e.getPartType() == 32)
            {
                TableRow tableRow = (TableRow)e.getOwner();
                BoundaryEntity boundary = (BoundaryEntity)
                    CollectionUtil.cast(tableRow.getLastChild2(), BoundaryEntity.class);
                if (boundary != null && boundary.getNode() != null)
                {
                    Paragraph paraph = finder.paragraphOf(boundary.getNode());
                    if (paraph != null)
                        return paraph;
                }
                // After a row, the scan resumes from the edge cell on the scan side and stops with
                // NO_RESULT if that cell starts in another paragraph.
                e = !finder.isEnabled() ? tableRow.getLeftEdgeCell() : tableRow.getRightEdgeCell();
                if (e.getRangeStart() != node)
                    return NO_RESULT;
            } else
            {
                CompositeLayoutEntity composite;
                composite = (CompositeLayoutEntity)CollectionUtil.cast(e, CompositeLayoutEntity.class);
                if (composite != null)
                {
                    Object reflect = searchParagraph(node, composite, finder);
                    // A nested scan that found nothing returns null and the scan continues; a
                    // paragraph or NO_RESULT ends it.
                    if (reflect != null)
                        return reflect;
                }
            }
            e = finder.isEnabled() ? e.getNextPart() : e.getPrevPart();
        } while (true);
        return null;
    }
    @Override
    protected final int indexOfField(Field f) throws Exception
    {
        FieldEntity fieldEntity;
        // The entity is given the field before its result value is read, and a missing entity
        // gives -1.
        fieldEntity = lookupField(f.getStart());
        if (fieldEntity == null)
            return -1; 
        else
            fieldEntity.setField(f);
        return fieldEntity.getResultValue();
    }

    //counts the layouts that follow the one owning the start paragraph of the field
    @Override
    protected final int indexOfSection(FieldStart f) throws Exception
    {
        FieldEntity field;
        field = lookupField(f);
        if (field == null)
            return -1;
        ParagraphEntity paraEntity = field.getRangeStart();
        // For example, if two layouts follow the one owning the start paragraph, the result is 2.
        if (paraEntity != null)
            return countSiblings((BodyLayout)paraEntity.getOwner());
        else
            return -1;
    }

    //counts how many sibs after beg
    private static int countSiblings(BodyLayout beg)
    {
        int num = 0;
        for (BodyLayout node = (BodyLayout)beg.getNextNode(); node != null; )
        {
            num++;
            node = (BodyLayout)node.getNextNode();
        }
        return num;
    }
    @Override
    final boolean updateField(Field field, boolean exec) throws Exception
    {
        //unless exec is set, only updatable field types are handled.
        if (!exec && !FieldTypes.isUpdatable(field.getType()))
            return false;

        //the field must belong to the same kind of context.
        if (isNested() != field.isNestedField())
            return false;
            
        FieldEntity maybeField;
        maybeField = lookupField(field.getStart());

        //no entity for the field start.
        if (maybeField == null)
            return false;
        // The range is applied only after the type, context kind and entity checks have all
        // passed.
        maybeField.applyRange(field, this, exec);
        return true;
    }
    @Override
    final ContextHolder2 getSupport()
    {
        return context;
    }
    protected abstract FieldEntity lookupField(FieldStart marker) throws Exception;
    protected abstract ParagraphEntity getRangeStart();
    abstract void onNodeInserted(SpanEntity span);
    protected abstract boolean isNested();


    /**
     * A sentinel distinct from null, so a stop at another paragraph's cell can be told apart from
     * nothing found.
     */
    private static Object NO_RESULT = new Object();
    private ContextHolder2 context;
}
