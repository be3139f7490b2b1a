/*
 * Shared state for writing one document as RTF. It holds the token writer, the helper writers
 * built around this context, the tables returned by getFontTable, getStyleTable and getColorTable,
 * and flags for table, row, paragraph, field and font-block nesting that callers set. It maps
 * fonts to indexes: when the default run font is a theme font whose low 16 bits are 3, theme fonts
 * get fixed slots from 0x7b0c, and otherwise names go through the document's font collection.
 * updateCodePage switches the writer's encoding when a font's charset implies another code page.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharsetUtil;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class RtfWriterContext
{
	RtfWriterContext(DocumentShapeState rtfDocument, RtfWriter parentContext, RtfOutputWriter outputWriter) throws Exception
	{
		this.rtfDocument = rtfDocument;
		// getSaveOptions reads rtfDocument, so the assignment above must come first.
		fontInfos = EmbeddedFontCollector.collectDocumentFonts(this.rtfDocument.document, getSaveOptions().getAllowEmbeddingPostScriptFonts());
		this.parentContext = parentContext;
		writer = new RtfTokenWriter(outputWriter, this.rtfDocument.saveOptions.getPrettyFormat());
		// The helpers receive this context before the tables below are assigned, so those fields
		// are still null while the helpers are constructed.
		bookmarkContext = new BookmarkContext(this);
		fieldContext = new FieldContext(this);
		pictureContext = new CellPropertiesWriter(this);
		listContext = new RtfRowWriter(this);
		tableContext = new FormFieldWriter(this);
		sectionContext = new ShapeWriter(this);

		fontTable = new ColorTable(true);
		styleTable = new AuthorList(true);
		colorTable = new AuthorList(false);

		// updateCodePage compares against this starting value. initThemeFonts relies on
		// fontIndexes and fontInfoMap, which the field initializers have already created.
		codePage = 1252;
		initThemeFonts();
	}
	final void updateCodePage(FontRef w)
	{
	FontInfo fi;
	int codePage;
		// Only theme fonts and fonts with no name are checked; named non-theme fonts leave the
		// encoding as it is. A font with no FontInfo falls back to 1252, and the encoding is reset
		// only when the code page actually changes.
		if(w.isThemeFont() || MessageFormatter.isNullOrEmpty(w.getName()))
		{
			fi = w.isThemeFont()
				? fontInfoMap.get(w.getThemeFontId())
				: rtfDocument.document.getFontInfos().get(w.getName());
			codePage = (fi != null) ? CharsetUtil.toCodePage(fi.getCharset(), 1252) : 1252;
			if(codePage != this.codePage)
			{
				writer.setEncoding(Encodings.getEncoding(codePage));
				this.codePage = codePage;
			}
		}
	}
	private int lookupFontIndex(String name)
	{
		return rtfDocument.document.getFontInfos().getOrAddFontIndex(name);
	}
	final int fontIndexOf(int themeId)
	{
		// The slot is the id's position in fontIndexes plus 0x7b0c, so the second registered id,
		// 65539, gets 0x7b0d.
		return 0x7b0c + fontIndexes.indexOf(themeId);
	}
	final int getFontIndex(FontRef w)
	{
		return resolveFontIndex(w, RunAttrCollection.getDefaultName());
	}
	final int resolveFontIndex(FontRef w, String fallback)
	{
		if(!w.isThemeFont())
			return lookupFontIndex(w.getName());
		// With no theme slots registered, a theme font is resolved to a real name, using the
		// fallback, and indexed like any named font.
		if(fontIndexes.size() == 0)
			return lookupFontIndex(FontRef.resolveName(w, rtfDocument.document.getThemeOrNull(), fallback));
		return fontIndexOf(w.getThemeFontId());
	}
	final boolean hasThemeFonts()
	{
	RunAttrCollection pd;
	FontRef w;
		pd = rtfDocument.document.getStyles().getDefaultRunAttributes();
		if(!pd.containsKey(0x00eb))
			return false;
		w = (FontRef)pd.get(0x00eb);
		// The mask keeps the low 16 bits, so 65539 (0x10003) gives 3 and returns true.
		if(w.isThemeFont() && (w.getThemeFontId() & 0xffff) == 3)
			return true;
		return false;
	}
	private void initThemeFonts() throws Exception
	{
	Theme theme;
		if(!hasThemeFonts())
			return;
		theme = rtfDocument.document.getTheme();
		// The call order fixes the slot numbers, so 65537 gets 0x7b0c, 65539 gets 0x7b0d, and so
		// on.
		addThemeFont(65537, theme, RunAttrCollection.getDefaultName());
		addThemeFont(65539, theme, "MS Mincho");
		addThemeFont(65540, theme, RunAttrCollection.getDefaultName());
		addThemeFont(65538, theme, RunAttrCollection.getDefaultName());
		addThemeFont(131073, theme, RunAttrCollection.getDefaultName());
		addThemeFont(131075, theme, "MS Mincho");
		addThemeFont(131076, theme, RunAttrCollection.getDefaultName());
		addThemeFont(131074, theme, RunAttrCollection.getDefaultName());
	}
	private void addThemeFont(int themeId, Theme theme, String fallback)
	{
	String fontName;
		NodeUtils.addItem(fontIndexes, Integer.valueOf(themeId));
		// A missing theme or an empty theme font name falls back to the given name.
		fontName = (theme != null) ? theme.getFontName(themeId) : "";
		if(MessageFormatter.isNullOrEmpty(fontName))
			fontName = fallback;
		fontInfoMap.put(themeId, new FontInfo(fontName));
	}
	final int getColorIndex(Color2 color)
	{
		return fontTable.getOrAddIndex(color);
	}
	final Document getDocument()
	{
		return rtfDocument.document;
	}
	final ColorTable getFontTable()
	{
		return fontTable;
	}
	final ArrayList<String> getFontNames()
	{
		return fontNames;
	}
	final AuthorList getColorTable()
	{
		return colorTable;
	}
	final AuthorList getStyleTable()
	{
		return styleTable;
	}
	final DocumentShapeState getDocumentHolder()
	{
		return rtfDocument;
	}
	final RtfSaveOptions getSaveOptions()
	{
		return (RtfSaveOptions)rtfDocument.saveOptions;
	}
	final RtfTokenWriter getWriter()
	{
		return writer;
	}
	final RtfWriter getParentContext()
	{
		return parentContext;
	}
	final BookmarkContext getBookmarkContext()
	{
		return bookmarkContext;
	}
	final FieldContext getFieldContext()
	{
		return fieldContext;
	}
	final CellPropertiesWriter getPictureContext()
	{
		return pictureContext;
	}
	final RtfRowWriter getListContext()
	{
		return listContext;
	}
	final FormFieldWriter getTableContext()
	{
		return tableContext;
	}
	final ShapeWriter getSectionContext()
	{
		return sectionContext;
	}
	final boolean isInTable()
	{
		return inTable;
	}
	final void setInTable(boolean value)
	{
		inTable = value;
	}
	final int getTableDepth()
	{
		return tableDepth;
	}
	final void setTableDepth(int value)
	{
		tableDepth = value;
	}
	final int getRowDepth()
	{
		return rowDepth;
	}
	final void setRowDepth(int value)
	{
		rowDepth = value;
	}
	final boolean isInParagraph()
	{
		return inParagraph;
	}
	final void setInParagraph(boolean value)
	{
		inParagraph = value;
	}
	final boolean isInField()
	{
		return inField;
	}
	final void setInField(boolean value)
	{
		inField = value;
	}
	/**
	 * True while the run being written carries the same revision save id (run attribute 880) as
	 * the run before it; set for each run just before its text is written.
	 */
	final boolean isSameStyleAsPrevious()
	{
		return sameStyleAsPrevious;
	}
	final void setSameStyleAsPrevious(boolean value)
	{
		sameStyleAsPrevious = value;
	}
	final FontInfoCollection getFontInfos()
	{
		return fontInfos;
	}
	final boolean isInFontBlock()
	{
		return inFontBlock;
	}
	final void setInFontBlock(boolean value)
	{
		inFontBlock = value;
	}
	final IdMap2<FontInfo> getFontInfoMap()
	{
		return fontInfoMap;
	}
	final ArrayList<Integer> getFontIndexes()
	{
		return fontIndexes;
	}
	private ArrayList<String> fontNames = new ArrayList<>();
	private DocumentShapeState rtfDocument;
	private RtfWriter parentContext;
	private RtfTokenWriter writer;
	private BookmarkContext bookmarkContext;
	private FieldContext fieldContext;
	private CellPropertiesWriter pictureContext;
	private RtfRowWriter listContext;
	private FormFieldWriter tableContext;
	private ShapeWriter sectionContext;
	private ColorTable fontTable;
	private AuthorList styleTable;
	private AuthorList colorTable;
	private boolean inTable;
	private int tableDepth;
	private int rowDepth;
	private boolean inParagraph;
	private boolean inField;
	private boolean sameStyleAsPrevious;
	private boolean inFontBlock;
	private int codePage;
	private FontInfoCollection fontInfos;
	/**
	 * Both collections are filled only by addThemeFont. The map is keyed by theme id, and the list
	 * order gives each theme font its slot.
	 */
	private IdMap2<FontInfo> fontInfoMap = new IdMap2<>();
	private ArrayList<Integer> fontIndexes = new ArrayList<>();
}
