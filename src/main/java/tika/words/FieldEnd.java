package tika.words;

/**
 * Implements the field end marker used to end associated field pieces.
 */
public class FieldEnd extends FieldChar
{
    /// <summary>
    /// Initializes a new field end.
    /// </summary>
    FieldEnd(DocumentBase doc, RunProperties2 runPr, int type, boolean hasSeparator)
    {
        super(doc, '\u0015', runPr, type);
        separator = hasSeparator;
    }

    /// <summary>
    /// Returns the node type.
    /// </summary>
    @Override public int getNodeType()
    {
        return 24;
    }

    /// <summary>
    /// Returns true if the field has a separator.
    /// </summary>
    public boolean hasSeparator()
    {
        // Set at construction and changed later only through setSeparator.
        return separator;
    }

    /// <summary>
    /// Whether the field has a separator.
    /// </summary>
    private boolean separator;

    /// <summary>
    /// Sets whether the field has a separator.
    /// </summary>
    final void setSeparator(boolean value)
    {
        separator = value;
    }

    /// <summary>
    /// Accepts a visitor.
    /// </summary>
    @Override public boolean accept(DocumentVisitor visitor) throws Exception
    {
        // The visitor's returned action is turned into the boolean that tells traversal whether to
        // continue.
        return visitorActionToBool(visitor.visitFieldEnd(this));
    }
}
