/*
 * Walks a document to find which characters are drawn in which fonts, then builds a font
 * collection whose entries carry embedded font data. The visitor passes list labels and non-empty
 * run text to a RunTextWriter that is given this visitor as its FontApplier. Each text callback
 * resolves the font file, skips system fonts unless they are allowed, and records the characters
 * in a FontSubset keyed by style and name. While the walk is inside a field of type 68 or 36, new
 * subsets are created as full fonts. embedFonts and prepareFonts turn the subsets into FontInfo
 * entries and send warnings through the document's callback when fonts are skipped or too large.
 */
package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.ExtensionList;
import tika.words.internal.FontFactory;
import tika.words.internal.FontSubset;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ParsedFont;

final class FontEmbeddingVisitor extends DocumentVisitor implements FontApplier
{
	private FontEmbeddingVisitor(boolean fullEmbed, boolean includeSystemFonts, boolean includeHiddenFonts)
	{
		// Subsetting is on unless a full embed was asked for; getSubsetFont combines this with the
		// file size.
		this.subsetEnabled = fullEmbed == false;
		this.includeSystemFonts = includeSystemFonts;
		this.includeHiddenFonts = includeHiddenFonts;

	}

	@Override
	public final int visitDocumentStart(Document document)
	{
		// Must run before any paragraph or run is visited, because it creates the writer and
		// captures the font resolver and warning callback that the later callbacks use.
		fontCollector = new RunTextWriter(this, document.getCompatibilityOptions(), 1);
		documentZone = document.getDocumentProperties();
		warningCallback = document.getWarningCallback();

		return 0;
	}

	@Override
	public final int visitParagraphStart(Paragraph p) throws Exception
	{
		// A list label has its own display text and font, so its characters are recorded under
		// that font rather than under the runs' fonts.
		if (p.hasListLabel())
		{
			fontCollector.writeText(p.getListLabel().getDisplayText(), p.getListLabel().getFont());
		}

		return 0;
	}

	@Override
	public final int visitRun(Run run) throws Exception
	{
		if (run.getText().length() != 0)
		{
			fontCollector.writeText(run.getText(), run.getFont());
		}

		return 0;
	}

	@Override
	public final int visitFieldStart(FieldStart start)
	{
		// Only types 68 and 36 are counted, and visitFieldEnd decrements for the same types, so
		// the depth returns to zero after each such field closes.
		if ((start.getFieldType() == 68) || (start.getFieldType() == 36))
		{
			fieldDepth++;
		}

		return 0;
	}

	@Override
	public final int visitFieldEnd(FieldEnd end)
	{
		if ((end.getFieldType() == 68) || (end.getFieldType() == 36))
		{
			fieldDepth--;
		}

		return 0;
	}

	static FontInfoCollection embedFonts(DocumentBase document, boolean fullEmbed, boolean includeSystemFonts,
			boolean includeHiddenFonts) throws Exception
	{
		FontInfoCollection fonts = collectFonts(document, fullEmbed, includeSystemFonts, includeHiddenFonts);
		// Starts from a settings-only copy of the document's font table and then adds the fonts
		// collected by the walk.
		FontInfoCollection newCollection = document.getFontInfos().copySettingsOnly();
		newCollection.addAll(fonts);

		// When fonts are not fully embedded, embedFontData fills in file data for the entries that
		// still lack style-0 data.
		if (!fullEmbed)
		{
			embedFontData(newCollection, document, 0, includeSystemFonts, includeHiddenFonts);
		}

		return newCollection;
	}

	private static FontInfoCollection collectFonts(DocumentBase document, boolean fullEmbed, boolean includeSystemFonts,
			boolean includeHiddenFonts) throws Exception
	{
		// Iterate through the document body to collect all characters used under each custom font.
		FontEmbeddingVisitor visitor = new FontEmbeddingVisitor(fullEmbed, includeSystemFonts, includeHiddenFonts);
		// The walk fills visitor.subsetFonts through the FontApplier callbacks.
		document.accept(visitor);

		FontInfoCollection fonts = new FontInfoCollection();

		for (FontSubset font : visitor.subsetFonts.getValues())
		{
			// One FontInfo is built for each distinct style+name key collected during the walk.
			fonts.addFont(buildFontInfo(document, font, fullEmbed));
		}

		return fonts;
	}

