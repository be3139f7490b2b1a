/*
 * Holds a table-row style's property collection and an index, kept in plain fields with accessors;
 * the index starts at zero.
 */
package tika.words;

/**
 * 表格行样式属性 
 */
class RowProperties2 extends FamilyStyle
{
    final PropertyCollection getProperties()
    {
         return properties;
    }
    final void setProperties( PropertyCollection value)
    {
         properties = value;
    }
    
    final int getIndex()
    {
         return index;
    }
    final void setIndex( int value)
    {
         index = value;
    }
	
    
    private PropertyCollection properties;
    private int index=0;
}
