/*
 * Holds one code page's number, four names, a windowsCodePage value and a fallback name. The
 * shorter constructors fill in defaults, and isSupported reports whether the JVM knows any of the
 * names.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.Charset;

public final class CharsetDescriptor
{
    public CharsetDescriptor(int id, String name)
    {
        // The one-name form repeats the name four times and sets windowsCodePage to 1252.
        this(id, name, name, name, name, 1252);
    }

    public CharsetDescriptor(int id, String name, String webName, String mimeName, String altName,
                             int windowsCodePage)
    {
        this(id, name, webName, mimeName, altName, windowsCodePage, name);
    }

    public CharsetDescriptor(int codePage, String name, String webName, String mimeName, String altName,
                             int windowsCodePage, String fallbackName)
    {
        this.codePage = codePage;
        this.name = name;
        this.webName = webName;

        this.mimeName = mimeName;
        this.altName = altName;

        this.windowsCodePage = windowsCodePage;
        // A null fallback becomes name, so fallbackName is never null.
        this.fallbackName = fallbackName == null ? name : fallbackName;
    }

    public final boolean isSupported()
    {
        // Checks fallbackName first and stops at the first name the JVM knows; if a later name is
        // reached and is illegal or null, Charset.isSupported throws.
        return  Charset.isSupported(fallbackName) ||
                Charset.isSupported(name) ||
                Charset.isSupported(webName) ||
                Charset.isSupported(mimeName) ||
                Charset.isSupported(altName);
    }

    public final int codePage;

    public final String name;
    public final String webName;

    public final String mimeName;
    public final String altName;

    public final int windowsCodePage;
    public final String fallbackName;
}
