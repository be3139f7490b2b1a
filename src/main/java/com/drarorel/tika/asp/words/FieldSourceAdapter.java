/*
 * Adapts a field to the FieldSource contract by picking the inline node that stands for the field
 * and by choosing how the formatting of its old result is carried over.
 */
package com.drarorel.tika.asp.words;

final class FieldSourceAdapter implements FieldSource
{
    FieldSourceAdapter(Field field)
    {
        mField = field;
    }

    @Override
    public final Inline getSourceNode() {
        // Prefers the first run among the nodes of area 1 of the field; failing that, the inline
        // just before the field start, and last of all the field end itself.
        for (Node child : mField.getAreaRange(1))
        {
            if (child.getNodeType() == NodeType.RUN)
                return (Inline)child;
        }

        Inline content = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(mField.getStart().getPreviousSibling(), Inline.class);
        if (content != null) return content;

        return mField.getEnd();
    }

    @Override
    public final FieldFormatApplier getFormatApplier() throws Exception {
        // Field types whose format behavior is 0 keep no formatting, which is signalled by
        // returning null; other types first get a separator so that the old result nodes and the
        // separator paragraph exist.
        if (FieldTypes.getFormatBehavior(mField.getType()) != 0)
        {
            mField.ensureSeparator(true);

            if (FieldTypes.preservesShapeSize(mField.getType()))
                return new ShapeSizeCopier(mField.getOldResultNodes());
            else
                return new ParagraphFormatApplier(mField.getOldResultNodes(), mField.getSeparatorParagraph(), mField.getEndParagraph());
        }
        else
        {
            return null;
        }
    }

    private Field mField;
}
