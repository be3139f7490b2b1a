/*
 * Turns each outermost OfficeMath into a Shape while a document is visited for RTF output.
 * convertMath raises a nesting counter, and convertToShape creates and records a shape only at
 * depth 1. convertOther sends that shape to the visitor before lowering the counter. The two maps
 * from MathShapeConverter link each math object to its shape in both directions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Converts all top-level Office Math objects to Shape nodes.
 */
final class RtfMathShapeBuilder extends MathShapeConverter
{
    RtfMathShapeBuilder(final Document doc)
    {
        super(doc, 30);
    }

    @Override
    final int convertMath(final OfficeMath math, final DocumentSaveVisitor visitor) throws Exception
    {
        // This is always paired with the decrement in convertOther, so depth 1 means top-level
        // math. Unbalanced calls would make nested math get shapes.
        nestingDepth++;
        return super.convertMath(math, visitor);
    }

    @Override
    final int convertOther(final OfficeMath math, final DocumentSaveVisitor visitor) throws Exception
    {
        // The check runs before the decrement, so it sees the same depth that convertToShape saw
        // for this math object.
        if (nestingDepth == 1)
        {
            // Fetches the shape that convertToShape stored for this math object and sends the
            // visitor through it.
            final Shape shape = NodeUtils.get(getMathToShapeMap(), math);
            shape.accept(visitor);
        }
        nestingDepth--;
        return super.convertOther(math, visitor);
    }

    @Override
    protected final void finishConversion(final OfficeMath math, final Shape shape)
    {
    }

    @Override
    protected final boolean convertToShape(final OfficeMath math, final DocumentSaveVisitor visitor) throws Exception
    {
        // Nested math keeps no shape; the method returns false whether or not a shape was made.
        if (nestingDepth == 1)
        {
            // Only top-level math gets its own shape.
            final Shape shape = createShape(math);

            // Remember the mapping in both directions.
            NodeUtils.put(getMathToShapeMap(), math, shape);
            NodeUtils.put(getShapeToMathMap(), shape, math);

            shape.setShapeAttr(780, "");
        }

        return false;
    }

    /**
     * Starts at 0 and returns to 0 after each top-level math object when calls are balanced.
     */
    private int nestingDepth;
}
