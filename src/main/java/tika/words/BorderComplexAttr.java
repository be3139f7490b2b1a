/*
 * Holds a composite node and a string for a border attribute. deepCloneComplexAttr copies both
 * fields with Object.clone and then replaces the node with node.deepClone(true), so the copy gets
 * its own node while the string is shared.
 */
package tika.words;

/**
 * Complex attribute holding a composite node and a string value.
 */
final class BorderComplexAttr implements ComplexAttribute, Cloneable
{
    private CompositeNode node;
    private String value;

    @Override
    public final int hashCode()
    {
        // The hash uses the node's class rather than the node itself, combined with the value's
        // hash through the 397 multiplier and XOR; a null field contributes 0.
        int nodeHash = node != null ? node.getClass().hashCode() : 0;
        int result = nodeHash * 397 ^ (value != null ? value.hashCode() : 0);
        return result;
    }

    /**
     * Returns false.
     */
    @Override
    public final boolean isInheritedComplexAttr()
    {
        return false;
    }

    /**
     * Creates a deep copy of this attribute.
     */
    @Override
    public final ComplexAttribute deepCloneComplexAttr()
    {
        BorderComplexAttr attr = (BorderComplexAttr) memberwiseClone();
        // A null node stays null in the copy.
        attr.node = ((node != null) ? (CompositeNode) node.deepClone(true) : null);
        return attr;
    }

    final CompositeNode getNode()
    {
        return node;
    }

    final void setNode(CompositeNode node)
    {
        this.node = node;
    }

    final void setValue(String refString)
    {
        value = refString;
    }

    /**
     * Wraps Object.clone; because the class implements Cloneable, the checked exception is turned
     * into an IllegalStateException instead of being declared.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

}
