/*
 * Holds a subclass's optional list of extension properties and rebuilds it for copies: each
 * value's own copy is stored again under its uri, and a null list stays null rather than becoming
 * empty.
 */
package tika.words;

import tika.words.internal.ExtensionList;

abstract class AbstractExtensible implements ExtensionsHolder
{
    private ExtensionList<ElementProperties> extensions;

    @Override
    public ExtensionList<ElementProperties> getExtensions()
    {
        return extensions;
    }

    @Override
    public void setExtensions(ExtensionList<ElementProperties> value)
    {
        extensions = value;
    }

    protected final ExtensionList<ElementProperties> copyExtensions()
    {
        return deepCopy(extensions);
    }

    static ExtensionList<ElementProperties> deepCopy(ExtensionList<ElementProperties> source)
    {
        if (source == null) return null;
        ExtensionList<ElementProperties> copy = new ExtensionList<ElementProperties>();
        for (ElementProperties bw : source.getValues())
            copy.set(bw.getUri(), bw.copy());
        return copy;
    }

    final boolean hasExtensions()
    {
        // True even for an empty list that was set explicitly.
        return extensions != null;
    }
}
