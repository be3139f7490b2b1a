/*
 * Holds one text encoding's code page number, its several names, a related Windows code page and a
 * fallback name, and asks the JVM whether any of those names is usable.
 */
package tika.words.internal;

import java.nio.charset.Charset;

public final class CharsetInfo {
    /**
     * Uses name for every name field and sets the related Windows code page to 1252.
     */
    public CharsetInfo(int codePage, String name) {
        this(codePage, name, name, name, name, 1252);
    }

    public CharsetInfo(int codePage, String name, String mimeName, String ianaName, String jdkName, int windowsCodePage) {
        this(codePage, name, mimeName, ianaName, jdkName, windowsCodePage, name);
    }

    /**
     * fallbackName is never null, because a null argument is replaced by name.
     */
    public CharsetInfo(int codePage, String name, String mimeName, String ianaName, String jdkName, int windowsCodePage, String fallbackName) {
        this.codePage = codePage;
        this.name = name;
        this.mimeName = mimeName;
        this.ianaName = ianaName;
        this.jdkName = jdkName;
        this.windowsCodePage = windowsCodePage;
        this.fallbackName = fallbackName != null ? fallbackName : name;
    }

    /**
     * Checks fallbackName first, then the other names in order, and stops at the first one the JVM
     * supports.
     */
    public final boolean isSupported() {
        return Charset.isSupported(fallbackName) || Charset.isSupported(name) || Charset.isSupported(mimeName) ||
                Charset.isSupported(ianaName) || Charset.isSupported(jdkName);
    }

    public final int codePage;

    public final String name;
    public final String mimeName;
    public final String ianaName;
    public final String jdkName;

    public final int windowsCodePage;
    public final String fallbackName;
}