	private static FontInfo buildFontInfo(DocumentBase document, FontSubset font, boolean requireFullFont) throws Exception
	{
		FontInfo existingFont = document.getFontInfos().get(font.getName());
		FontInfo resultFont;
		final FontDataEntry existingData;

		if (existingFont != null)
		{
			// The copy starts with no embedded entries; an existing non-subset embedding found for
			// the subset's max-glyph value is reused when full fonts are not required or the
			// subset is already full.
			resultFont = existingFont.copy();
			resultFont.clearEmbedded();

			if ((!requireFullFont || font.isFullFont())
					&& (existingData = existingFont.findEmbeddedFont(font.getMaxGlyph())) != null && !existingData.isSubset())
			{
				resultFont.addEmbedded(existingData);
				return resultFont;
			}
		}
		else
		{
			resultFont = new FontInfo(font.getName());
		}

		// Otherwise the collected subset itself becomes the embedded stream.
		resultFont.addEmbeddedStream(font);

		return resultFont;
	}

	static FontInfoCollection prepareFonts(DocumentBase document, boolean includeHiddenFonts) throws Exception
	{
		DocumentSettings settings = document.getThemeHolder();
		// With no copy, newFonts is the document's own collection, so addAll or clearEmbedded
		// below change it in place.
		FontInfoCollection newFonts = document.getFontInfos();

		if (settings.embedTrueTypeFonts)
		{
			if (settings.saveSubsetFonts)
			{
				newFonts = document.getFontInfos().copySettingsOnly();
			}

			newFonts.addAll(collectFonts(document, settings.saveSubsetFonts, settings.embedSystemFonts, includeHiddenFonts));
		}
		else
		{
			newFonts.clearEmbedded();

			// Both options depend on TrueType embedding, so a warning is sent when either is still
			// set.
			if (settings.embedSystemFonts || settings.saveSubsetFonts)
			{
				warn(document.getWarningCallback(),
						"Fonts are not embedded, despite either 'EmbedSystemFonts' or 'SaveSubsetFonts' is " + "set to 'true' due "
								+ "to" + " 'EmbedTrueTypeFonts' option is set to 'false'.");
			}
		}

		return newFonts;
	}

	private static void embedFontData(FontInfoCollection fonts, DocumentBase document, int fontStyle,
			boolean includeSystemFonts, boolean includeHiddenFonts) throws Exception
	{
		for (FontInfo font : fonts)
		{
			FontInfo fontInfo = font;
			FontInfo newFontInfo;

			// Fonts that already hold style-0 data are left as they are.
			if (fontInfo.hasFontStyle(0))
			{
				continue;
			}

			if (!includeSystemFonts && CharEscaperUtils.isSystemFont(fontInfo.getName()))
			{
				continue;
			}

			// If the document's table already has style-0 data under this name, that data is
			// merged in instead of loading the file again.
			if ((newFontInfo = document.getFontInfos().get(fontInfo.getName())) != null && newFontInfo.hasFontStyle(0))
			{
				fontInfo.mergeFrom(newFontInfo);
				continue;
			}

			// findFontData returns null for OpenType files unless includeHiddenFonts is true.
			ParsedFont fontData = findFontData(fontInfo.getName(), 0, document.getDocumentProperties(), includeHiddenFonts);

			if (fontData == null)
			{
				continue;
			}

			// The check is repeated on the resolved PostScript name, which can be a system font
			// even when the requested name is not.
			if (!includeSystemFonts && CharEscaperUtils.isSystemFont(fontData.getPostScriptName()))
			{
				continue;
			}

			// Files over 4194304 bytes (4 MB) are skipped with a warning and are not embedded.
			if (fontData.getSource().getSize() > 4194304)
			{
				String message = MessageFormatter.format("Font '{0}' is not embedded due to exceeding the maximum allowed size of {1:N0} bytes.", fontData
						.getPostScriptName(), 4194304);

				warn(document.getWarningCallback(), message);

				continue;
			}

			fontInfo.loadEmbeddedFile(fontData);
		}
	}

	private void addFontRun(Font font, String symbol, int fontKind)
	{
		String fontName = font.getFontName(fontKind);
		// The name and the style index both depend on fontKind, so one Font can feed different
		// subsets.
		ParsedFont fontInfo = findFontData(fontName, font.getFontStyleIndex(fontKind), documentZone, includeHiddenFonts);

		if (fontInfo == null)
		{
			return;
		}

		if (!includeSystemFonts && CharEscaperUtils.isSystemFont(fontInfo.getPostScriptName()))
		{
			return;
		}

		FontSubset fontStream = getSubsetFont(fontInfo, fontName);

		// A full-font subset already covers every glyph, so characters are only mapped into
		// partial subsets.
		if (!fontStream.isFullFont())
		{
			fontStream.mapText(symbol);
		}
	}

