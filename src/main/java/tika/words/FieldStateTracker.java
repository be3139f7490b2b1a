/*
 * Tracks field delimiters in document order on a stack and a nesting counter, then reports each
 * one to the subclass through onFieldChar, except delimiters of simple hyperlink fields, which
 * become onHyperlink and onHyperlinkEnd calls. nestingDepth counts fields whose start has been
 * seen but not yet a separator or end.
 */
package tika.words;

import tika.words.internal.ObjectStack;
import tika.words.internal.UriUtil;

abstract class FieldStateTracker
{
    protected FieldStateTracker()
    {
        nestingDepth = 0;
    }

    final void trackFieldChar(FieldChar fieldChar) throws Exception
    {
        String tag = "";
    	switch (fieldChar.getNodeType())
    	{
    	    // Example: begin, separate, end moves the depth 1, 0, 0; begin then end with no
    	    // separator moves it 1, 0.
    	    case 22:
    	        tag = "begin";
			fieldStack.push(fieldChar);
    	        ++nestingDepth;
    	        break;
    
    	    case 23:
    	        tag = "separate";
    	        // The separator replaces the start on the stack, so currentField reports it until
    	        // the end arrives.
    	        fieldStack.pop();
    	        fieldStack.push(fieldChar);
    	        --nestingDepth;
    	        break;
    
    	    case 24:
    	        tag = "end";
    
    	        // Depth drops here only when no separator has already dropped it.
    	        if (fieldStack.pop().getNodeType() == 22)
    	            --nestingDepth;
    	        break;
    
    	    default:
    	        throw new IllegalStateException("Field delimiter expected.");
    	}
    
    	if (isHyperlinkField(fieldChar) && isSimpleHyperlink(fieldChar))
    	{
    	    handleFieldHyperlink(fieldChar);
    	    return;
    	}
    
    	onFieldChar(fieldChar, tag);
    }

	private void handleFieldHyperlink(FieldChar fieldChar) throws Exception
	{
		HyperlinkField link;
    	switch (fieldChar.getNodeType())
    	{
    	    // Start and end both check the node before the field end, so onHyperlink and
    	    // onHyperlinkEnd are either both sent or both skipped.
    	    case 22:
    	        link = HyperlinkField.parse(fieldChar.getField().getFieldCode());
    
    	        // Skip when the field result ends with a shape.
    	        if (fieldChar.getField().getEnd().getPreviousSibling() instanceof ShapeBase)
    	            return;
    
    	        onHyperlink(link.getAddress(), link.getSubAddress(), link.getTarget(), link.getScreenTip());
    	        break;
    
    	    case 23:
    	        // Nothing.
    	        break;
    
    	    case 24:
    	        // Skip when the field result ends with a shape.
    	        if (fieldChar.getField().getEnd().getPreviousSibling() instanceof ShapeBase)
    	            return;
    
    	        onHyperlinkEnd();
    	        break;
    
    	    default:
    	        throw new IllegalStateException("Unknown field char occurred.");
    	}
	}

	final void handleShapeLink(Shape shape) throws Exception
	{
		// The shape's href is split into address and sub-address by UriUtil.
		onHyperlink(UriUtil.getAddress(shape.getHRef()), UriUtil.getSubAddress(shape.getHRef()), shape.getTarget(), shape.getScreenTip());
	}

    protected abstract void onFieldChar(FieldChar fieldChar, String tag) throws Exception;

    abstract void onHyperlink(String href, String subAddress, String target, String screenTip) throws Exception;

    abstract void onHyperlinkEnd();
    
    private static boolean isHyperlinkField(FieldChar fieldChar)
    {
        return fieldChar.getFieldType() == 88;
    }

    protected boolean isSimpleHyperlink(FieldChar fieldChar) throws Exception
    {
    	fieldChar.getFieldType();
    	Field field = fieldChar.getField();
    	
    	// A hyperlink counts as simple only when start, separator and end share one parent, the
    	// start's run properties carry no revisions and the parsed address is not blank.
    	if (field.getStart().getParentNode() == field.getSeparator().getParentNode()
    	    && field.getStart().getParentNode() == field.getEnd().getParentNode())
    	{
    	
    	    if (field.getStart().getRunPr().hasRevisions())
    	        return false;
    	
    	    HyperlinkField link = HyperlinkField.parse(field.getFieldCode());
    
    	    return !UriUtil.isBlank(link.getAddress());
    	}
    
    		    return false;
    }

    final boolean isInsideHyperlink() throws Exception
    {
        // Needs a nonzero depth and a simple hyperlink field char on top of the stack.
        return isNested() && isHyperlinkField(currentField()) && isSimpleHyperlink(currentField());
    }

    final boolean isNested()
    {
    	return nestingDepth != 0;
    }

    final boolean hasFields()
    {
	return fieldStack.size() > 0;
    }

    final FieldChar currentField()
    {
    	if (fieldStack.size() == 0)
    		return null;
    	
    	return fieldStack.peek();
    }

    private ObjectStack<FieldChar> fieldStack = new ObjectStack<FieldChar>();
    private int nestingDepth;
}
