package tika.words;

import java.util.HashMap;

import tika.words.internal.CollectionUtil;

/**
 * Field context for the fields nested in another field.
 * It maintains a collection that maps FieldChars to field entities.
 */

final class NestedFieldContext extends FieldContext
{
    /**
     * Creates a HashMap and puts in it the field entities found
     * between the begin and the end of the parent field.
     */

    NestedFieldContext(FieldEntity parentField, ContextHolder2 ff)
    {
        super(ff);
        this.parentField = parentField;
        fieldsByMark = new HashMap<FieldChar, FieldEntity>();
        rangeStart = parentField.getRangeStart();
        FieldEntity nestedField;
        FieldEntity markerEnd = parentField.findBegin();
        FieldEntity fieldEnd = parentField.findNextPart();
        NodeCursor3 nodeCursor = markerEnd.getParentNode().getChildrenCursor().copy();
        nodeCursor.moveTo(markerEnd);
        SpanEntity node = (SpanEntity)nodeCursor.currentNonRemoved();
        // Scans the siblings from the begin marker up to, but not including, the parent's next
        // part, registering node type 2 entities by their FieldChar.
        do
        {
            if (nodeCursor.currentNonRemoved() == fieldEnd)
                break;
            nestedField = (FieldEntity)CollectionUtil.cast(node, FieldEntity.class);
            if (nestedField != null && node.getNodeType() == 2)
                fieldsByMark.put(nestedField.getFieldChar(), nestedField);
            // Running out of siblings before meeting the end part throws, so begin and end must
            // share a parent node.
            if (!nodeCursor.moveNext())
                throw new IllegalStateException();
            node = (SpanEntity)nodeCursor.currentNonRemoved();
        } 
        while (true);
    }
    @Override
    final FootnoteNode createFootnote(Footnote footnote)
    {
        // Nested footnotes are wrapped by the root of the parent field.
        return parentField.getRoot().wrap(footnote);
    }

    //returns the field entity registered for the start marker.
    @Override
    protected final FieldEntity lookupField(FieldStart marker)
    {
        // Only fields between the parent's begin and end, or those added later through
        // onNodeInserted, can be found here.
        return (FieldEntity)CollectionUtil.lookup(fieldsByMark, marker);
    }
    @Override
    protected final ParagraphEntity getRangeStart()
    {
        return rangeStart;
    }
    @Override
    final void onNodeInserted(SpanEntity span)
    {
        FieldEntity node;
        node = (FieldEntity)CollectionUtil.cast(span, FieldEntity.class);
        if (node != null && span.getNodeType() == 2)
            fieldsByMark.put(node.getFieldChar(), node);
    }
    @Override
    protected final boolean isNested()
    {
        return true;
    }

    
    private HashMap<FieldChar, FieldEntity> fieldsByMark;
    private FieldEntity parentField;
    private ParagraphEntity rangeStart;
}
