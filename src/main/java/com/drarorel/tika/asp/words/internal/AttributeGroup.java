/*
 * Schema object for a named attribute group. Setters fill in the name, attribute list and
 * wildcard. validate then derives the qualified name and rebuilds the table of attribute uses from
 * the list through SchemaUtil.processAttributes, returning an error count. The derived getters
 * only hold meaningful data after validate has run.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A named attribute group (xs:attributeGroup name="..."): its attributes and group references,
 * and its attribute wildcard. Checking it resolves the group references into the attribute uses
 * by name.
 */
public final class AttributeGroup extends SchemaObject
{
    public final String getName()
    {
        return name;
    }

    public final void setName(String value)
    {
        name = value;
    }

    /**
     * The name in the schema's target namespace; set when the group is checked.
     */
    public final QualifiedName getQualifiedName()
    {
        return qualifiedName;
    }

    /**
     * The attributes and attribute group references, in document order.
     */
    public final SchemaObjectCollection getAttributes()
    {
        return attributes;
    }

    public final AnyAttribute getAnyAttribute()
    {
        return anyAttribute;
    }

    public final void setAnyAttribute(AnyAttribute value)
    {
        anyAttribute = value;
    }

    /**
     * The attributes the group allows, by name, its references resolved; filled when it is checked.
     */
    public final SchemaObjectTable getAttributeUses()
    {
        return attributeUses;
    }

    /**
     * Checks the group and resolves its attribute uses; returns the number of errors. A wildcard
     * of a referenced group becomes this group's when it has none of its own.
     */
    public int validate(XmlSchema schema) throws Exception
    {
        int errors = 0;
        // A missing or non-NCName name is counted as an error, and no qualified name is formed.
        if (name == null || !InternalUtil.isNcName(name))
        {
            (new String[1])[0] = "attribute group name must be NCName";
            errors++;
        }
        else if (qualifiedName == QualifiedName.EMPTY)
        {
            // The qualified name is formed only while it is still EMPTY, so a later validate keeps
            // the first one. A null schema gives the empty namespace.
            qualifiedName = new QualifiedName(name, schema != null ? schema.getTargetNamespace() : "");
        }

        // Rebuilt on every check so that uses from an earlier run do not linger.
        attributeUses = new SchemaObjectTable();
        // A one-element array used as an out-parameter: processAttributes can place a wildcard it
        // gathered in slot 0.
        AnyAttribute[] wildcard = new AnyAttribute[1];
        errors += SchemaUtil.processAttributes(attributeUses, schema, attributes, anyAttribute, wildcard, this, false);
        if (anyAttribute == null && wildcard[0] != null)
            anyAttribute = wildcard[0];
        else if (anyAttribute != null)
            errors += anyAttribute.validate(schema);
        return errors;
    }

    /**
     * Set while the group is being checked, so that a group reached again through its own
     * references is reported instead of checked without end.
     */
    boolean recursionCheck;

    private String name;
    private QualifiedName qualifiedName = QualifiedName.EMPTY;
    private final SchemaObjectCollection attributes = new SchemaObjectCollection();
    private AnyAttribute anyAttribute;
    private SchemaObjectTable attributeUses = new SchemaObjectTable();
}
