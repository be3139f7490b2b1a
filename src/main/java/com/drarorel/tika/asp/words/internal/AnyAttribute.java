/*
 * Holds the settings of an attribute wildcard and checks them, counting problems rather than
 * throwing.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The attribute wildcard (xs:anyAttribute): the namespaces whose attributes it admits (by default
 * "##any") and how their values are checked (0 strict, 1 lax, 2 skip).
 */
public final class AnyAttribute extends SchemaObject
{
    public final String getNamespace()
    {
        return namespace;
    }

    public final void setNamespace(String value)
    {
        namespace = value;
    }

    public final int getProcessContents()
    {
        return processContents;
    }

    public final void setProcessContents(int value)
    {
        processContents = value;
    }

    /**
     * Checks the wildcard; returns the number of errors. The namespace list is "##any", "##other"
     * or a list of URIs, "##targetNamespace" and "##local"; the two special values stand alone.
     * The messages are built but not reported, as elsewhere in the schema model.
     */
    public int validate(XmlSchema schema)
    {
        int errors = 0;
        // A null namespace counts as the default "##any"; surrounding whitespace is trimmed before
        // splitting.
        String list = namespace == null ? "##any" : namespace.trim();
        // A blank list yields no items, so it produces no namespace errors.
        String[] items = list.isEmpty() ? new String[0] : list.split("\\s+");
        for (String item : items)
        {
            // Example: "##any ##local" gives one error and "##any ##other" gives two, while
            // "##any" alone gives none.
            if (("##any".equals(item) || "##other".equals(item)) && items.length > 1)
            {
                (new String[1])[0] = MessageFormatter.format("'{0}' must stand alone in the namespace list", item);
                errors++;
            }
        }
        // Any code outside 0 to 2 adds one error, whatever the namespace list held.
        if (processContents < 0 || processContents > 2)
        {
            (new String[1])[0] = "processContents must be strict, lax or skip";
            errors++;
        }
        return errors;
    }

    private String namespace = "##any";
    /**
     * Starts at 0, strict.
     */
    private int processContents;
}
