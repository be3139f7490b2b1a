/*
 * Holds only the referenced group's name. The name starts as QualifiedName.EMPTY rather than null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A reference to a named attribute group (xs:attributeGroup ref="..."), standing among the
 * attributes of a type or of another group.
 */
public final class AttributeGroupRef extends SchemaObject
{
    public final QualifiedName getRefName()
    {
        return refName;
    }

    public final void setRefName(QualifiedName value)
    {
        refName = value;
    }

    private QualifiedName refName = QualifiedName.EMPTY;
}
