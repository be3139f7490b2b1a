/*
 * Refers to a font either by a non-empty name or by a theme font id; a non-empty name makes
 * isThemeFont false whatever the id. resolveName turns a reference into a concrete name and
 * consults the theme only for theme references. The getters throw when asked for the form the
 * reference does not hold. Equality and hashing read both fields directly, so they never reach
 * those checks.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class FontRef extends InternableComplexAttr implements ComplexAttributeHolder, Cloneable
{
    private FontRef(String name_)
    {
        if (!StringUtil2.isNotEmpty(name_))
            throw new IllegalStateException("Empty name.");
        this.name = name_;
    }

    private FontRef(int themeName_)
    {
        this.themeFontId = themeName_;
    }

    /**
     * Throws IllegalStateException for any name that StringUtil2.isNotEmpty rejects.
     */
    static FontRef ofName(String name)
    {
        return new FontRef(name);
    }

    static FontRef ofThemeFont(int themeFontId)
    {
        return new FontRef(themeFontId);
    }

    static String resolveName(Object fontRef, Theme theme)
    {
        return FontRef.resolveName(fontRef, theme, RunAttrCollection.getDefaultName());
    }

    static String resolveName(Object fontRef, Theme theme, String valueOnUnspecifiedTheme)
    {
        return FontRef.resolveName(fontRef, theme, valueOnUnspecifiedTheme, RunAttrCollection.getDefaultName());
    }

    /**
     * A named reference returns its name without using the theme. A theme reference with no theme
     * gives minorTheme, and a theme lacking a name for the id gives valueOnUnspecifiedTheme. The
     * shorter overloads pass RunAttrCollection.getDefaultName() for both fallbacks.
     */
    static String resolveName(Object fontRef, Theme theme, String valueOnUnspecifiedTheme, String minorTheme)
    {
        if (fontRef == null)
            return null;
        FontRef fRef = (FontRef)fontRef;
        if (!fRef.isThemeFont())
            return fRef.getName();
        if (theme == null)
            return minorTheme;
        String themeName = theme.getFontName(fRef.getThemeFontId());
        return StringUtil2.isNotEmpty(themeName) ? themeName : valueOnUnspecifiedTheme;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof FontRef && FontRef.sameFont(this, (FontRef)obj);
    }

    /**
     * Reads the private fields, not the getters, so comparing a theme reference with a named one
     * returns false instead of throwing.
     */
    public static boolean sameFont(FontRef lhs, FontRef rhs)
    {
        if (NodeUtils.equalsRef(lhs, rhs))
            return true;
        if (NodeUtils.equalsRef(null, lhs) || NodeUtils.equalsRef(null, rhs))
            return false;
        if (MessageFormatter.areEqual(lhs.name, rhs.name) && lhs.themeFontId == rhs.themeFontId)
            return true;
        return false;
    }

    @Override
	public int hashCode()
    {
        // Equal fields produce the same formatted text, which keeps hashCode consistent with
        // sameFont.
        return MessageFormatter.format("{0}{1}", name, themeFontId).hashCode();
    }

    @Override
	public String toString()
    {
        return this.isThemeFont() ? DocxPartWriter.toString(themeFontId) : this.name;
    }

    @Override
    public ComplexAttributeHolder deepCloneComplexAttr()
    {
        // A memberwise copy is enough because the fields are a String and an int.
        return (FontRef)this.memberwiseClone();
    }

    final String getName()
    {
        if (isThemeFont())
            throw new IllegalStateException("Inaccessible because font is defined by theme font.");
        return this.name;
    }
    private String name;

    final int getThemeFontId()
    {
        if (!this.isThemeFont())
            throw new IllegalStateException("Inaccessible because font is defined by font name.");
        return this.themeFontId;
    }
    private int themeFontId = 0;

    final boolean isThemeFont()
    {
        // An id of 0 makes this false whatever the name, so ofThemeFont(0) yields a reference
        // whose getName returns the unset, null name.
        return this.themeFontId != 0 && !StringUtil2.isNotEmpty(this.name);
    }

    static boolean isSymbolFont(FontFactory fr, FontRef fontRef) throws Exception
    {
        boolean result = false;
        if (fontRef != null)
        {
            // A theme reference compares only the low 16 bits of its id with 3, while a named font
            // is checked by CharMapper. A null reference gives false.
            if (fontRef.isThemeFont())
                result = (fontRef.getThemeFontId() & 0xffff) == 3;
            else
                result = CharMapper.hasSymbolMapping(fr, fontRef.getName());
        }
        return result;
    }

    @Override
    public boolean isInheritedComplexAttr()
    {
        return false;
    }

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
