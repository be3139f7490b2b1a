/*
 * Holds a document theme's fonts, colors, format scheme and extra parts, and answers the font,
 * color and style lookups made through its ColorContext methods. A font lookup picks the major or
 * minor ThemeFonts and takes a language id from the style options. It maps that id to a script tag
 * and prefers a matching script font over the plain Latin, complex-script or East Asian font.
 * Color and style getters return copies of the stored entries. Color edits flow from ThemeColors
 * through onChange to notifyChanged, which reapplies the theme to the document once setDocument
 * has linked one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the root element of a theme.
 */
public class Theme implements ColorContext, ExtensionsHolder, Cloneable
{
	/**
	 * Returns child element type.
	 */
	public ThemeFonts getMajorFonts()
	{
		return majorFonts;
	}

	/**
	 * Used by getFontName when bits 16 to 23 of the font key equal 1; if it is null, those lookups
	 * return null.
	 */
	private ThemeFonts majorFonts;

	/**
	 * Returns child element type.
	 */
	public ThemeFonts getMinorFonts()
	{
		return minorFonts;
	}

	/**
	 * Used by getFontName for every key whose bits 16 to 23 are not 1.
	 */
	private ThemeFonts minorFonts;

	/**
	 * Returns child element type.
	 */
	public ThemeColors getColors()
	{
		return colors;
	}

	/**
	 * Created on demand by getOrCreateColors with this theme as owner, so color edits call back
	 * into onChange.
	 */
	private ThemeColors colors;

	/**
	 * Double-checked locking: the volatile field is tested without the lock, then again inside it,
	 * so only one thread runs the load. If the loaded document has no theme, the field stays null
	 * and the next call loads again.
	 */
	static Theme getDefaultTheme() throws Exception
	{
		if (defaultTheme == null)
			synchronized (lock)
			{
				if (defaultTheme == null)
					defaultTheme = loadDefaultTheme();
			}

		return defaultTheme;
	}

