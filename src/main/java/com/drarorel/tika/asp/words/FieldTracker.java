/*
 * Tracks field delimiters met while walking a document and routes them to subclass callbacks. A
 * stack holds the open start or separator for each nesting level, and a counter holds how many
 * fields are still in their code part. Simple hyperlink fields of type 88 go to onHyperlink and
 * onEndWithoutLink; all other delimiters go to onFieldDelimiter.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;

abstract class FieldTracker
{
    protected FieldTracker()
    {
        mFieldStack = new ObjectStack<>();
        mNestingDepth = 0;
    }

    final void processFieldChar(FieldChar fieldChar) throws Exception
    {
        String fieldKind = null;
        switch (fieldChar.getNodeType())
        {
            case NodeType.FIELD_START:
            {
                fieldKind = "begin";
                // A start increases the depth, a separator replaces its start on the stack and
                // ends the code part, and an end pops whatever is on top. The depth is lowered
                // only when no separator came first. Trace: start, start, separate leaves depth 1
                // and two stack entries.
                mFieldStack.push(fieldChar);
                mNestingDepth++;
                break;
            }
            case NodeType.FIELD_SEPARATOR:
            {
                fieldKind = "separate";
                mFieldStack.pop();
                mFieldStack.push(fieldChar);
                mNestingDepth--;
                break;
            }
            case NodeType.FIELD_END:
            {
                fieldKind = "end";
                if (mFieldStack.pop().getNodeType() == NodeType.FIELD_START)
                    mNestingDepth--;
                break;
            }
            default:
                // Anything other than a start, separator or end is rejected.
                throw new IllegalStateException("Field delimiter expected.");
        }

        if (isHyperlinkType(fieldChar) && isSimpleHyperlink(fieldChar))
            handleHyperlinkField(fieldChar);
        else
            onFieldDelimiter(fieldChar, fieldKind);
    }

    private void handleHyperlinkField(FieldChar fieldChar) throws Exception
    {
        switch (fieldChar.getNodeType())
        {
            case NodeType.FIELD_START:
            {
                HyperlinkSpec linkSpec = HyperlinkSpec.parseCode(fieldChar.getField().getFieldCode());
                // Both the start and the end check whether the node just before the field end is a
                // shape. When it is, neither callback fires, so onHyperlink and onEndWithoutLink
                // always come in matching pairs.
                Node start = fieldChar.getField().getEnd().getPreviousSibling();
                if (!(start instanceof ShapeBase))
                {
                    onHyperlink(linkSpec.getAddress(), linkSpec.getSubAddress(), linkSpec.getTarget(), linkSpec.getScreenTip());
                }
                break;
            }
            case NodeType.FIELD_SEPARATOR:
                break;
            case NodeType.FIELD_END:
            {
                Node start = fieldChar.getField().getEnd().getPreviousSibling();
                if (!(start instanceof ShapeBase))
                {
                    onEndWithoutLink();
                }
                break;
            }
            default:
                throw new IllegalStateException("Unknown field char occurred.");
        }
    }

    /**
     * Reports the hyperlink of a shape.
     */
    final void handleShapeLink(Shape shape) throws Exception
    {
        // The shape's HRef is split into an address and a sub-address before it is reported, so
        // shape links reach the same callback as hyperlink fields.
        onHyperlink(StringUtil.getAddress(shape.getHRef()), StringUtil.getSubAddress(shape.getHRef()), shape.getTarget(), shape.getScreenTip());
    }

    abstract void onHyperlink(String address, String subAddress, String target, String screenTip) throws Exception;

    abstract void onEndWithoutLink();

    protected abstract void onFieldDelimiter(FieldChar fieldChar, String delimiterType) throws Exception;

    private static boolean isHyperlinkType(FieldChar fieldChar)
    {
        return fieldChar.getFieldType() == 88;
    }

    protected boolean isSimpleHyperlink(FieldChar fieldChar) throws Exception
    {
        int fieldType = fieldChar.getFieldType();
        Field beginningField = fieldChar.getField();
        // A hyperlink counts as simple only if its start, separator and end share one parent, the
        // start has no revisions and the parsed code has a non-empty address.
        if (beginningField.getStart().getParentNode() != beginningField.getSeparator().getParentNode()
                || beginningField.getStart().getParentNode() != beginningField.getEnd().getParentNode())
            return false;

        RunAttrCollection sourceProperties = beginningField.getStart().getRunProperties();
        if (sourceProperties.hasRevisions())
            return false;

        HyperlinkSpec linkSpec = HyperlinkSpec.parseCode(beginningField.getFieldCode());
        if (MessageFormatter.isNullOrEmpty(linkSpec.getAddress()))
            return false;
        return true;
    }

    final boolean isCompleteHyperlink() throws Exception
    {
        // isInField is tested first, so the later checks see a current field while one is still in
        // its code part.
        return isInField() && isHyperlinkType(currentField()) && isSimpleHyperlink(currentField());
    }

    final boolean isInField()
    {
        // This is non-zero only while some field's code part is open, meaning a start has been
        // seen but not yet its separator or end.
        return mNestingDepth != 0;
    }

    final boolean hasFields()
    {
        return mFieldStack.size() > 0;
    }

    final FieldChar currentField()
    {
        // Returns null when no field is open instead of peeking an empty stack.
        if (mFieldStack.size() == 0)
            return null;
        return mFieldStack.peek();
    }

    private ObjectStack<FieldChar> mFieldStack;
    private int mNestingDepth;
}
