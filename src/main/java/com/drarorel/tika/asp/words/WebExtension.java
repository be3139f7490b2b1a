/*
 * Mutable holder for a web extension: an id and a frozen flag with getters and setters, plus a
 * reference and collections of bindings, alternate references and properties. Those four are
 * created with the object and have getters only, so callers fill them in place. Creation and the
 * parentPart link are limited to the package.
 */
package com.drarorel.tika.asp.words;

public class WebExtension
{
    /**
     * Web Extension identifier.
     *
     * @see #setId(String)
     */
    private String extensionId;

    /**
     * Whether the web extension is frozen.
     */
    private boolean frozen;

    /**
     * Gets identifier of web extension.
     */
    public String getId()
    {
        return extensionId;
    }
    /**
     * Sets identifier of web extension.
     */
    public void setId(String value)
    {
        extensionId = value;
    }

    public boolean isFrozen()
    {
        return frozen;
    }
    /**
     * This is the frozen setter; it is an overload of isFrozen that takes a boolean.
     */
    public void isFrozen(boolean value)
    {
        frozen = value;
    }

    public WebExtensionReference getReference()
    {
        return reference;
    }
    /**
     * Never replaced after construction, so edits made through getReference change this extension.
     */
    private WebExtensionReference reference =new WebExtensionReference();

    public WebExtensionBindingCollection getBindings()
    {
        return bindings;
    }
    private WebExtensionBindingCollection bindings =new WebExtensionBindingCollection();

    public WebExtensionReferenceCollection getAlternateReferences()
    {
        return alternateReferences;
    }
    private WebExtensionReferenceCollection alternateReferences=new WebExtensionReferenceCollection();

    public WebExtensionPropertyCollection getProperties()
    {
        return properties;
    }
    private WebExtensionPropertyCollection properties =new WebExtensionPropertyCollection();

    final BlipData getParentPart()
    {
        return parentPart;
    }
    final void setParentPart(BlipData parentPart)
    {
        this.parentPart = parentPart;
    }
    /**
     * Null until setParentPart is called.
     */
    private BlipData parentPart;

    WebExtension()
    {}
}
