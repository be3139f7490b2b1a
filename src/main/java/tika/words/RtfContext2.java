/*
 * Holds the shared state of one RTF save. The constructor prepares the document's font infos,
 * opens an RtfWriter on the given output, builds the helper writers (each handed this context),
 * creates the shade, author and paragraph-state tables, and registers theme fonts. A font index
 * comes from one of two paths. A theme key maps to 31500 plus its registration position once theme
 * fonts are registered. Any other key is resolved to a name and looked up or added in the
 * document's font infos. applyFontCharset keeps the writer's encoding in step with the current
 * font, switching only when the code page changes.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CharsetMapper;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

class RtfContext2
{
	private ShapeSaver document;
	private RtfWriter writer;
	private RtfWriterVisitor fontTable;
	private RtfFontWriter fontWriter;
	private SectionWriter sectionWriter;
	private CellPropertyWriter cellPropertyWriter;
	private RtfRowWriter rowWriter;
	private FormFieldWriter2 formFieldWriter;
	private ShapeWriter2 shapeWriter;
	private ShadeTable styleTable;
	private ParagraphState listTable;
	private AuthorList overrideTable;

	RtfContext2(ShapeSaver document, RtfWriterVisitor fontTable, RtfWriterBase output)
		throws Exception
	{
		this.document = document;
		// This runs before the writer exists and reads options through getSaveOptions, which casts
		// document.saveOptions to RtfSaveOptions.
		fontInfos = FontEmbeddingVisitor.prepareFonts(
			document.document,
			getSaveOptions().getAllowEmbeddingPostScriptFonts());

		this.fontTable = fontTable;
		writer = new RtfWriter(output, document.saveOptions.getPrettyFormat());
		fontWriter = new RtfFontWriter(this);
		sectionWriter = new SectionWriter(this);
		cellPropertyWriter = new CellPropertyWriter(this);
		rowWriter = new RtfRowWriter(this);
		formFieldWriter = new FormFieldWriter2(this);
		shapeWriter = new ShapeWriter2(this);
		styleTable = new ShadeTable(true);
		overrideTable = new AuthorList(true);
		listTable = new ParagraphState();
		// The tracked code page starts at 1252, the same fallback applyFontCharset uses, so a font
		// without info or one mapping to 1252 causes no charset switch.
		codePage = 1252;

		initThemeFonts();
	}

	/**
	 * Theme keys read their FontInfo from fontInfoMap, which only initThemeFonts fills, and a null
	 * FontInfo falls back to 1252. A key that is neither a theme font nor named leaves the charset
	 * alone.
	 */
	final void applyFontCharset(PropertyKeys key)
	{
		if (key.isThemeFont() || StringUtil.isNotEmpty(key.getName()))
		{
			FontInfo fontInfo;
			if (key.isThemeFont())
				fontInfo = fontInfoMap.get(key.getThemeFontId());
			else
				fontInfo = document.document.getFontInfos().get(key.getName());

			int codePage = fontInfo != null ? CharsetMapper.toCodePage(fontInfo.getCharset(), 1252) : 1252;

			if (codePage != this.codePage)
			{
				writer.setCharset(TextEncoding.getEncoding(codePage));
				this.codePage = codePage;
			}
		}
	}

	private int indexOfFont(String fontName)
	{
		return document.document.getFontInfos().indexOfOrAdd(fontName);
	}

	// Theme fonts are numbered after the regular font table entries, starting at 31500.
	final int getFontIndexByOrdinal(int ordinal)
	{
		// indexOf gives the registration position, so 65537 gives 31500 and 65539 gives 31501. An
		// ordinal never registered gives -1 and so 31499.
		return 31500 + fontIndexes.indexOf(ordinal);
	}

	final int getFontIndex(PropertyKeys key)
	{
		return resolveFontIndex(key, PropertyCollection2.getDefaultFontName());
	}

	final int resolveFontIndex(PropertyKeys key, String projection)
	{
		if (key.isThemeFont())
		{
			// With no theme fonts registered, the theme key becomes a concrete name through
			// resolveName, which gets the theme data and projection. That name is then looked up
			// or added like any named font.
			if (fontIndexes.size() == 0)
				return indexOfFont(PropertyKeys.resolveName(key, document.document.getThemeData(), projection));
			else
				return getFontIndexByOrdinal(key.getThemeFontId());
		}
		else
			return indexOfFont(key.getName());
	}

	/**
	 * This is true only if key 235 is a theme font whose id has 3 in its low 16 bits. Both 65539
	 * and 131075 qualify, since each masked with 0xFFFF gives 3.
	 */
	final boolean hasThemeFonts()
	{
		PropertyCollection2 props = document.document.getStyles().getDefaultRunProperties();
		if (!props.containsKey(235))
			return false;

		PropertyKeys key = (PropertyKeys)props.get(235);
		if (key.isThemeFont() && (key.getThemeFontId() & 0xFFFF) == 3)
			return true;

		return false;
	}

	/**
	 * The call order fixes each ordinal's position in fontIndexes and so its index: 65537 gets
	 * 31500, 65539 gets 31501, 65540 gets 31502 and 65538 gets 31503. The 131073 group then takes
	 * 31504 to 31507 in the same pattern.
	 */
	private void initThemeFonts()
		throws Exception
	{
		if (hasThemeFonts())
		{
			Theme theme = document.document.getTheme();

			addThemeFont(65537, theme, PropertyCollection2.getDefaultFontName());
			addThemeFont(65539, theme, "MS Mincho");
			addThemeFont(65540, theme, PropertyCollection2.getDefaultFontName());
			addThemeFont(65538, theme, PropertyCollection2.getDefaultFontName());

			addThemeFont(131073, theme, PropertyCollection2.getDefaultFontName());
			addThemeFont(131075, theme, "MS Mincho");
			addThemeFont(131076, theme, PropertyCollection2.getDefaultFontName());
			addThemeFont(131074, theme, PropertyCollection2.getDefaultFontName());
		}
	}

	private void addThemeFont(int ordinal, Theme theme, String defaultName)
	{
		CollectionUtil.add(fontIndexes, (Object)Integer.valueOf(ordinal));

		// With a null theme or an empty name, defaultName is stored instead.
		String fontName = theme != null ? theme.getFontName(ordinal) : String.valueOf("");
		if (!StringUtil.isNotEmpty(fontName))
			fontName = defaultName;

		fontInfoMap.set(ordinal, new FontInfo(fontName));
	}

	final int getStyleIndex(ColorValue color)
	{
		return styleTable.addOrFind(color);
	}

	final Document getDocument()
	{
		return document.document;
	}

	final ShadeTable getStyleTable()
	{
		return styleTable;
	}

	final ArrayList<String> getFontNames()
	{
		return fontNames;
	}

	final ParagraphState getListTable()
	{
		return listTable;
	}

	final AuthorList getOverrideTable()
	{
		return overrideTable;
	}

	final ShapeSaver getSource()
	{
		return document;
	}

	final RtfSaveOptions getSaveOptions()
	{
		return (RtfSaveOptions)document.saveOptions;
	}

	final RtfWriter getWriter()
	{
		return writer;
	}

	final RtfWriterVisitor getFontTable()
	{
		return fontTable;
	}

	final RtfFontWriter getFontWriter()
	{
		return fontWriter;
	}

	final SectionWriter getSectionWriter()
	{
		return sectionWriter;
	}

	final CellPropertyWriter getCellPropertyWriter()
	{
		return cellPropertyWriter;
	}

	final RtfRowWriter getRowWriter()
	{
		return rowWriter;
	}

	final FormFieldWriter2 getFormFieldWriter()
	{
		return formFieldWriter;
	}

	final ShapeWriter2 getShapeWriter()
	{
		return shapeWriter;
	}

	final boolean hasTheme()
	{
		return hasTheme;
	}

	final void setHasTheme(boolean variable)
	{
		hasTheme = variable;
	}

	final int getDepth()
	{
		return depth;
	}

	final void setDepth(int value)
	{
		depth = value;
	}

	final int getIndent()
	{
		return indent;
	}

	final void setIndent(int value)
	{
		indent = value;
	}

	final boolean isFlagged()
	{
		return flagged;
	}

	final void setFlagged(boolean variable)
	{
		flagged = variable;
	}

	final boolean isPending()
	{
		return pending;
	}

	final void setPending(boolean variable)
	{
		pending = variable;
	}

	final FontInfoCollection getFontInfos()
	{
		return fontInfos;
	}

	final boolean isEmbedded()
	{
		return embedded;
	}

	final void setEmbedded(boolean variable)
	{
		embedded = variable;
	}

	final FloatArrayMap<FontInfo> getFontInfoMap()
	{
		return fontInfoMap;
	}

	final ArrayList<Integer> getFontIndexes()
	{
		return fontIndexes;
	}

	private ArrayList<String> fontNames = new ArrayList();

	private boolean hasTheme;

	private int depth;

	private int indent;

	private boolean flagged;

	private boolean pending;

	private boolean embedded;

	/**
	 * This is the code page of the writer's current charset, compared in applyFontCharset to skip
	 * redundant setCharset calls.
	 */
	private int codePage;

	private FontInfoCollection fontInfos;

	private FloatArrayMap<FontInfo> fontInfoMap = new FloatArrayMap();

	/**
	 * Theme ordinals are kept in registration order, and an ordinal's position plus 31500 is its
	 * font index.
	 */
	private ArrayList<Integer> fontIndexes = new ArrayList();

}
