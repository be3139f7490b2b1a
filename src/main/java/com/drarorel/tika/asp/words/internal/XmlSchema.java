/*
 * Holds the per-schema state that reference checks consult. The target namespace is never null,
 * because setTargetNamespace stores the empty string in place of null. The state also includes the
 * table of attribute groups and the flag that excuses unresolved references when imported
 * components are missing.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A schema document being checked: its target namespace, its named attribute groups, and whether
 * some of the components it refers to are known to be missing (imports that could not be loaded),
 * in which case an unresolved reference is not an error.
 */
public final class XmlSchema
{
    public final String getTargetNamespace()
    {
        return targetNamespace;
    }

    public final void setTargetNamespace(String value)
    {
        targetNamespace = value == null ? "" : value;
    }

    /**
     * The named attribute groups, by qualified name.
     */
    public final SchemaObjectTable getAttributeGroups()
    {
        return attributeGroups;
    }

    /**
     * The attribute group of that name, or null.
     */
    public final AttributeGroup findAttributeGroup(QualifiedName name)
    {
        // Reads the same table that getAttributeGroups returns, so groups added through that table
        // are found here.
        return (AttributeGroup) attributeGroups.get(name);
    }

    public final boolean isMissedSubComponents()
    {
        return missedSubComponents;
    }

    public final void setMissedSubComponents(boolean value)
    {
        missedSubComponents = value;
    }

    private String targetNamespace = "";
    private final SchemaObjectTable attributeGroups = new SchemaObjectTable();
    private boolean missedSubComponents;
}
