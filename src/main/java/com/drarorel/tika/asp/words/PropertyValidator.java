/*
 * apply expects the buffer to hold the element's own declarations already, since it only touches
 * names the buffer lacks or whose value contains inherit.
 */
package com.drarorel.tika.asp.words;

/**
 * Applies CSS inheritance to the declarations collected for an element: a property the registry
 * marks as inherited and the element does not declare takes the parent's value, and a declaration
 * whose value is "inherit" is replaced with the parent's declaration.
 */
final class PropertyValidator
{
    PropertyValidator(PropertyRegistry config)
    {
        this.config = config;
    }

    final void apply(PropertyMapBuilder buffer, PropertySet parent)
    {
        // Names the element declares but the parent lacks are never visited, so their own values,
        // inherit included, stay as they are.
        for (CssDeclaration parentProperty : parent)
        {
            CssDeclaration own = buffer.get(parentProperty.getName());
            if (own == null)
            {
                // A name the element lacks and whose property is not inherited is left out of the
                // buffer.
                if (config.getOrCreateProperty(parentProperty.getName()).isInherited())
                    buffer.addIfAbsent(parentProperty);
            }
            else if (own.getValue().contains(CssValue.INHERIT))
            {
                buffer.replace(parentProperty);
            }
        }
    }

    private final PropertyRegistry config;
}
