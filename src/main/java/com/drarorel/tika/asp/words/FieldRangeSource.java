/*
 * Supplies run properties for a field from the expanded run properties of the field's start node.
 */
package com.drarorel.tika.asp.words;

final class FieldRangeSource implements ListLevelProvider
{
    FieldRangeSource(Field field)
    {
        this.field = field;
    }

    @Override
    public final RunAttrCollection getRunProperties()
    {
        return NodeUtils.getExpandedRunPr(field.getStart(), 1);
    }

    private Field field;
}
