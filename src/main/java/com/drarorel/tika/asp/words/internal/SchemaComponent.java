/*
 * Gives checked schema parts the shared state that a validation pass uses: the parent link, the
 * owner that marks a part as already checked, and the context node. validate is the required
 * check; validateIdentity is an optional second stage for cross-references and reports no errors
 * unless it is overridden. errorCount and validationResult are protected for subclasses, and this
 * class never reads or writes them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A schema item that is checked in a validation pass (see ValidationContext): its name, the
 * component it is nested in, the schema it was checked for (its owner) and the node its paths were
 * compiled against, so a second check in the same pass returns at once. validate returns the
 * number of errors found; the messages are built but not reported.
 */
public abstract class SchemaComponent extends SchemaObject
{
    /**
     * The result of a check that found no errors.
     */
    public static final int VALID = 0;

    public final String getName()
    {
        return name;
    }

    public final void setName(String value)
    {
        name = value;
    }

    /**
     * The name with its namespace, set by validate.
     */
    public final QualifiedName getExpandedName()
    {
        return expandedName;
    }

    public SchemaComponent getParent()
    {
        return parent;
    }

    public void setParent(SchemaComponent parent)
    {
        this.parent = parent;
    }

    /**
     * The schema this component was checked for, or null before its first check.
     */
    public final Object getOwner()
    {
        return owner;
    }

    /**
     * Marks the component as checked for the given schema.
     */
    public final void addToOwner(Object owner)
    {
        // Only records the value, and nothing in this class compares it, so skipping a repeated
        // check depends on callers reading getOwner.
        this.owner = owner;
    }

    /**
     * The node the component was last compiled against.
     */
    public final Object getContextNode()
    {
        return contextNode;
    }

    public final void setContextNode(Object value)
    {
        contextNode = value;
    }

    /**
     * Checks the component and registers it with the context; returns the number of errors.
     */
    public abstract int validate(ValidationContext context);

    /**
     * Checks the references between components once all of them are validated (a keyref against
     * the key it refers to). Components without references have nothing to check.
     */
    public int validateIdentity(ValidationContext context) throws Exception
    {
        return VALID;
    }

    /**
     * Starts as EMPTY rather than null, so it can be read safely before any validate call assigns
     * it.
     */
    protected QualifiedName expandedName = QualifiedName.EMPTY;
    protected int errorCount;
    protected int validationResult;
    private String name;
    private SchemaComponent parent;
    private Object owner;
    private Object contextNode;
}
