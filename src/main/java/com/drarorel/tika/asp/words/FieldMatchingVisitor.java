/*
 * Walks a node tree or a cursor range and pairs field start, separator and end nodes on a stack,
 * then hands each matched field to the subclass's onFieldMatched. A start is pushed when it is
 * seen, a separator is stacked above it, and an end pops them off again. A nested field ends
 * before its outer field, so inner fields are reported first. Headers and footers get a fresh
 * stack and field state, which is restored on leaving them. The static helpers build a collector,
 * run it over a node or range and return what it gathered.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ObjectStack;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pairs field start, separator and end nodes with a stack as the tree is visited, and calls
 * onFieldMatched once per complete, valid field. The current* members are set only during that
 * callback.
 */
abstract class FieldMatchingVisitor extends DocumentVisitor
{
    static ArrayList<Field> collectAllFields(Node node)
    {
        // A null type list together with acceptAll set to true means no filtering by field type.
        return collectFields(node, true, null);
    }
    
    
    static ArrayList<Field> collectFields(Node node, boolean acceptAllFieldTypes, int ... fieldTypes)
    {
        FieldListCollector fields = new FieldListCollector(acceptAllFieldTypes, fieldTypes);
        
        fields.acceptNode(node);
        
        return fields.getFields();
    }
    
	/**
	 * Collects a list of the fields in the range.
	 */
    static ArrayList<Field> collectFieldsInRange(CursorRange range, boolean acceptAllFieldTypes, int ... fieldTypes) 
	    throws Exception
    {
        FieldListCollector fields = new FieldListCollector(acceptAllFieldTypes, fieldTypes);
        
        fields.walkRange(range);
        
        return fields.getFields();
    }
    
	
	/**
	 * Collects a dictionary of fields from the specified node.
	 */
	static Map<Node, Field> collectFieldMap(Node node)
	{
	    FieldNodeMapCollector fields = new FieldNodeMapCollector();
	
	    fields.acceptNode(node);
	
	    return fields.getNodeFieldMap();
	}
	
	
	/**
	 * Calls Node.accept(this) for the node.
	 * But, catches exceptions thrown from accept() and re-throws them as the run-time exceptions.
	 */
	final void acceptNode(Node node)
	{
	    try
	    {
	        node.accept(this);
	    }
	    catch (Exception e)
	    {
	        // Checked exceptions from accept are wrapped so callers need not declare them; the
	        // original stays as the cause.
	        throw new RuntimeException(e);
	    }
	}
	
	
	/**
	 * Process each node in the list, catching and re-throwing exceptions.
	 */
	final void acceptNodes(ArrayList<Node> list)
	{
	    for (Node node : list)
	    {
	        acceptNode(node);
	    }
	}
	
	/**
	 * Walks the range, passing each node to this visitor.
	 */
    final void walkRange(CursorRange range) throws Exception
    {
        // The runner calls back into acceptNode, so a checked exception from a visit reaches the
        // caller wrapped in a RuntimeException.
        NodeRangeRunner runner = new NodeRangeRunner(range, this);
        runner.run();
    }
	
    
    /**
     * Hands each leaf, and each composite on exit, to the owning visitor, so a composite reaches
     * the owner after its contents are walked.
     */
    static final class NodeRangeRunner extends RangeNodeWalker
    {
        NodeRangeRunner(CursorRange range, FieldMatchingVisitor owner)
        {
            super(range);
            this.owner = owner;
        }


        final void run() throws Exception
        {
            walk();
        }


        @Override
        final protected void onLeaf()
        {
            owner.acceptNode(getCurrentNode());
        }


        @Override
        final protected void onCompositeExit()
        {
            owner.acceptNode(getCurrentNode());
        }


        private FieldMatchingVisitor owner;
    }
    
    
	/**
	 * Creates a new instance of the FieldVisitor.
	 */
    protected FieldMatchingVisitor(int[] fieldTypes)
    {
        this.fieldTypes = fieldTypes;
        // A null or empty array means every field type is accepted.
        this.acceptAllFieldTypes = fieldTypes == null || fieldTypes.length == 0;
    }
    
	/**
	 * Creates a new instance of the FieldVisitor.
	 */
	protected FieldMatchingVisitor()
	{
	    this((int[])null);
	}

    
	protected abstract void onFieldMatched() throws Exception;


	/** 
     * Retrieves an instance of the generic Field class representing the current field.
     */
	protected final Field getCurrentField() throws Exception
    {
        if (currentField != null)
            return currentField;

        // The Field is built on first request and cached until visitFieldEnd clears it, so
        // repeated calls in one callback return the same object.
        return currentField = NodeUtils.createField(currentStart, currentSeparator, currentEnd);
    }

	
    /** 
     * Retrieves the field type of the current field as a FieldType value.
     */
	protected final int getCurrentFieldType()
	{
	    // Reads currentStart directly, so outside onFieldMatched, where it is null, this throws a
	    // NullPointerException.
	    return currentStart.getFieldType();
	}

	/** 
     * Returns true if the stack of nodes is not empty.
     */
    protected final boolean hasNodesOnStack()
    {
        return nodeStack.size() > 0;
    }


    
    
    //visiting
    
