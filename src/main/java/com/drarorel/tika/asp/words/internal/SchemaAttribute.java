/*
 * Carries the parsed parts of a schema attribute; validate derives the qualified name and counts
 * broken rules. validate reads refName first: a non-empty reference wins and becomes the qualified
 * name. Otherwise the name must be present and an NCName, and form 1 with a schema puts it in the
 * target namespace: name lang with target ns gives {ns}lang, while form 0 or a null schema gives
 * lang in no namespace. The default and fixed checks run whatever the name outcome, so one call
 * can return up to three errors.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An attribute declaration or attribute reference of an XML schema: either a name (with its type,
 * form and use) or a reference to a global attribute, and an optional default or fixed value. The
 * qualified name is set by validate. Form codes are those of SchemaUtil.parseForm, use codes
 * those of SchemaUtil.parseUse.
 */
public class SchemaAttribute extends SchemaObject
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
     * The global attribute this one refers to, or QualifiedName.EMPTY.
     */
    public final QualifiedName getRefName()
    {
        return refName;
    }

    public final void setRefName(QualifiedName value)
    {
        refName = value;
    }

    /**
     * The name with its namespace: the reference for a reference, else the name in the target
     * namespace when the form is qualified and in no namespace otherwise.
     */
    public final QualifiedName getQualifiedName()
    {
        return qualifiedName;
    }

    public final QualifiedName getSchemaTypeName()
    {
        return schemaTypeName;
    }

    public final void setSchemaTypeName(QualifiedName value)
    {
        schemaTypeName = value;
    }

    public final SchemaDatatype getAttributeType()
    {
        return attributeType;
    }

    public final void setAttributeType(SchemaDatatype value)
    {
        attributeType = value;
    }

    public final int getForm()
    {
        return form;
    }

    public final void setForm(int value)
    {
        form = value;
    }

    public final int getUse()
    {
        return use;
    }

    public final void setUse(int value)
    {
        use = value;
    }

    public final String getDefaultValue()
    {
        return defaultValue;
    }

    public final void setDefaultValue(String value)
    {
        defaultValue = value;
    }

    public final String getFixedValue()
    {
        return fixedValue;
    }

    public final void setFixedValue(String value)
    {
        fixedValue = value;
    }

    /**
     * Resolves the qualified name and checks the declaration; returns the number of errors. The
     * messages are built but not reported, as elsewhere in the schema model.
     */
    public int validate(XmlSchema schema)
    {
        // Errors are counted rather than thrown, so every check runs and the caller receives the
        // total.
        int errors = 0;
        // An empty reference counts as none, so the default QualifiedName.EMPTY sends the
        // attribute down the name branches.
        if (refName != null && !refName.isEmpty())
        {
            if (name != null)
            {
                (new String[1])[0] = "name and ref must not be present at the same time";
                errors++;
            }
            // The reference becomes the qualified name even when a name is also present and an
            // error was counted.
            qualifiedName = refName;
        }
        else if (name == null)
        {
            (new String[1])[0] = "Required attribute name must be present";
            // On this path and on the NCName failure path, the qualified name is not assigned. It
            // keeps its earlier value, which is EMPTY for a fresh object.
            errors++;
        }
        else if (!InternalUtil.isNcName(name))
        {
            (new String[1])[0] = "attribute name must be NCName";
            errors++;
        }
        else
        {
            // Form 1 is qualified.
            qualifiedName = new QualifiedName(name, form == 1 && schema != null ? schema.getTargetNamespace() : "");
        }

        if (defaultValue != null && fixedValue != null)
        {
            (new String[1])[0] = "default and fixed must not be present at the same time";
            errors++;
        }
        // A default value needs an optional attribute (use 1, or 0 for unspecified).
        if (defaultValue != null && use != 0 && use != 1)
        {
            (new String[1])[0] = "use must be optional when default value is specified";
            errors++;
        }
        return errors;
    }

    private String name;
    /**
     * Starts as EMPTY rather than null, so an attribute that never had a reference set is
     * validated as a named one.
     */
    private QualifiedName refName = QualifiedName.EMPTY;
    private QualifiedName qualifiedName = QualifiedName.EMPTY;
    private QualifiedName schemaTypeName;
    private SchemaDatatype attributeType;
    private int form;
    private int use;
    private String defaultValue;
    String fixedValue;
}