	/**
	 * Example: key 0x10002 selects majorFonts, and low word 2 takes the complex-script language id
	 * with complexScriptFont as fallback. A non-empty typeface for that id's script tag wins;
	 * otherwise the fallback font's name is returned, or null if there is none.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated()
	public String getFontName(int themeFont)
	{
		ThemeFonts fonts;
		FontInfo defaultFont = null;

		// The high word selects the major (0x10000) or the minor fonts.
		if ((themeFont & 0xff0000) == 0x10000)
			fonts = majorFonts;
		else
			fonts = minorFonts;

		if (fonts == null)
			return null;

		int id;
		switch (themeFont & 0xffff)
		{
			case 1:
			case 4:
				id = styleOptions.themeLang;
				defaultFont = fonts.latinFont;
				break;
			case 2:
				id = styleOptions.themeLangCs;
				defaultFont = fonts.complexScriptFont;
				break;
			case 3:
				id = styleOptions.themeLangFe;
				defaultFont = fonts.eastAsianFont;
				break;
			// An unknown low word uses id 1024, whose low byte 0 maps to no script tag, and it has
			// no fallback font, so the method returns null.
			default:
				id = 1024;
				defaultFont = null;
				break;
		}

		String script;
		ThemeScriptFont fontEntry;
		// The assignments inside the condition let each step run only if the one before it
		// succeeded; a missing tag, a missing entry or an empty typeface all fall through to the
		// default font.
		if (StringUtil2.isNotEmpty((script = getScriptTag(id))) &&
				(fontEntry = NodeUtils.get(fonts.getScriptFonts(), script)) != null &&
				StringUtil2.isNotEmpty(fontEntry.getTypeface()))
			return fontEntry.getTypeface();

		if (defaultFont != null)
			return defaultFont.getName();

		return null;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated()
	public DmlColor getThemeColor(int color)
	{
		// The index goes through ThemeColors.getColorAt, so 12 to 15 read the same slots as 0 to
		// 3. A copy is returned so a caller's changes do not reach the stored slot.
		return getOrCreateColors().getColorAt(color).copy();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated()
	public FormatSource getBackgroundFillStyle(int index)
	{
		// An absent format scheme is created empty on first use by any of these style getters.
		return getOrCreateFormatScheme().getBackgroundFillStyle(index).copy();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated()
	public FormatSource getFillStyle(int index)
	{
		return getOrCreateFormatScheme().getFillStyle(index).copy();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated()
	public LineFormat getLineStyle(int index)
	{
		return getOrCreateFormatScheme().getLineStyle(index).copy();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated()
	public ThemeEffectStyle getEffectStyle(int index)
	{
		return getOrCreateFormatScheme().getEffectStyle(index).deepCopy();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated()
	public void onChange()
	{
		// Reached from ThemeColors after a setter stores a color; it does nothing until a document
		// is attached.
		notifyChanged();
	}

	final void setMajorFonts(ThemeFonts value)
	{
		majorFonts = value;
	}

	final void setMinorFonts(ThemeFonts value)
	{
		minorFonts = value;
	}

	/**
	 * Starts from a shallow clone, then replaces each mutable child with its own copy so that
	 * edits to the copy leave this theme untouched. Name, source id, format options and the
	 * document link stay shared by reference.
	 */
	final Theme copy()
	{
		Theme theme = (Theme)memberwiseClone();
		// The copy needs its own part handle because toXmlString replaces the stream on the copy's
		// context.
		theme.setContext(context.copy(), namespace);

		if (colors != null)
		{
			theme.colors = colors.copy();
			// Reowned so that color edits on the copy notify the copy, not this theme.
			theme.colors.setOwner(theme);
		}

		if (formatScheme != null)
			theme.formatScheme = formatScheme.deepCopy();

		if (majorFonts != null)
			theme.majorFonts = majorFonts.copy();

		if (minorFonts != null)
			theme.minorFonts = minorFonts.copy();

		if (extraElements != null)
		{
			// Rebuilt with copied handles so the two themes do not share the map.
			theme.extraElements = new HashMap<String, PartHandle>();
			for (Map.Entry<String, PartHandle> entry : extraElements.entrySet())
				NodeUtils.putEntry(theme.extraElements, entry.getKey(), entry.getValue().copy());
		}

		if (styleOptions != null)
			theme.styleOptions = styleOptions.copy();

		theme.extensions = BaseNode.cloneExtensions(extensions);

		return theme;
	}

	/**
	 * Compares major and minor font schemes between two themes by font name.
	 */
	static boolean areFontsEqual(Theme lhs, Theme rhs)
	{
		if (NodeUtils.refEquals(lhs, rhs))
			return true;

		if (NodeUtils.refEquals(null, lhs))
			return false;

		if (NodeUtils.refEquals(null, rhs))
			return false;

		// Compares the resolved names for each key, so two themes that store fonts differently but
		// resolve to the same names count as equal.
		for (int fontKey : RunAttrCollection.FONT_NAME_KEYS)
			if (!MessageFormatter.areEqual(lhs.getFontName(fontKey), rhs.getFontName(fontKey)))
				return false;

		return true;
	}

	/**
	 * Returns true if lhs and rhs accent-3 colors equal, otherwise returns false.
	 */
	static boolean isAccent3Equal(Theme lhs, Theme rhs)
	{
		if (NodeUtils.refEquals(lhs, rhs))
			return true;

		if (NodeUtils.isAnyNull(lhs, rhs))
			return false;

		// Compares the resolved AWT colors, so two unset slots both yield the default color and
		// compare equal. getOrCreateColors may create empty color sets on both themes as a side
		// effect.
		if (!lhs.getOrCreateColors().getAccent3().equals(rhs.getOrCreateColors().getAccent3()))
			return false;

		return true;
	}

