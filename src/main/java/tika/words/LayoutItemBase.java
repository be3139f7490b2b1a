/*
 * Base for layout items that accept a visitor and report a level; copy() clones the item and turns
 * CloneNotSupportedException into IllegalStateException.
 */
package tika.words;

abstract class LayoutItemBase extends AbstractExtensible implements Cloneable
{
	abstract void accept(DocumentVisitor2 visitor);

    abstract int getLevel();

    LayoutItemBase copy()
    {
        return (LayoutItemBase)memberwiseClone();
    }
    
    protected Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch(CloneNotSupportedException e)
        {
			throw new IllegalStateException(e);
		}
    }
}
