/*
 * Holds the mutable state shared by the RTF reading code: the target document, the load options,
 * the font and color tables, the destination stack, author lists, id maps and the section
 * attributes collected so far. Handlers read and change this object as tokens arrive, and most
 * lookups go through the current entry of the destination stack, so that stack must hold a current
 * destination before setProperty, resetSectionProperties, getCodePage or isInTable run. The code
 * page of text is worked out from the current font's character set, with an extra right-to-left
 * path that also weighs the locale. Warnings go to the callback of the load options, if one is
 * set, under the source value 12. applyDefaultFonts fills both this object's default fonts and the
 * document's default run attributes from the locale state.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.CharsetUtil;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IndexedList;

class RtfReaderState implements IndexResolver
{
	RtfReaderState(Document document, LoadOptions options)
	{
		this.document = document;
		// When the given options cannot be used as RtfLoadOptions, a new RtfLoadOptions is built
		// from them, so loadOptions is set when the constructor ends.
		loadOptions = NodeUtils.asType(options, RtfLoadOptions.class);
		if (loadOptions == null) loadOptions = new RtfLoadOptions(options);
		shadingState = new ColorTable(false);
		authorList = new AuthorList(false);
		parserState = new AuthorList(false);
		contentSink = new ContentWriter(this);
		elementStack = new DestinationStack(this);
		propertyStore = new RtfTableStateStack();
		codePageInfo = new LocaleState();
		fontTable = new RtfFontTable(document.getFontInfos(), codePageInfo.getLanguage());
		currentName = "";
		defaultStyles = new RunAttrCollection();
		// All four font slots start with the default name; applyDefaultFonts replaces them later.
		defaultStyles.setAsciiFont(FontRef.ofName(RunAttrCollection.getDefaultName()));
		defaultStyles.setOtherFont(FontRef.ofName(RunAttrCollection.getDefaultName()));
		defaultStyles.setFarEastFont(FontRef.ofName(RunAttrCollection.getDefaultName()));
		defaultStyles.setBidiFont(FontRef.ofName(RunAttrCollection.getDefaultName()));
	}

	/**
	 * Does nothing when there are no options or no callback; otherwise the warning is sent with
	 * the source value 12.
	 */
	final void warn(int warningType, String description)
	{
		if (loadOptions != null && loadOptions.getWarningCallback() != null)
			loadOptions.getWarningCallback().warning(new WarningInfo(warningType, 12, description));
	}

	final void warnUnsupportedElement(String tag)
	{
		warn(65536, MessageFormatter.format("Import of element {0} is not supported in Rtf by Aspose.Words.", tag));
	}

	final void logWarning(String msg, Object... args)
	{
		NodeUtils.sendWarning(getWarningCallback(), 12, msg, args);
	}

	/**
	 * The list is cleared first, so afterwards it holds only the border just created, which is
	 * also stored in the reader under elementName.
	 */
	final void readBorder(AttrCollection reader, int elementName)
	{
		borders.clear();
		Border border = new Border();
		reader.setLocal(elementName, border);
		NodeUtils.addItem(borders, border);
	}

	/**
	 * Pre-increment, so the first call returns 1, the second 2, and so on.
	 */
	final int nextCounter()
	{
		return ++counter;
	}

	final String getFontName(int fontIdx)
	{
		return fontTable.getFontName(fontIdx);
	}

	/**
	 * A nonzero font family from the table gives a theme font reference, and the name is then not
	 * used; zero gives a reference by name.
	 */
	final FontRef getFontByIndex(int fontIdx)
	{
		String fontName = getFontName(fontIdx);
		int fontTheme;
		if ((fontTheme = fontTable.getFontFamily(fontIdx)) != 0) return FontRef.ofThemeFont(fontTheme);
		else return FontRef.ofName(fontName);
	}

	/**
	 * Properties 2260 and 2270 must arrive as Integer and keep only their low 16 bits, so -1
	 * becomes 65535. The value is written both to the pending section format and to the current
	 * destination.
	 */
	final void setProperty(int propId, Object value)
	{
		if (propId == 2260 || propId == 2270) value = ((Integer) value) & 0xFFFF;
		pendingObjects.set(propId, value);

		elementStack.getCurrent().getSectionProps().set(propId, value);
	}

	/**
	 * Drops the section attributes collected so far (RTF \sectd), both the pending ones and those
	 * of the current destination.
	 */
	final void resetSectionProperties()
	{
		pendingObjects = new SectionFormat();
		elementStack.getCurrent().getSectionProps().clear();
	}

	/**
	 * Merges the attributes of fmtObj into the pending section format that fillSectionFormat later
	 * copies out.
	 */
	final void addPending(SectionFormat fmtObj)
	{
		fmtObj.copyAllTo(pendingObjects);
	}

	/**
	 * Copies the section attributes collected so far into the given format.
	 */
	final void fillSectionFormat(SectionFormat target)
	{
		pendingObjects.copyAllTo(target);
	}

	final Document getDocument()
	{
		return document;
	}

	final ColorTable getShadingState()
	{
		return shadingState;
	}

	final AuthorList getAuthorList()
	{
		return authorList;
	}

	final AuthorList getParserState()
	{
		return parserState;
	}

	final RtfFontTable getFontTable()
	{
		return fontTable;
	}

	final IdMap2<String> getStringTable()
	{
		return stringTable;
	}

	final ContentWriter getContentSink()
	{
		return contentSink;
	}

	final boolean isFlagD()
	{
		return flagD;
	}

	final void setFlagD(boolean value)
	{
		flagD = value;
	}

	final String getCurrentName()
	{
		return currentName;
	}

	final void setCurrentName(String currentName)
	{
		this.currentName = currentName;
	}

	final DateValue getCompatMode()
	{
		return compatMode;
	}

	final void setCompatMode(DateValue compatMode)
	{
		this.compatMode = compatMode;
	}

	final DestinationStack getElementStack()
	{
		return elementStack;
	}

	final ArrayList<Border> getBorders()
	{
		return borders;
	}

	final LocaleState getCodePageInfo()
	{
		return codePageInfo;
	}

	final String getPrefix()
	{
		return prefix;
	}

	final void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	final String getSuffix()
	{
		return suffix;
	}

	final void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	final RtfTableStateStack getPropertyStore()
	{
		return propertyStore;
	}

	/**
	 * True only when the current destination's token type is 29, 30 or 31, and false while no
	 * stack exists.
	 */
	final boolean isInTable()
	{
		if (elementStack == null) return false;

		switch (elementStack.getCurrent().getToken().getType())
		{
			case 29:
			case 30:
			case 31:
				return true;
		}

		return false;
	}

	final IWarningCallback getWarningCallback()
	{
		if (loadOptions != null)
			return loadOptions.getWarningCallback();
		return null;
	}


	/**
	 * Returns defaultId for an object that was never registered through registerId.
	 */
	@Override
	public final int lookupId(Object obj, int defaultId)
	{
		int id;
		if (IndexedList.isMissing(id = objectIds.get(obj)))
			return defaultId;

		return id;
	}

	public final void registerId(Object obj, int index)
	{
		objectIds.set(obj, index);
	}


	final void setIndexedString(int id, String value)
	{
		indexedStrings.set(id, value);
	}

	/**
	 * An id with no stored string gives "" rather than null.
	 */
	final String getIndexedString(int id)
	{
		String val;
		return (val = indexedStrings.get(id)) != null ? val : "";
	}

	/**
	 Returns the effective codepage value for the current element. Looks for an override for the font first.
	 */
	final int getCodePage()
	{
		// A group index of -1 means no font applies, so the override code page, or else the
		// locale's code page, is used.
		DestinationState currentState;
		if ((currentState = elementStack.getCurrent()).getGroupIndex() == -1)
			return getEffectiveCodePage();

		int cp = fontTable.getFontCharset(currentState.getGroupIndex());
		// The font's character set becomes a code page, with the locale's code page as the
		// fallback.
		int codePage = CharsetUtil.toCodePage(cp, codePageInfo.getCodePage());

		// For right-to-left text with a font charset of 0, the font at the group depth is tried
		// next, and it is used only if its charset is right-to-left.
		if (currentState.getPending().getBidi())
		{
			int altCp;
			if (cp == 0 && currentState.getGroupDepth() != -1 && CharsetUtil.isRtlCharset(altCp = fontTable.getFontCharset(currentState.getGroupDepth())))
			{
				cp = altCp;
				codePage = CharsetUtil.toCodePage(cp, codePageInfo.getCodePage());
			}

			return resolveCodePage(codePage, cp != 0);
		}

		return codePage;
	}

	/**
	 * The locale comes from the run's property 0x154 when present, otherwise from the locale
	 * state. A nonzero code page from that locale wins unless the run has no such property and the
	 * font gave a charset. Example: no property 0x154, font charset set, locale giving 1255, and
	 * codePage 1252: the first test is skipped, and if the locale is not a character style, 1252
	 * is not right-to-left, so 1255 is returned.
	 */
	private int resolveCodePage(int codePage, boolean hasFontCharset)
	{
		boolean hasLocaleBi;
		int localeId;
		if (hasLocaleBi = elementStack.getCurrent().getRunProperties().containsKey(0x154))
			localeId = elementStack.getCurrent().getRunProperties().getLocaleIdBi();
		else
			localeId = codePageInfo.getLocaleId();

		int bidiCodePage;
		if (!((bidiCodePage = bidiCodePage(localeId)) == 0 || !hasLocaleBi && hasFontCharset))
			return bidiCodePage;

		if (RtfUtils.isCharacterStyle(localeId))
		{
			if (CharsetUtil.isRtlCodePage(codePage))
				return 1252;
		}
		else if (!CharsetUtil.isRtlCodePage(codePage))
			return bidiCodePage != 0 ? bidiCodePage : 1256;

		return codePage;
	}

	/**
	 * A locale of -1 gives 0; a special mark gives 1255; a locale with bit 1 set gives 1256;
	 * anything else gives 0.
	 */
	private static int bidiCodePage(int localeId)
	{
		if (localeId != -1)
		{
			if (RtfUtils.isSpecialMark(localeId))
				return 1255;
			else if (NodeUtils.hasFlag(localeId, 1))
				return 1256;
		}
		return 0;
	}

	final RtfLoadOptions getLoadOptions()
	{
		return loadOptions;
	}

	final int getListLevel()
	{
		return listLevel;
	}

	final void setListLevel(int listLevel)
	{
		this.listLevel = listLevel;
	}

	/**
	 * Rebuilds the defaults: the font at the index given by the locale's language fills the ASCII,
	 * other and bidi slots of defaultStyles. Each slot of the document's default run attributes
	 * then takes the font for its locale id, or a fixed theme font when that id is -1.
	 */
	final void applyDefaultFonts() throws Exception
	{
		defaultStyles.clear();


		FontRef defaultLatinFont = getFontByIndex(codePageInfo.getLanguage());
		defaultStyles.setAsciiFont(defaultLatinFont);
		defaultStyles.setOtherFont(defaultLatinFont);
		// The East Asian slot takes the Latin font only when the font table gives it an East Asian
		// character set.
		if (!defaultLatinFont.isThemeFont() && isEastAsianFont(document.getCustomProperties(), defaultLatinFont.getName()))
			defaultStyles.setFarEastFont(defaultLatinFont);
		defaultStyles.setBidiFont(defaultLatinFont);

		StyleCollection styles = document.getStyles();

		RunAttrCollection fontDefaults = styles.getDefaultRunAttributes();
		if (codePageInfo.feLocaleId != -1)
			fontDefaults.setAsciiFont(getFontByIndex(codePageInfo.feLocaleId));
		else
			fontDefaults.setAsciiFont(FontRef.ofThemeFont(131073));
		if (codePageInfo.complexLocaleId != -1)
			fontDefaults.setOtherFont(getFontByIndex(codePageInfo.complexLocaleId));
		else
			fontDefaults.setOtherFont(FontRef.ofThemeFont(131076));
		if (codePageInfo.biLocaleId != -1)
			fontDefaults.setBidiFont(getFontByIndex(codePageInfo.biLocaleId));
		else
			fontDefaults.setBidiFont(FontRef.ofThemeFont(131074));
		if (codePageInfo.latinLocaleId != -1)
			fontDefaults.setFarEastFont(getFontByIndex(codePageInfo.latinLocaleId));
		else
			fontDefaults.setFarEastFont(FontRef.ofThemeFont(131075));
	}

	/**
	 * Only ever turns FE layout off, and it does so for a font that is missing from the document's
	 * fonts or has no East Asian charset.
	 */
	final void checkFELayout(String fontName) throws Exception
	{
		if (!isEastAsianFont(document.getCustomProperties(), fontName))
			document.getDisplaySettings().compatibilityOptions.setUseFELayout(false);
	}

	/**
	 * True when the document's font table gives the named font an East Asian character set
	 * (Shift-JIS 128, Hangul 129, Johab 130, GB 2312 134, Big5 136).
	 */
	private static boolean isEastAsianFont(FontResolver fonts, String fontName)
	{
		// A font not found in the document counts as not East Asian.
		FontInfo info = fonts.findFontInfo(fontName);
		if (info == null)
			return false;

		switch (info.getCharset())
		{
			case 128:
			case 129:
			case 130:
			case 134:
			case 136:
				return true;
			default:
				return false;
		}
	}

	final void setCodePageOverride(int codePage)
	{
		codePageOverride = codePage;
	}

	final boolean isFlagC()
	{
		return flagC;
	}

	final void setFlagC(boolean value)
	{
		flagC = value;
	}

	/**
	 * Created on first use with the document's next list definition id; later calls return the
	 * same object.
	 */
	final ListDefinition getListFormatter()
	{
		if (listFormatter == null)
		{
			listFormatter = new ListDefinition(document, document.getLists().nextDefinitionId(), 1, 0);
		}
		return listFormatter;
	}

	/**
	 * -1 means no override was set.
	 */
	private int getEffectiveCodePage()
	{
		if (codePageOverride != -1)
			return codePageOverride;
		return codePageInfo.getCodePage();
	}

	private Document document;
	private RtfLoadOptions loadOptions;
	private ColorTable shadingState;
	private AuthorList authorList;
	private AuthorList parserState;
	private ContentWriter contentSink;
	private DestinationStack elementStack;
	private RtfFontTable fontTable;
	private ArrayList<Border> borders = new ArrayList<Border>();
	private RtfTableStateStack propertyStore;
	private String currentName;
	private DateValue compatMode = DateValue.MIN_VALUE;
	RunAttrCollection defaultStyles;

	private String prefix = "";
	private String suffix = "";
	/** Set while an index entry (\xe) group is read: colons in its text stay escaped. */
	boolean inIndexEntry;
	/**
	 * Set while a table of contents entry (\tc) group is read: its text goes into the quoted
	 * argument of a TC field, so quotes are escaped.
	 */
	boolean escapeQuotes;
	private boolean flagC;
	private boolean flagD;
	private int counter;
	/**
	 * List levels start at 1.
	 */
	private int listLevel = 1;
	private int codePageOverride = -1;

	private ListDefinition listFormatter;

	/**
	 * Replaced by resetSectionProperties, merged into by addPending and copied out by
	 * fillSectionFormat.
	 */
	private SectionFormat pendingObjects = new SectionFormat();
	private IndexedList<Object> objectIds = new IndexedList<Object>();
	private IdMap2<String> stringTable = new IdMap2<String>();
	private LocaleState codePageInfo;
	private IdMap2<String> indexedStrings = new IdMap2<String>();
}
