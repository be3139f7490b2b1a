/*
 * Wraps one Field and answers lookups about it: whether a name resolves through
 * FieldTypes.findBookmark, and which table cell and table enclose the field's start node.
 */
package com.drarorel.tika.asp.words;

/** 
 * Maintains context for the current field.
 */
final class FieldFormulaContext
{

    FieldFormulaContext(Field field)
    {
        this.field = field;
    }


    /** 
     * Returns true if the specified name resolves for the current field.
     */
    final boolean matchesField(String name) throws Exception
    {
    	// True when FieldTypes.findByName finds anything for this name in this field.
    	if (FieldTypes.findBookmark(field, name) != null)
    	{
    		// Any non-null result counts; the object that was found is not returned.
    		return true;
    	}
    	
    	return false;
    }


    final Field getField()
    {
        return field;
    }


    final Table getParentTable()
    {
        // Null when the field start is not inside a cell.
        return getCell() != null ? getCell().getParentRow().getParentTable() : null;
    }


    final Cell getCell()
    {
        // The nearest ancestor of node type 7, cast to Cell.
        return (Cell)field.getStart().getAncestor(NodeType.CELL);
    }

    private Field field;
}