	/**
	 * Resolves the theme-dependent attribute values against the theme, writes them back
	 * into the attributes and removes attribute 500 if it was present.
	 */
	static void convertLegacyAttributes(Theme theme, RunAttrCollection attrs)
	{
		// Resolved values are gathered in a separate collection and copied back only after the
		// loop, so the indexed walk over attrs sees an unchanged collection.
		RunAttrCollection newAttrs = new RunAttrCollection();
		boolean hasKey500 = false;
		for (int i = 0; i < attrs.getCount(); i++)
		{
			int key = attrs.keyAt(i);
			Object value = attrs.valueAt(i);
			switch (key)
			{
				case 230:
				case 235:
				case 240:
				case 270:
					// Each of these four keys gets its value replaced by a reference to the font
					// name resolved against the theme; other keys keep their values.
					newAttrs.put(key, FontRef.ofName(FontRef.resolveName(value, theme)));
					break;
				case 500:
					hasKey500 = true;
					break;
				default:
					break;
			}
		}
		newAttrs.copyAllTo(attrs);
		// Key 500 is removed only after the loop for the same reason.
		if (hasKey500)
			attrs.remove(500);
	}

	/**
	 * Creates a copy of this theme whose part holds the theme elements written as a theme override.
	 */
	final Theme toXmlString()
	{
		try
		{
			// Works on a copy, so this theme keeps its original part stream. The source stream is
			// rewound first because earlier reads may have moved its position.
			Theme theme = this.copy();

			this.getContext().getStream().seek(0);
			InternalXmlReader reader = new InternalXmlReader(getContext().getStream());

			ByteBuffer2 output = new ByteBuffer2();
			XmlWriter writer = new XmlWriter(output, false);
			// The output root is a:themeOverride, with the theme namespace bound to the a prefix.
			writer.writeStartElement("a:themeOverride");
			writer.writeAttribute("xmlns:a", theme.getNamespace());

			reader.moveToElement("theme");
			reader.moveToElement("themeElements");

			// Copies each child of themeElements as raw XML until its end tag, dropping the theme
			// wrapper and anything outside themeElements.
			while (!reader.isEndElement("themeElements"))
				writer.writeRawString(reader.readRawXml());

			writer.endDocument();

			// Rewound so that readers of the copy's stream start at the beginning of the new XML.
			output.setPosition(0);

			theme.getContext().setStream(output);
			return theme;
		}
		catch (Exception e)
		{
			// Checked reader and writer exceptions are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	final void setContext(PartHandle context, String namespace)
	{
		this.context = context;
		this.namespace = namespace;
	}

	final PartHandle getContext()
	{
		return context;
	}

	private PartHandle context;

	/**
	 * Namespace used for writing out the theme.
	 */
	final String getNamespace()
	{
		return namespace;
	}

	private String namespace;

	/**
	 * Holds additional theme elements.
	 */
	final HashMap<String, PartHandle> getExtraElements()
	{
		return extraElements;
	}

	/**
	 * Starts as an empty map; copy still guards against null.
	 */
	private HashMap<String, PartHandle> extraElements = new HashMap<String, PartHandle>();

	/**
	 * Name of the theme.
	 */
	final String getName()
	{
		return name;
	}

	final void setName(String value)
	{
		name = value;
	}

	private String name;

	/**
	 * Source id of the theme.
	 */
	final String getSourceId()
	{
		return sourceId;
	}

	final void setSourceId(String value)
	{
		sourceId = value;
	}

	private String sourceId;

	/**
	 * Returns child element type.
	 */
	final StyleOptions getStyleOptions()
	{
		return styleOptions;
	}

	final void setStyleOptions(StyleOptions value)
	{
		styleOptions = value;
	}

	/**
	 * Supplies the three language ids that getFontName maps to script tags.
	 */
	private StyleOptions styleOptions;

	/**
	 * Returns child element type.
	 */
	final ThemeColors getOrCreateColors()
	{
		if (colors == null)
			colors = new ThemeColors(this);

		return colors;
	}

	/**
	 * Returns child element type.
	 */
	final ThemeFormatScheme getOrCreateFormatScheme()
	{
		if (formatScheme == null)
			formatScheme = new ThemeFormatScheme();

		return formatScheme;
	}

	private ThemeFormatScheme formatScheme;

	/**
	 * Returns child element type.
	 */
	final FormatOptions getFormatOptions()
	{
		return formatOptions;
	}

	final void setFormatOptions(FormatOptions value)
	{
		formatOptions = value;
	}

	private FormatOptions formatOptions;

	/**
	 * Gets the extensions. Can return null if there are no extensions.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated()
	public EndMarkerMap<DrawingElement> getExtensions()
	{
		return extensions;
	}

	/**
	 * Sets the extensions.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated()
	public void setExtensions(EndMarkerMap<DrawingElement> value)
	{
		extensions = value;
	}

	private EndMarkerMap<DrawingElement> extensions;

	/**
	 * Indicates whether theme is modified.
	 */
	final boolean isModified()
	{
		// Only font and color edits count; the format scheme, style options and name are not
		// consulted.
		if ((majorFonts != null && majorFonts.isModified()) || (minorFonts != null && minorFonts.isModified())
				|| (colors != null && colors.isModified()))
			return true;

		return false;
	}

	/**
	 * Color edits made before a document was attached reached notifyChanged with no document. The
	 * check below applies the theme to the document at once so those edits still take effect.
	 */
	final void setDocument(Document value)
	{
		document = value;

		if (colors != null && colors.isModified())
			notifyChanged();
	}

	private Document document;

	/**
	 * Maps the primary language of a locale id to its script tag.
	 */
	private static String getScriptTag(int lcid)
	{
		// Only the low byte is used, for example 1028 & 0xff = 4. The case for 4 then checks the
		// full id to choose between the two Han tags. Unlisted values return null, which makes
		// getFontName skip the script-font map.
		switch (lcid & 0xff)
		{
			case 1:
				return "Arab";
			case 4:
				if (isTraditionalChineseLcid(lcid))
					return "Hant";
				else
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

	private static boolean isTraditionalChineseLcid(int lcid)
	{
		// These three full ids give Hant; any other id with low byte 4 gives Hans.
		if (lcid == 3076 || lcid == 1028 || lcid == 5124)
			return true;

		return false;
	}

	private void notifyChanged()
	{
		if (document != null)
			TableHelper.applyThemeToDocument(document);
	}

	/**
	 * Initializes built-in theme from an embedded resource.
	 */
	private static Theme loadDefaultTheme() throws Exception
	{
		try
		{
			String resourceName = "AllStyles2007.docx";
			resourceName = "Aspose.Words.Resources." + resourceName;
			InputSource source;

			source = FontUtil
					.loadResource(resourceName, Document.class);
			try
			{
				var doc = new Document(source, /* loadFormat: */ null, /* keepDocumentReference: */ false);
				return doc.getThemeOrNull();
			}
			finally
			{
				// The source is closed in the finally block whether or not the document load
				// succeeds.
				if (source != null) source.close();
			}
		}
		catch(Exception ex)
		{
			// Any failure in loading the resource or the document surfaces as
			// IllegalStateException, with the cause attached.
			throw new IllegalStateException("Cannot load built in theme from an embedded resource.", ex);
		}
	}

	/**
	 * Volatile, so a thread that reads a non-null value outside the lock also sees the fully built
	 * theme.
	 */
	private static volatile Theme defaultTheme;
	private static Object lock = new Object();


	/**
     * Creates a shallow copy of the <c>Theme</c> instance.
     */
    protected Object memberwiseClone()
    {
        // Field-by-field copy from Object.clone. Theme implements Cloneable, so the catch only
        // turns the checked exception into an unchecked one.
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