    @Override
	public int visitFieldStart(FieldStart fieldStart) throws Exception
	{
    	// Only accepted starts go on the stack; an end that arrives with no start beneath it is
    	// dropped in visitFieldEnd.
    	if (fieldStart.shouldAccept(this))
		{
			nodeStack.push(fieldStart);
		}

		return 0;
	}

    @Override
	public int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
	{
		if (fieldSeparator.shouldAccept(this))
		{
			nodeStack.push(fieldSeparator);
		}
		
		return 0;
	}

    @Override
	public int visitFieldEnd(FieldEnd fieldEnd) throws Exception
	{
		if (false == fieldEnd.shouldAccept(this))
		{
			return 0;
		}
		
		// Example: START1 START2 SEP2 END2 SEP1 END1 leaves START1, START2, SEP2 on the stack when
		// END2 arrives; SEP2 and START2 are popped and the inner field is matched, then END1 pops
		// SEP1 and START1. For a field with no separator, the start is on top, so the separator
		// pop returns null and leaves it in place.
		FieldSeparator separator = null;
		FieldStart start = null;

		// A separator counts only if it is directly on top of the stack. A separator in a delete
		// revision is popped but dropped, so the field is matched as having none.
		if ((separator = (FieldSeparator)popNodeOfType(23)) != null && separator.isDeleteRevision())
		{
			separator = null;
		}

		// With no start under it, the end is ignored, and a separator popped above is discarded
		// too.
		if ((start = (FieldStart)popNodeOfType(22)) == null)
		{
			// Invalid Field so we bail out - nothing to notify.
			return 0;
		}

		// A field that fails validation has already been popped, so it is discarded rather than
		// left for a later end.
		if (!isValidField(start, separator, fieldEnd))
		{
			return 0;
		}

		// getCurrentField and getCurrentFieldType rely on these values, so they are only usable
		// inside onFieldMatched.
		currentStart = start;
		currentSeparator = separator;
		currentEnd = fieldEnd;

		// If onFieldMatched throws, the reset below is skipped and the current fields keep this
		// field's values.
		onFieldMatched();

		// Unassign state and return to parsing state.
		currentStart = null;
		currentSeparator = null;
		currentEnd = null;
		currentField = null;

		return 0;
	}


    @Override
	public int visitHeaderFooterStart(HeaderFooter headerFooter)
	{
		// Save current state of any ongoing field.
		savedStart = currentStart;
		savedSeparator = currentSeparator;
		savedEnd = currentEnd;
		savedField = currentField;
		// The body's open starts and separators wait in savedNodeStack and cannot pair with nodes
		// inside the header or footer.
		savedNodeStack = nodeStack;

		// Initialize values just as we get new instance of visitor.
		currentStart = null;
		currentSeparator = null;
		currentEnd = null;
		currentField = null;
		nodeStack = new ObjectStack<Node>();

		return 0;
	}


    @Override
	public int visitHeaderFooterEnd(HeaderFooter headerFooter)
	{
		// Anything still on the header or footer stack at its end is dropped along with that
		// stack.
		currentStart = savedStart;
		currentSeparator = savedSeparator;
		currentEnd = savedEnd;
		currentField = savedField;
		this.nodeStack = savedNodeStack;

		return 0;
	}

    

	private boolean isValidField(FieldStart start, FieldSeparator separator, FieldEnd end)
    {
        // Do not match any of the fields that have been deleted.
        if (start.isDeleteRevision() || end.isDeleteRevision())
            return false;

        // Start and end, and the separator if there is one, must share a story, so an end in
        // another story never closes a start.
        if (!NodeUtils.areInSameStory(start, end))
            return false;

        if (separator != null && !NodeUtils.areInSameStory(start, separator))
            return false;

        // If we have a whitelist of field types and the current field is not present in the list, we are not interested.
        if (!acceptAllFieldTypes && ArrayUtil.indexOf(fieldTypes, start.getFieldType(), 0, fieldTypes.length) == -1)
            return false;

        return true;
    }


	/**
	 * Pops a node of the specified node type if it is on the top of the stack.
	 */
    private Node popNodeOfType(int nodeType)
    {
        // Only the top node is examined; a node of another type stays on the stack.
        if (nodeStack.size() > 0)
        {
            Node node = nodeStack.peek();

            // A null entry on top counts as no match and stays on the stack.
            if (node != null && node.getNodeType() == nodeType)
                return nodeStack.pop();
        }

        return null;
    }


    /**
     * Holds only accepted FieldStart and FieldSeparator nodes.
     */
    private ObjectStack<Node> nodeStack = new ObjectStack<Node>();

    private FieldStart currentStart;
    private FieldSeparator currentSeparator;
    private FieldEnd currentEnd;
    private Field currentField;

    private FieldStart savedStart;
    private FieldSeparator savedSeparator;
    private FieldEnd savedEnd;
    private Field savedField;
    private ObjectStack<Node> savedNodeStack = new ObjectStack<Node>();
     
    /**
     * Set once in the constructor; when it is false, fieldTypes is non-null and non-empty, so the
     * whitelist lookup in isValidField can read its length.
     */
    private boolean acceptAllFieldTypes;
    private int[] fieldTypes;
}
