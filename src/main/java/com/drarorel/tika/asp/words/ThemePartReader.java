/*
 * Turns a DrawingML theme XML element into a Theme object: its name, color, font and format
 * schemes, object defaults and extension list. There are three entry points. One opens the
 * document's theme part and assigns the result to the document. One reads a theme at the current
 * reader position and returns it. One resolves the theme relationship of the current part, swaps
 * that part in as the reader, and returns the result. Each entry point calls readThemeBody and
 * then popReader. All the private readers share one cursor, context.getNodeBuilder(), and each
 * loops with moveToNextChild(name) until the end of the element it was called on. The readers then
 * branch on the child's position in elementNames.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.Relationship;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/// <summary>
/// Reads the DrawingML theme part.
/// </summary>
final class ThemePartReader extends ShapeXmlHelper {

	/**
	 * Each parse step works through the node builder of this context, so a child reader leaves the
	 * cursor where its caller resumes.
	 */
	private ThemePartReader(AbstractDocumentReader context) {
		this.context = context;
	}

	/**
	 * Returns without reading when the load options report document mode or when no theme part can
	 * be opened.
	 */
	static void readThemePart(MainDocumentParser parser) throws Exception {
		// The import of themes can be disabled in load-time.
		if (parser.getLoadOptions().hasDocumentMode())
			return;

		// Get the corresponding theme part.
		PartElement part = parser.openReader(parser.getResourceCache().getThemeType());
		if (part == null)
			return;

		// Create new theme document and setup for processing.
		Theme theme = new Theme();
		// The theme is attached to the document before its body is parsed.
		parser.getDocument().assignTheme(theme);
		theme.setStyleOptions(parser.getDocument().getDisplaySettings().styleOptions);
		theme.setContext(part.getOwnerPart(), part.getNamespaceURI());

		// Save any extra elements that are referenced from theme part.
		for (Relationship rel : part.getOwnerPart().getRelationships()) {
			// External relationships are skipped. Each internal target is looked up as a file and
			// stored under its relationship id.
			if (!rel.isExternal()) {
				PartHandle handle = parser.findFile(part.getOwnerPart().resolveTarget(rel));
				theme.getExtraElements().put(rel.getId(), handle);
			}
		}

		// Parse and update theme data.
		ThemePartReader reader = new ThemePartReader(parser);
		reader.readThemeBody(theme);
		// Pairs with the openReader call above.
		parser.popReader();
	}

	/**
	 * The reader must already be positioned on a theme element. No part context or extra elements
	 * are recorded, and the theme is returned rather than assigned to the document.
	 */
	static Theme readDefaultTheme(MainDocumentParser parser) throws Exception {
		// Read the theme from the current reader position.
		Theme theme = new Theme();
		theme.setStyleOptions(parser.getDocument().getDisplaySettings().styleOptions);

		ThemePartReader reader = new ThemePartReader(parser);
		reader.readThemeBody(theme);
		parser.popReader();

		return theme;
	}

	/**
	 * Requires the current node builder to be a PartElement, because its owner part is the source
	 * of the relationship. Returns null when the theme relationship does not resolve to a file.
	 */
	static Theme readThemeFromRelation(AbstractDocumentReader reader) throws Exception {
		String relId = reader.getResourceCache().getThemeType();
		PartHandle themeFile;
		if ((themeFile = reader.resolveFile(((PartElement) reader.getNodeBuilder()).getOwnerPart(), relId)) == null)
			return null;
		// 将当前节点换成 theme节点 然后再读一遍
		PartElement part = new PartElement(themeFile, reader.getLoadOptions().getWarningCallback(), 2,
				reader.getImportSettings());
		reader.swapReader(part);
		Theme pkg;
		(pkg = new Theme()).setStyleOptions(reader.getDocument().getDisplaySettings().styleOptions);
		pkg.setContext(part.getOwnerPart(), part.getNamespaceURI());
		// This repeats the extra-element collection of readThemePart for the swapped-in part.
		for (Relationship rel : part.getOwnerPart().getRelationships())
			if (!rel.isExternal())
				pkg.getExtraElements().put(rel.getId(), reader.findFile(part.getOwnerPart().resolveTarget(rel)));
		ThemePartReader o = null;
		(o = new ThemePartReader(reader)).readThemeBody(pkg);
		// Pairs with the swapReader call above.
		reader.popReader();
		return pkg;
	}

	private AbstractDocumentReader context;

	/**
	 * The theme name is read from the theme element itself before its children are walked.
	 * Children indexed 3 and 4 (custClrLst, extraClrSchemeLst) are skipped whole, and any other
	 * unlisted child is passed to unexpectedAttributeError.
	 */
	private void readThemeBody(Theme theme) throws Exception {
		// Read the theme name.
		theme.setName(context.getNodeBuilder().getAttribute("name", ""));

		// Parse elements until theme end is reached.
		while (context.getNodeBuilder().moveToNextChild("theme")) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			// Parse the extension list.
			case 1:
				theme.setExtensions(DrawingElementReader.read(context));
				break;
			// Parse the object defaults.
			case 2:
				theme.setFormatOptions(readStyleList());
				break;
			case 3:
			case 4:
				context.getNodeBuilder().skipElement();
				break;
			// Parse scheme elements.
			case 0:
				readThemeElements(theme);
				break;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}
	}

	/**
	 * An empty element yields null, so a theme with an empty objectDefaults gets null format
	 * options. Looping on the current local name lets the loop stop at the end of whichever
	 * element called it.
	 */
	private FormatOptions readStyleList() throws Exception {
		if (context.getNodeBuilder().isEmptyElement())
			return null;

		FormatOptions opts = new FormatOptions();
		String localName = context.getNodeBuilder().getLocalName();
		while (context.getNodeBuilder().moveToNextChild(localName)) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 5:
				opts.setShapeDefault(readStyleEntry());
				break;
			case 6:
				opts.setLineDefault(readStyleEntry());
				break;
			case 7:
				opts.setTextDefault(readStyleEntry());
				break;
			case 1:
				// An empty extLst is ignored. A non-empty one is reported through
				// unexpectedTagError, and the loop moves on.
				if (context.getNodeBuilder().isEmptyElement()) {
					continue;
				}
				unexpectedTagError(context.getNodeBuilder());
				continue;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}
		return opts;
	}

	/**
	 * Each recognized child creates a new part object. A repeated spPr, bodyPr, lstStyle or style
	 * therefore replaces the earlier one, and absent children leave their parts unset.
	 */
	private ThemeObjectDefault readStyleEntry() throws Exception {
		ThemeObjectDefault holder = new ThemeObjectDefault();
		String localName = context.getNodeBuilder().getLocalName();
		while (context.getNodeBuilder().moveToNextChild(localName)) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 8:
				// Parse the shape properties (spPr).
				holder.setFormatting(new FormatProperties());
				ShapeXmlReader.readShapeProperties(context, holder.getFormatting());
				break;
			case 9:
				// Parse the body properties (bodyPr).
				holder.setLayout(new VheaTable());
				ColorParser.parseLayout(context, holder.getLayout(), context.getImportSettings());
				break;
			case 10:
				// Parse the list style (lstStyle).
				holder.setGeometry(new BorderSet());
				ColorParser.parseGeometry(context, holder.getGeometry());
				break;
			case 11:
				// Parse the style reference.
				holder.setGlow(StyleParser.readStyle(context.getNodeBuilder(), context.getImportSettings()));
				break;
			case 1:
				if (context.getNodeBuilder().isEmptyElement()) {
					continue;
				}
				unexpectedTagError(context.getNodeBuilder());
				continue;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}

		// Return the constructed style entry group.
		return holder;
	}

	/**
	 * Dispatches the three scheme children of themeElements, and applies the same extLst handling
	 * as readStyleList.
	 */
	private void readThemeElements(Theme theme) throws Exception {
		String localName = context.getNodeBuilder().getLocalName();
		while (context.getNodeBuilder().moveToNextChild(localName)) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			// Parse the color scheme.
			case 13:
				readColorScheme(theme);
				break;
			// Parse the font scheme.
			case 12:
				readFontScheme(theme);
				break;
			// Parse the format scheme.
			case 14:
				readFormatScheme(theme);
				break;
			case 1:
				if (context.getNodeBuilder().isEmptyElement()) {
					continue;
				}
				unexpectedTagError(context.getNodeBuilder());
				continue;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}
	}

	/**
	 * The format scheme name is set before the style lists are read, so a scheme object exists
	 * even when fmtScheme has no children.
	 */
	private void readFormatScheme(Theme theme) throws Exception {
		// Read the format scheme name.
		theme.getOrCreateFormatScheme().setName(context.getNodeBuilder().getAttribute("name", ""));

		// Parse elements until theme format scheme end is reached.
		while (context.getNodeBuilder().moveToNextChild("fmtScheme")) {
			// Parse the style lists.
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 15:
				readBgFillStyles(theme.getOrCreateFormatScheme());
				break;
			case 16:
				readFillStyles(theme.getOrCreateFormatScheme());
				break;
			case 17:
				readLineStyles(theme.getOrCreateFormatScheme());
				break;
			case 18:
				readEffectStyles(theme.getOrCreateFormatScheme());
				break;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}
	}

	/**
	 * Fills are added in document order, and a null result from parseFill is dropped instead of
	 * stored.
	 */
	private void readBgFillStyles(ThemeFormatScheme scheme) throws Exception {
		while (context.getNodeBuilder().moveToNextChild("bgFillStyleLst")) {
			FormatSource fill = FillParser.parseFill(context);
			if (fill != null) {
				scheme.addBackgroundFill(fill);
			}
		}
	}

	private void readFillStyles(ThemeFormatScheme scheme) throws Exception {
		while (context.getNodeBuilder().moveToNextChild("fillStyleLst")) {
			FormatSource fill = FillParser.parseFill(context);
			if (fill != null) {
				scheme.addFill(fill);
			}
		}
	}

	private void readLineStyles(ThemeFormatScheme scheme) throws Exception {
		while (context.getNodeBuilder().moveToNextChild("lnStyleLst")) {
			LineFormat line = LineStyleParser.parseLine(context);
			if (line != null) {
				scheme.addLineStyle(line);
			}
		}
	}

	private void readEffectStyles(ThemeFormatScheme scheme) throws Exception {
		// A ThemeEffectStyle is added for every effectStyle child, even one that has no recognized
		// content.
		while (context.getNodeBuilder().moveToNextChild("effectStyleLst")) {
			ThemeEffectStyle effectStyle = new ThemeEffectStyle();
			readEffectStyle(effectStyle);
			scheme.addEffectStyle(effectStyle);
		}
	}

	/**
	 * effectLst and effectDag both set the effect list, so the later one wins. The last
	 * argument to parseEffectList is true only for effectDag.
	 */
	private void readEffectStyle(ThemeEffectStyle style) throws Exception {
		// The second argument is true in all four parse calls.
		while (context.getNodeBuilder().moveToNextChild("effectStyle")) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 19:
				style.setEffectList(EffectParser.parseEffectList(context, true, false));
				break;
			case 22:
				style.setEffectList(EffectParser.parseEffectList(context, true, true));
				break;
			case 21:
				style.setShape3D(Scene3DReader.parseShape3dWith(context, true, context.getImportSettings()));
				break;
			case 20:
				style.setScene3D(Scene3DReader.parseScene3dWith(context, true, context.getImportSettings()));
				break;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}
	}

	/**
	 * The name of each child is captured before the switch, because readColor moves the cursor
	 * into the child and changes the current local name. All twelve slot cases read the color the
	 * same way, and ColorSlot.parseColorIndex(localName) picks the slot. For example, a dk1 child
	 * (index 29) whose first child holds a color is stored under the slot for "dk1".
	 */
	private void readColorScheme(Theme theme) {
		// Read the color scheme name.
		theme.getOrCreateColors().setName(context.getNodeBuilder().getAttribute("name", ""));

		// Parse elements until theme complex color scheme end is reached.
		while (context.getNodeBuilder().moveToNextChild("clrScheme")) {
			DmlColor f = null;
			String localName = context.getNodeBuilder().getLocalName();
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 1:
				if (context.getNodeBuilder().isEmptyElement()) {
					break;
				}
				unexpectedTagError(context.getNodeBuilder());
				break;
			case 26:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 27:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 23:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 24:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 28:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 29:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 32:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 33:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 34:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 31:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 30:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			case 25:
				f = readColor(context.getNodeBuilder(), context.getImportSettings());
				break;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
			// f stays null for extLst, for unknown children, and for a slot element with no child,
			// so none of these write a color.
			if (f != null)
				theme.getOrCreateColors().setColor(f, ColorSlot.parseColorIndex(localName));
		}
	}

	/**
	 * Only the first child of the slot element is parsed as a color. A slot with no child yields
	 * null.
	 */
	private static DmlColor readColor(XmlReader reader, DocumentCompliance compliance) {
		if (!reader.moveToNextChild(reader.getLocalName())) {
			return null;
		}
		return DmlColorParser.parseColor(reader, compliance);
	}

	/**
	 * The font scheme's name is stored as the theme's source id rather than on the font objects.
	 */
	private void readFontScheme(Theme theme) {
		// Read the font scheme name.
		theme.setSourceId(context.getNodeBuilder().getAttribute("name", ""));
		while (context.getNodeBuilder().moveToNextChild("fontScheme")) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 35:
				theme.setMajorFonts(readThemeFonts());
				break;
			case 36:
				theme.setMinorFonts(readThemeFonts());
				break;
			case 1:
				if (context.getNodeBuilder().isEmptyElement()) {
					break;
				}
				unexpectedTagError(context.getNodeBuilder());
				break;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}
	}

	/**
	 * cs, ea and latin each replace any earlier value of the same kind. Every font child goes to
	 * readSupplementalFonts instead of a field.
	 */
	private ThemeFonts readThemeFonts() {
		ThemeFonts fonts = new ThemeFonts();
		String localName = context.getNodeBuilder().getLocalName();
		while (context.getNodeBuilder().moveToNextChild(localName)) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 37:
				fonts.complexScriptFont = readFontInfo();
				break;
			case 38:
				fonts.eastAsianFont = readFontInfo();
				break;
			case 39:
				fonts.latinFont = readFontInfo();
				break;
			case 40:
				readSupplementalFonts(fonts);
				break;
			case 1:
				if (context.getNodeBuilder().isEmptyElement()) {
					continue;
				}
				unexpectedTagError(context.getNodeBuilder());
				continue;
			default:
				unexpectedAttributeError(context.getNodeBuilder());
				break;
			}
		}
		return fonts;
	}

	/**
	 * Only the attributes of the current element are read. panose is decoded by
	 * SdtLockMode.decodeTenBytes with a length of 10, and charset and pitchFamily are read as
	 * integers.
	 */
	private FontInfo readFontInfo() {
		FontInfo info = new FontInfo();
		while (context.getNodeBuilder().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 41:
				info.setCharset(context.getNodeBuilder().getIntValue());
				break;
			case 43:
				info.setPitch(context.getNodeBuilder().getIntValue());
				break;
			case 42:
				info.setPanose(SdtLockMode.decodeTenBytes(context.getNodeBuilder().getValue(), 10));
				break;
			case 44:
				info.setName(context.getNodeBuilder().getValue());
				break;
			default:
				unexpectedTagOrAttrError(context.getNodeBuilder());
				break;
			}
		}
		return info;
	}

	/**
	 * An entry is stored only when the script attribute is non-empty. The typeface may still be
	 * null if that attribute is missing. The entry is put under its script key.
	 */
	private void readSupplementalFonts(ThemeFonts fonts) {
		String script = null, n = null;
		while (context.getNodeBuilder().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 45:
				script = context.getNodeBuilder().getValue();
				break;
			case 44:
				n = context.getNodeBuilder().getValue();
				break;
			default:
				unexpectedTagOrAttrError(context.getNodeBuilder());
				break;
			}
		}
		if (StringUtil2.isNotEmpty(script)) {
			ThemeScriptFont entry = new ThemeScriptFont(script, n);
			fonts.getScriptFonts().put(entry.getScript(), entry);
		}
	}

	/**
	 * The case numbers in every switch of this class are positions in this list, so entries cannot
	 * be reordered or inserted without renumbering those cases. Some indexes are shared by
	 * attribute and element readers, such as 44 for typeface.
	 */
	private static final KeywordTable elementNames = new KeywordTable("themeElements", "extLst", "objectDefaults",
			"custClrLst", "extraClrSchemeLst", "spDef", "lnDef", "txDef", "spPr", "bodyPr", "lstStyle", "style",
			"fontScheme", "clrScheme", "fmtScheme", "bgFillStyleLst", "fillStyleLst", "lnStyleLst", "effectStyleLst",
			"effectLst", "scene3d", "sp3d", "effectDag", "accent1", "accent2", "accent3", "accent4", "accent5",
			"accent6", "dk1", "dk2", "folHlink", "hlink", "lt1", "lt2", "majorFont", "minorFont", "cs", "ea", "latin",
			"font", "charset", "panose", "pitchFamily", "typeface", "script");
}