	private static ParsedFont findFontData(String name, int style, FontFactory resolver, boolean allowOpenType)
	{
		ParsedFont fontInfo = resolver.createFont(name, style);

		if (fontInfo == null)
		{
			return null;
		}

		if (fontInfo.isOpenType() && !allowOpenType)
		{
			return null;
		}

		return fontInfo;
	}

	private FontSubset getSubsetFont(ParsedFont fontInfo, String fontName)
	{
		// The style and the name are joined, so style 2 with the name "Body" gives the key
		// "2+Body", and each style of a family gets its own subset.
		String key = MessageFormatter.format("{0}+{1}", fontInfo.getStyle(), fontName);
		FontSubset subsetFont;

		if ((subsetFont = subsetFonts.get(key)) == null)
		{
			// Fonts above 4 MB are embedded as subsets even when full fonts are requested.
			boolean requireFullFont = fontInfo.getSource().getSize() <= 4194304 && subsetEnabled;

			// For a 5 MB file with subsetting on, requireFullFont is false and this warning fires;
			// with subsetting off both flags are false and no warning is sent.
			if (!requireFullFont && subsetEnabled)
			{
				reportSubsetWarning(MessageFormatter.format("Font subset embedded for font '{0}' due to exceeding the maximum allowed size of {1:N0} bytes.",
						fontName, 4194304));
			}

			// Inside a counted field, the new subset is created as a full font whatever the flags
			// say.
			subsetFont = createFontSubset(fontInfo, fontName, requireFullFont || isInsideNestedField());
			subsetFonts.add(key, subsetFont);
		}

		// Once a key is reached inside a counted field, a stored subset that is not full is
		// replaced in the table by a full-font one.
		if (isInsideNestedField() && !subsetFont.isFullFont())
		{
			subsetFonts.set(key, createFontSubset(fontInfo, fontName, true));
		}

		return subsetFont;
	}

	private static FontSubset createFontSubset(ParsedFont fontInfo, String fontName, boolean requireFullFonts)
	{
		FontSubset fontSubset = fontInfo.createSimpleRenderer(requireFullFonts);
		fontSubset.setMaxGlyph(fontInfo.getStyle());
		fontSubset.setName(fontName);

		return fontSubset;
	}

	private void reportSubsetWarning(String message)
	{
		warn(warningCallback, message);
	}

	private static void warn(IWarningCallback callback, String message)
	{
		// With no callback, warnings are dropped.
		if (callback == null)
		{
			return;
		}

		callback.warning(new WarningInfo(262144, 0, message));
	}

	// -----------------------------------------------------------------
	// FontApplier routines.

	@Override
	public final void onText(Font font, String fieldCode, int fontKind)
	{
		// Text from the RunTextWriter is recorded under the given font kind.
		addFontRun(font, fieldCode, fontKind);
	}

	/**
	 * Tabs, breaks and direction marks add no characters to any subset.
	 */
	@Override
	public final void onTab(Font font)
	{
	}

	@Override
	public final void onLineBreak(Font font)
	{
	}

	@Override
	public final void onPageBreak(Font font)
	{
	}

	@Override
	public final void onColumnBreak(Font font)
	{
	}

	@Override
	public final void onParagraphBreak(Font font)
	{
	}

	@Override
	public final void onCellBreak(Font font)
	{
	}

	@Override
	public final void onNonBreakingHyphen(Font font)
	{
		// Non-breaking and soft hyphens are recorded as U+2011 and U+00AD under font kind 3.
		addFontRun(font, "\u2011", 3);
	}

	@Override
	public final void onSoftHyphen(Font font)
	{
		addFontRun(font, "\u00ad", 3);
	}

	@Override
	public final void onDirectionMark(Font font, boolean isRightToLeft)
	{

	}

	// -----------------------------------------------------------------
	// Private routines.

	private boolean isInsideNestedField()
	{
		if (fieldDepth > 0)
		{
			return true;
		}

		return false;
	}

	// -----------------------------------------------------------------
	// Private fields.

	private ExtensionList<FontSubset> subsetFonts = new ExtensionList<FontSubset>();
	/**
	 * Created in visitDocumentStart; it is null until then.
	 */
	private RunTextWriter fontCollector;
	private FontResolver documentZone;
	private boolean subsetEnabled;
	private boolean includeSystemFonts;
	private boolean includeHiddenFonts;
	/**
	 * Number of open fields of types 68 and 36; a positive value means the walk is inside one.
	 */
	private int fieldDepth;
	private IWarningCallback warningCallback;
}
