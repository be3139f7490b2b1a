/*
 * Builds the two selector kinds the export needs: a type selector bound to any namespace for an
 * element name, and a class selector for a class name.
 */
package com.drarorel.tika.asp.words;

/**
 * Makes the CSS selectors the HTML export writes its own rules with.
 */
final class GlyfCompiler
{
    private GlyfCompiler()
    {
    }

    /**
     * A type selector for the element name, in any namespace, such as "html".
     */
    static NameSelector element(String name)
    {
        return new NameSelector(AnyNamespacePrefix.INSTANCE, name);
    }

    /**
     * A class selector, such as ".Section1".
     */
    static ClassSelector classSelector(String className)
    {
        return new ClassSelector(className);
    }
}
