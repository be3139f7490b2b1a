/*
 * Holds a theme's colors, major and minor fonts, format scheme, font languages and raw package
 * part, and answers the StyleSheet lookups that resolve theme fonts, colors and fill, line and
 * effect styles by index. Colors and the format scheme are created lazily by ensureColors and
 * ensureFillStyles, while fonts and font languages stay null until set. Color edits reach the
 * owning document only after setDocument has attached it: ThemeColors calls onChange, which
 * forwards through notifyChanged. deepCopy rebuilds the mutable parts of a shallow clone, and
 * toXmlOverride rewrites the part XML under an a:themeOverride root. A shared built-in theme is
 * loaded lazily from an embedded document.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.ExtensionList;
import tika.words.internal.FontSources;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectUtil;
import tika.words.internal.OutputSink;
import tika.words.internal.PackagePart;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlReader;
import tika.words.internal.XmlWriter;

import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Represents an office theme.
/// </summary>
public class Theme implements StyleSheet, ExtensionsHolder, Cloneable
{
    /// <summary>
    /// Represents major fonts of the theme.
    /// </summary>
    public ThemeFonts getMajorFonts()
    {
        return mMajorFonts;
    }

    /**
     * Represents minor fonts of the theme.
     */
    public ThemeFonts getMinorFonts()
    {
        return mMinorFonts;
    }

    /// <summary>
    /// Represents colors of the theme.
    /// </summary>
    public ThemeColors getColors()
    {
        return mColors;
    }

    /**
     * The high bits select the font set, so themeFont 0x10001 picks mMajorFonts with font index 1
     * (latin). A script-specific entry in the font set wins over the generic latin, east Asian or
     * complex font.
     */
    @Override
    @ReservedForInternalUse @Deprecated public String getFontName(int themeFont)
    {
        // Any value whose bits 0xff0000 are not exactly 0x010000 falls back to the minor fonts,
        // including a value of zero.
        ThemeFonts fonts = (themeFont & 0xff0000) == 65536
                ? mMajorFonts
                : mMinorFonts;

        // Major or minor fonts may never have been set, so a theme without them resolves no font
        // name.
        if (fonts == null)
            return null;
        int lcid;
        FontInfo font;
        // Indices 1 and 4 both resolve to the latin font and its language, while 2 is east Asian
        // and 3 is complex script.
        int fontIndex = themeFont & 0xffff;
        // mFontLanguages is dereferenced for every known index, so font languages must be set
        // before any of these lookups.
        if (fontIndex == 1 || fontIndex == 4)
        {
            font = fonts.latinFont;
            lcid = mFontLanguages.latinIndex;
        }
        else if (fontIndex == 2)
        {
            font = fonts.eastAsianFont;
            lcid = mFontLanguages.eastAsianIndex;
        }
        else if (fontIndex == 3)
        {
            font = fonts.complexFont;
            lcid = mFontLanguages.complexIndex;
        }
        else
        {
            // 1024 has a low byte of 0, so getScriptName returns null; with font also null the
            // method returns null for unknown indices.
            lcid = 1024;
            font = null;
        }

        // For example, lcid 1028 has low byte 4 and is listed as traditional, so it gives "Hant"
        // and the font entry under that key is tried first.
        String script = getScriptName(lcid);
        if (StringUtil.isNotEmpty(script))
        {
            FontEntry scriptFont = ObjectUtil.tryGetValue(fonts.getFontEntries(), script);
            if (scriptFont != null && StringUtil.isNotEmpty(scriptFont.getName()))
                return scriptFont.getName();
        }

        // Reached when there is no script for the language, or when the script entry is absent or
        // has an empty name.
        if (font != null)
            return font.getName();

        return null;
    }

    @Override
    @ReservedForInternalUse @Deprecated public AbstractColor getThemeColor(int index)
    {
        return ensureColors().getColorEntry(index).copy();
    }

    @Override
    @ReservedForInternalUse @Deprecated public FormatSource getBackgroundFillStyle(int index)
    {
        return ensureFillStyles().getBackgroundFillStyle(index).duplicate();
    }

    @Override
    @ReservedForInternalUse @Deprecated public FormatSource getFillStyle(int index)
    {
        return ensureFillStyles().getFillStyle(index).duplicate();
    }

    @Override
    @ReservedForInternalUse @Deprecated public BorderStyle getLineStyle(int index)
    {
        return ensureFillStyles().getLineStyle(index).copy();
    }

    @Override
    @ReservedForInternalUse @Deprecated public StyleBundle getEffectStyle(int index)
    {
        return ensureFillStyles().getEffectStyle(index).copy();
    }

    @Override
    @Deprecated ///<summary>Notifies that a theme property has been changed.</summary>
    @ReservedForInternalUse public void onChange()
    {
        // Does nothing until a document has been attached through setDocument.
        notifyChanged();
    }

    /// <summary>
    /// Sets Theme's major fonts to specified major fonts.
    /// </summary>
    final void setMajorFonts(ThemeFonts fonts)
    {
        mMajorFonts = fonts;
    }

    final void setMinorFonts(ThemeFonts fonts)
    {
        mMinorFonts = fonts;
    }

    ///<summary>Creates a deep copy of the Theme.</summary>
    final Theme deepCopy()
    {
        // The clone is shallow, so mName, mSchemeName, mObjectDefaults and mDocument keep the same
        // references as the original; the steps below replace the other members.
        Theme ret = (Theme) memberwiseClone();
        // The part is replaced before any other member, because toXmlOverride later writes the
        // rewritten XML into the copy's part and must not touch the original's.
        ret.setPart(getPart().copy(), getNamespace());
        if (mColors != null)
        {
            ret.mColors = mColors.copy();
            // The copied colors are rebound to the new theme so that their onChange calls go to
            // the copy, not to the original.
            ret.mColors.setTheme(ret);
        }

        if (mFillStyles != null)
            ret.mFillStyles = mFillStyles.deepCopy();

        if (mMajorFonts != null)
            ret.mMajorFonts = mMajorFonts.deepCopy();

        if (mMinorFonts != null)
            ret.mMinorFonts = mMinorFonts.deepCopy();

        if (mExtensionParts != null)
        {
            // A fresh map keeps additions to the copy's extension parts out of the original's map.
            ret.mExtensionParts = new HashMap<>();
            for (Map.Entry<String, PackagePart> pair : mExtensionParts.entrySet())
                ObjectUtil.setEntry(ret.mExtensionParts, pair.getKey(), pair.getValue().copy());
        }

        if (mFontLanguages != null)
            ret.mFontLanguages = mFontLanguages.deepCopy();

        ret.setExtensions(AbstractExtensible.deepCopy(getExtensions()));
        return ret;
    }

    /// <summary>
    /// Compares fonts defined in two themes.
    /// </summary>
    /// <param name="theme1">First theme.</param>
    /// <param name="theme2">Second theme.</param>
    /// <returns>True if fonts of two themes are equal, otherwise false.</returns>
    static boolean fontsEqual(Theme theme1, Theme theme2)
    {
        // Two nulls, or the same instance, count as equal before either side is checked for null.
        if (ObjectUtil.refEquals(theme1, theme2))
            return true;
        if (ObjectUtil.refEquals(null, theme1))
            return false;
        if (ObjectUtil.refEquals(null, theme2))
            return false;
        // Each theme font key is resolved through getFontName, so the comparison is of resolved
        // names, not of the ThemeFonts objects.
        for (int f : PropertyCollection2.themeFontKeys)
        {
            String fnt1 = theme1.getFontName(f);
            String fnt2 = theme2.getFontName(f);
            if (!MessageFormatter.stringsEqual(fnt1, fnt2))
                return false;
        }

        return true;
    }

    static boolean accentsEqual(Theme theme1, Theme theme2)
    {
        if (ObjectUtil.refEquals(theme1, theme2))
            return true;
        if (theme1 == null || theme2 == null)
            return false;
        // Only accent 3 is compared. ensureColors may create an empty color set on either theme as
        // a side effect.
        if (!theme1.ensureColors().getAccent3().equals(theme2.ensureColors().getAccent3()))
            return false;
        return true;
    }

    /// <summary>
    /// Resolves theme-dependent overrides against the given theme.
    /// </summary>
    /// <param name="theme">Theme that resolves overrides.</param>
    /// <param name="overrides">List of property overrides.</param>
    static void sanitizeOverrides(Theme theme, PropertyCollection2 overrides)
    {
        // Only the keys handled below go into this collection, each value being resolved against
        // the theme through PropertyKeys.
        PropertyCollection2 themeOverrides = new PropertyCollection2();
        boolean gotOverrides = false;
        for (int i = 0; i < overrides.getCount(); i++)
        {
            int key = overrides.getKey(i);
            Object val = overrides.getValue(i);

            switch (key)
            {
                case 230:
                case 235:
                case 240:
                case 270:
                    themeOverrides.add(key, PropertyKeys.ofName(PropertyKeys.resolveName(val, theme)));
                    break;

                case 500:
                    gotOverrides = true;
                    break;
            }
        }

        // Key 500 is recorded but not added to themeOverrides; if the input held it, it is removed
        // from overrides afterwards.
        overrides.copyFrom(themeOverrides);
        if (gotOverrides)
            overrides.remove(500);
    }

    /// <summary>
    /// Creates a copy of the theme whose part holds the theme elements wrapped into an a:themeOverride root.
    /// </summary>
    final Theme toXmlOverride()
    {
        try
        {
            Theme overrideTheme = deepCopy();

            // The source stream is rewound because earlier reads may have left its position past
            // the start.
            getPart().getStream().seek(0L);
            XmlReader reader = new XmlReader(getPart().getStream());
            ByteBuffer2 result = new ByteBuffer2();
            XmlWriter xw = new XmlWriter(result, false);
            // The root element carries the namespace of the copy, which equals the source
            // namespace since setPart reused getNamespace.
            xw.startRootElement("a:" + "themeOverride");
            xw.writeAttribute3("xmlns:a", overrideTheme.getNamespace());
            // Seeks the theme element first and then its themeElements child, so the raw copy
            // below starts inside themeElements.
            reader.seekElement("theme");
            reader.seekElement("themeElements");
            // Child content is copied verbatim until the closing themeElements tag, without
            // parsing individual elements.
            while (!reader.isEndOf("themeElements"))
                xw.writeRaw(reader.readRawContent());

            xw.endDocument();
            result.seek(0L);
            // The result buffer is rewound so the copy's part receives the whole document from its
            // start.
            overrideTheme.getPart().writeTo(result);
            return overrideTheme;
        }
        catch (Exception e)
        {
            // Checked exceptions from the stream and XML calls are wrapped, so callers need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    /// <summary>
    /// Sets the PackagePart that contains raw data of the theme and its namespace.
    /// </summary>
    final void setPart(PackagePart part, String namespace)
    {
        mPart = part;
        mNamespace = namespace;
    }

    final PackagePart getPart()
    {
        return mPart;
    }

    final String getNamespace()
    {
        return mNamespace;
    }

    final HashMap<String, PackagePart> getExtensionParts()
    {
        return mExtensionParts;
    }

    final String getName()
    {
        return mName;
    }

    final void setName(String value)
    {
        mName = value;
    }

    final String getSchemeName()
    {
        return mSchemeName;
    }

    final void setSchemeName(String value)
    {
        mSchemeName = value;
    }

    final ThemeFontLanguages getFontLanguages()
    {
        return mFontLanguages;
    }

    final void setFontLanguages(ThemeFontLanguages value)
    {
        mFontLanguages = value;
    }

    final ThemeColors ensureColors()
    {
        // The colors are bound to this theme, so their setters notify through onChange.
        if (mColors == null)
            mColors = new ThemeColors(this);
        return mColors;
    }

    final ThemeFormatScheme ensureFillStyles()
    {
        if (mFillStyles == null)
            mFillStyles = new ThemeFormatScheme();
        return mFillStyles;
    }

    final ObjectDefaults getObjectDefaults()
    {
        return mObjectDefaults;
    }

    final void setObjectDefaults(ObjectDefaults value)
    {
        mObjectDefaults = value;
    }

    @Override
    @ReservedForInternalUse @Deprecated public ExtensionList<ElementProperties> getExtensions()
    {
        return mExtensions;
    }

    @Override
    @ReservedForInternalUse @Deprecated public void setExtensions(ExtensionList<ElementProperties> extensions)
    {
        mExtensions = extensions;
    }

    final boolean isModified()
    {
        // Both font sets and the colors must be non-null here, since each is dereferenced without
        // a check.
        return mMajorFonts.isModified() || mMinorFonts.isModified() || mColors.isModified();
    }

    final void setDocument(Document value)
    {
        mDocument = value;
        // Color edits made before the theme had a document could not notify anyone, so they are
        // reported once the document is attached.
        if (mColors != null && mColors.isModified())
            notifyChanged();
    }

    /// Maps the primary language of a Language Code Identifier (LCID) to an ISO 15924 four letter script code.
    private static String getScriptName(int lcid)
    {
        // Only the low byte (the primary language) is used, so any sublanguage of a language maps
        // to the same script except for the Chinese case.
        switch (lcid & 0xff)
        {
            case 1:
                return "Arab";
            case 4:
                // For lcid 2052 the low byte is 4 but the code is not in the traditional list, so
                // the result is "Hans".
                if (isTraditionalCode(lcid))
                    return "Hant";
                return "Hans";
            case 13:
                return "Hebr";
            case 17:
                return "Jpan";
            case 18:
                return "Hang";
            case 30:
                return "Thai";
            case 42:
                return "Viet";
            case 57:
                return "Deva";
            case 69:
                return "Beng";
            case 70:
                return "Guru";
            case 71:
                return "Gujr";
            case 72:
                return "Orya";
            case 73:
                return "Taml";
            case 74:
                return "Telu";
            case 75:
                return "Knda";
            case 76:
                return "Mlym";
            case 80:
                return "Mong";
            case 81:
                return "Tibt";
            case 83:
                return "Khmr";
            case 84:
                return "Laoo";
            case 89:
                return "Deva";
            case 90:
                return "Syrc";
            case 91:
                return "Sing";
            case 92:
                return "Cher";
            case 93:
                return "Cans";
            case 101:
                return "Thaa";
            case 115:
                return "Ethi";
            case 120:
                return "Yiii";
            default:
                return null;
        }
    }

    /**
     * Check if given LCID represents a traditional Chinese script or not.
     *
     * @return TRUE if given LCID represents a traditional script. Otherwise FALSE.
     */
    private static boolean isTraditionalCode(int lcid)
    {
        // These are the only three LCIDs treated as traditional; any other LCID with low byte 4 is
        // taken as simplified.
        return lcid == 3076 || lcid == 1028 ||
                lcid == 5124;
    }

    /// <summary>
    /// Notifies the owning document that the theme has changed.
    /// </summary>
    private void notifyChanged()
    {
        // Without an attached document the change is dropped silently.
        if (mDocument != null)
            ThemeChangeHandler.onThemeChanged(mDocument);
    }

    /// <summary>
    /// Loads built in theme from the associated resources.
    /// </summary>
    private static Theme loadDefaultTheme() throws Exception
    {
        try
        {
            String builtInThemeDocx = "Aspose.Words.Resources.AllStyles2007.docx";
            // The resource is read from the classpath relative to Document, and the built-in theme
            // is whatever theme that document carries.
            OutputSink stream = FontSources.loadResource(builtInThemeDocx, Document.class);
            try
            {
                Document doc = new Document(stream, null, false);
                return doc.getThemeData();
            }
            finally
            {
                // The stream is closed whether or not loading the document succeeds.
                if (stream != null)
                    stream.close();
            }
        }
        catch (Exception e)
        {
            // Every load failure surfaces as one IllegalStateException with the cause attached.
            throw new IllegalStateException("Cannot load built in theme from an embedded resource.", e);
        }
    }

    private ThemeColors mColors;
    private String mSchemeName;
    private ThemeFormatScheme mFillStyles;
    private ThemeFonts mMajorFonts;
    private ThemeFonts mMinorFonts;
    private String mName;
    /**
     * Starts empty rather than null, so getExtensionParts returns a map until a caller replaces
     * it.
     */
    private HashMap<String, PackagePart> mExtensionParts = new HashMap<>();
    private ObjectDefaults mObjectDefaults;
    private ExtensionList<ElementProperties> mExtensions;
    private ThemeFontLanguages mFontLanguages;
    private PackagePart mPart;
    private Document mDocument;
    private String mNamespace;
    /**
     * Loaded once on demand by getDefaultTheme and shared by all callers.
     */
    private static Theme defaultTheme;

    /**
     * Guards only the lazy load of defaultTheme.
     */
    private static Object lock = new Object();

    protected Object memberwiseClone()
    {
        try
        {
            // Theme implements Cloneable, so clone is expected to succeed; the checked exception
            // is rethrown unchecked to spare callers a throws clause.
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /// <summary>
    /// Built in theme.
    /// </summary>
    static Theme getDefaultTheme() throws Exception
    {
        // The second check inside the lock stops a thread that waited on the lock from loading the
        // theme a second time.
        if (defaultTheme == null)
        {
            synchronized (lock)
            {
                if (defaultTheme == null)
                    defaultTheme = loadDefaultTheme();
            }
        }

        return defaultTheme;
    }
}
