/*
 * Parses a template's text into tag nodes, reading one character at a time from context() and
 * splitting the text inside "<<" … ">>" tags into typed tokens. parse() runs hasNextToken() to
 * skip plain text up to each tag start, then parseTag() reads the first token and dispatches: '['
 * for an expression, '/' for a closing tag, or an identifier looked up in the keyword table. Each
 * tag routine checks its syntax and where the tag sits (chart, image container, checkbox title),
 * then passes what it read to the inherited emit or bind calls. Token, tag-name and marker fields
 * are shared by all routines and cleared after each tag. Syntax errors are
 * StateViolationExceptions, and decorateMessage prefixes them with the tag being parsed.
 */
package tika.words.internal;

import java.util.ArrayList;

final class TagParser extends BaseParser {
	// Token types: 0 other character, 1 '[', 2 ':', 3 '-', 4 '=', 5 '/',
	// 6 tag start, 7 tag end, 8 string literal, 9 identifier.
	private int tokenType;
	/**
	 * For a string literal this holds the unquoted text with its escapes already resolved.
	 */
	private String tokenText;

	/**
	 * Null between tags, so decorateMessage leaves messages raised outside a tag unprefixed.
	 */
	private String tagName;
	/**
	 * Set when a marked "<<" becomes the tag start. readValue reads from it, and the barcode tag
	 * also takes its font and shape from it.
	 */
	private TokenSource startMarker;
	private TokenSource endMarker;

	/**
	 * Set once context().moveNext() fails. After that advanceRaw never moves again.
	 */
	private boolean atEnd;
	private boolean inMarkerText;
	/**
	 * Recorded by parseSetTag inside a chart title. updateState restarts the segment whenever the
	 * current source differs from this value.
	 */
	private Object lastSource;

	/**
	 * The only switches readFlagList accepts after a "doc" tag.
	 */
	private static String[] flagNames = new String[] {
		"build",
		"sourceStyles"
	};

	/**
	 * Every case number in the switches below is a position in this list, so inserting or
	 * reordering entries shifts them all. For example, "caps" is index 8, "foreach" is 12, "[]" is
	 * 106 and "/" is 107.
	 */
	private static final KeywordTable keywords = new KeywordTable(
		"arabic",
		"alphabetic",
		"roman",
		"ordinal",
		"ordinalText",
		"cardinal",
		"hex",
		"arabicDash",
		"caps",
		"firstCap",
		"lower",
		"upper",
		"foreach",
		"if",
		"elseif",
		"else",
		"backColor",
		"bookmark",
		"image",
		"barcode",
		"doc",
		"link",
		"x",
		"y",
		"size",
		"pointColor",
		"seriesColor",
		"removeif",
		"next",
		"var",
		"cellMerge",
		"restartNum",
		"check",
		"fitHeight",
		"fitWidth",
		"fitSize",
		"fitSizeLim",
		"keepRatio",
		"barHeight",
		"scale",
		"ape",
		"ap",
		"aztec",
		"codabar",
		"codablockF",
		"codablockFGS1",
		"code11",
		"code128",
		"code16K",
		"code32",
		"code39E",
		"code39S",
		"code93E",
		"code93S",
		"databarE",
		"databarES",
		"databarL",
		"databarOD",
		"databarS",
		"databarSOD",
		"databarT",
		"databarGS1UPCA",
		"dltf",
		"dm",
		"dpi",
		"dpl",
		"dotCode",
		"dkix",
		"ean13",
		"ean14",
		"ean8",
		"code128GS1",
		"code128GS1UPCA",
		"dmGS1",
		"qrGS1",
		"iatatf",
		"itf",
		"isbn",
		"ismn",
		"issn",
		"ip25",
		"itf14",
		"itf6",
		"macroPdf417",
		"mtf",
		"maxiCode",
		"microPdf417",
		"msi",
		"oneCode",
		"opc",
		"patchCode",
		"pdf417",
		"pharmacode",
		"planet",
		"postnet",
		"pzn",
		"qr",
		"rm4scc",
		"scc14",
		"sp",
		"sscc18",
		"stf",
		"spp",
		"upca",
		"upce",
		"vin",
		"[]",
		"/"
		);

	@Override
	protected final void parse() throws Exception {
		// If the first move fails the template is empty and nothing is parsed.
		if (!advance()) return;

		// Each iteration starts with a tag start token current, because hasNextToken only returns
		// true outside tag text after finding a marked "<<".
		while (hasNextToken()) {
			parseTag();
		}
	}

	private void parseTag() throws Exception {
		// Reads the first token inside the tag, and its type chooses the tag form. After dispatch
		// the tag fields are cleared so the next tag starts fresh.
		ensureToken();

		switch (tokenType) {
			case 1: {
				parseNumberTag();
				break;
			}
			case 5: {
				parseSlashTag();
				break;
			}
			case 9: {
				parseFieldTag();
				break;
			}
			default: {
				throw unexpectedToken();
			}
		}

		tagName = null;
		startMarker = null;
		endMarker = null;
	}

	/**
	 * Expects a bracketed variable, then up to two ':' options, then an optional "-html" and the
	 * tag end. For example ":upper" makes alignmentOf return 1, which is stored through
	 * setDecimals.
	 */
	private void parseNumberTag() throws Exception {
		tagName = "[]";

		Variable variable = readVariable();

		// Rejects a second format or number style and a second alignment, so two options must be
		// one of each kind.
		FormatOptions options = new FormatOptions(this);
		ensureToken();

		// applyFormatOption leaves the next token current, so this second check sees whatever
		// followed the first option.
		if (tokenType == 2) {
			applyFormatOption(options);

			if (tokenType == 2) {
				applyFormatOption(options);
			}
		}

		boolean hasHtml;
		// consumeFlag also requires the tag end. The error therefore quotes tokenText, which by
		// then is ">>".
		if ((hasHtml = consumeFlag("html")) && inChart()) {
			throw new StateViolationException(MessageFormatter.format("Switch '{0}' cannot be used within a chart.", tokenText));
		}

		emit(buildNode(1), variable, options.getFormat(), options.getNumberStyle(), options.getDecimals(), hasHtml);
	}

	/**
	 * Called with ':' current. A string literal becomes the format, and an identifier is tried
	 * first as an alignment and then as a number style. Ends by reading the token after the
	 * option.
	 */
	private void applyFormatOption(FormatOptions options) {
		ensureToken();

		switch (tokenType) {
			case 8: {
				options.setFormat(tokenText);
				break;
			}
			case 9: {
				int alignment;
				// All mapped codes are nonzero, so 0 means the word is not an alignment keyword.
				if ((alignment = alignmentOf(tokenText)) != 0) {
					options.setDecimals(alignment);
				} else {
					int numberStyle;

					if ((numberStyle = numberStyleOf(tokenText)) != 0) {
						options.setNumberStyle(numberStyle);
					} else {
						throw unexpectedToken();
					}
				}
				break;
			}
			default: {
				throw unexpectedToken();
			}
		}

		ensureToken();
	}

	/**
	 * Returns 0 for words that are not number styles. For example "roman" (index 2) maps to 2 and
	 * "arabicDash" (index 7) maps to 61.
	 */
	private static int numberStyleOf(String s) {
		switch (keywords.indexOf(s)) {
			case 0: return 1; // arabic
			case 1: return 4; // alphabetic
			case 2: return 2; // roman
			case 3: return 6; // ordinal
			case 4: return 8; // ordinalText
			case 5: return 7; // cardinal
			case 6: return 9; // hex
			case 7: return 61; // arabicDash
			default: return 0;
		}
	}

	/**
	 * For example "lower" at index 10 maps to 2. Any other word gives 0.
	 */
	private static int alignmentOf(String s) {
		switch (keywords.indexOf(s)) {
			case 8: return 3; // caps
			case 9: return 4; // firstCap
			case 10: return 2; // lower
			case 11: return 1; // upper
			default: return 0;
		}
	}

	private void parseFieldTag() throws Exception {
		// Set before dispatch so that errors raised by the routines below name this tag. The
		// trailing comments name the keyword at each index.
		tagName = tokenText;

		switch (keywords.indexOf(tagName)) {
			case 12: { // foreach
				parseSetTag();
				break;
			}
			case 13: { // if
				parseRepeatTag();
				break;
			}
			case 14: { // elseif
				parseSkipTag();
				break;
			}
			case 15: { // else
				parseEmptyTag();
				break;
			}
			case 16: { // backColor
				parseWithTag();
				break;
			}
			case 17: { // bookmark
				parseLayoutTag();
				break;
			}
			case 18: { // image
				parseImageTag();
				break;
			}
			case 19: { // barcode
				parseBarcodeTag();
				break;
			}
			case 20: { // doc
				parseSourceTag();
				break;
			}
			case 21: { // link
				parseLinkTag();
				break;
			}
			case 22: { // x
				parseNameTag();
				break;
			}
			case 23: { // y
				parseSeriesTag();
				break;
			}
			case 24: { // size
				parseColorTag();
				break;
			}
			case 25: { // pointColor
				parseSizeTag();
				break;
			}
			case 26: { // seriesColor
				parsePointTag();
				break;
			}
			case 27: { // removeif
				parseXYTag();
				break;
			}
			case 28: { // next
				parseClosingSimple();
				break;
			}
			case 29: { // var
				parseVarTag();
				break;
			}
			case 30: { // cellMerge
				parseHorizontalTag();
				break;
			}
			case 31: { // restartNum
				parseEndTag();
				break;
			}
			case 32: { // check
				parseCheckboxTag();
				break;
			}
			default: {
				throw unexpectedToken();
			}
		}
	}

	/**
	 * Expects '[', a block and the tag end. Inside a chart title it records the current source, so
	 * updateState stops restarting the segment while reading stays in that source.
	 */
	private void parseSetTag() throws Exception {
		expectToken(1);
		Block block = readBlock();
		expectToken(7);

		if (context().inChartTitle()) {
			emit(buildNode(3), block, context().chartFormatA(), context().chartFormatB());
			lastSource = context().currentSource();
		} else {
			emit(readValue(1, false), block);
		}
	}

	/**
	 * The kind-1 value is checked by validateValue before it is emitted with the variable.
	 */
	private void parseRepeatTag() throws Exception {
		Variable variable = parseTagValue();
		Object source = readValue(1, false);

		validateValue(source);
		emit(source, variable);
	}

	private void parseSkipTag() throws Exception {
		// Same path as the argumentless form below, but with a bracketed variable.
		parseBlock(parseTagValue());
	}

	private void parseEmptyTag() throws Exception {
		expectToken(7);
		parseBlock(null);
	}

	/**
	 * readValue with pair=true always returns a Pair, which this cast needs. The first half is
	 * bound non-greedily and the second half is emitted.
	 */
	private void parseBlock(Variable variable) throws Exception {
		Pair value = (Pair) readValue(1, true);

		bindFirst(value.getFirst(), false);
		emit(value.getSecond(), variable);
	}

	private void parseWithTag() throws Exception {
		// Chart placement is rejected before any token of the tag is read.
		requireNotChart();
		Variable variable = parseTagValue();

		bindWith(readValue(1, false), variable);
	}

	private void parseLayoutTag() throws Exception {
		requireNotChart();
		Variable variable = parseTagValue();

		bindLayout(readValue(1, false), variable);
	}

	/**
	 * Expects a bracketed variable, an optional "-mode", then the tag end. A fit of 0 means no
	 * mode, and for example "-keepRatio" gives 5.
	 */
	private void parseImageTag() throws Exception {
		requireImageContainer();

		expectToken(1);
		Variable variable = readVariable();

		int fit = 0;

		ensureToken();

		if (tokenType == 3) {
			expectToken(9);

			// fitModeOf returns 0 for any identifier that is not a fit keyword, so an unknown mode
			// fails here.
			if ((fit = fitModeOf(tokenText)) == 0) {
				throw unexpectedToken();
			}

			ensureToken();
		}

		// The token is already current from ensureToken, so this only checks its type.
		expectType(7);
		emit(buildNode(2), variable, fit);
	}

	private void requireImageContainer() {
		if (!context().inImageContainer()) {
			throw new StateViolationException(MessageFormatter.format("Tag '{0}' must be located within an image container.", tagName));
		}
	}

	/**
	 * For example "fitWidth" at index 34 maps to 2. Anything else gives 0.
	 */
	private static int fitModeOf(String s) {
		switch (keywords.indexOf(s)) {
			case 33: { // fitHeight
				return 1;
			}
			case 34: { // fitWidth
				return 2;
			}
			case 35: { // fitSize
				return 3;
			}
			case 36: { // fitSizeLim
				return 4;
			}
			case 37: { // keepRatio
				return 5;
			}
			default: {
				return 0;
			}
		}
	}

	/**
	 * Fails unless currentNode() is set and the tag sits in an image container. After the
	 * bracketed variable, any number of options may follow until the tag end.
	 */
	private void parseBarcodeTag() throws Exception {
		if (currentNode() == null) throw unexpectedToken();

		requireImageContainer();

		expectToken(1);
		Variable variable = readVariable();

		BarcodeOptions options = new BarcodeOptions(this);
		ensureToken();

		// Each applyBarcodeOption call leaves the last token of its option current, so ensureToken
		// moves past it.
		while (tokenType != 7) {
			applyBarcodeOption(options);
			ensureToken();
		}

		// 0 is BarcodeOptions' unset value, so at least one "-type" option is required.
		if (options.getBarcodeType() == 0) {
			throw new StateViolationException("Barcode type is not specified.");
		}

		FontStyle font = startMarker.nextToken();
		ShapeFormat shape = startMarker.peekToken();

		// If barHeight or scale were never given they arrive here as NaN.
		WordArtData data = new WordArtData(
			options.getBarcodeType(),
			shape.getOpacity(),
			shape.getStrokeWidth(),
			options.getBarHeight(),
			options.getScale(),
			font.getFontColor(),
			shape.getFillColor(),
			font.getFontName(),
			font.getFontSize(),
			font.isBold(),
			font.getFontColor(),
			font.getAlignment(),
			options.isNoText()
		);

		emit(buildNode(2), variable, data);
	}

	/**
	 * A '-' is followed by a barcode type or "noText". An identifier starts a name="value"
	 * attribute. For example "-qr" (index 96) sets type 38, and scale="2" sets 2.0f.
	 */
	private void applyBarcodeOption(BarcodeOptions options) {
		switch (tokenType) {
			case 3: {
				expectToken(9);
				int barcodeType;

				if ((barcodeType = barcodeTypeOf(tokenText)) != 0) {
					options.setBarcodeType(barcodeType);
				} else {
					// Anything after '-' that is not a barcode type must match "noText".
					expectKeyword("noText");
					options.setNoText(true);
				}

				break;
			}
			case 9: {
				switch (keywords.indexOf(tokenText)) {
					case 38: { // barHeight
						options.setBarHeight(parseRealAttribute());
						break;
					}
					case 39: { // scale
						options.setScale(parseRealAttribute());
						break;
					}
					default: {
						throw unexpectedToken();
					}
				}

				break;
			}
			default: {
				throw unexpectedToken();
			}
		}
	}

	/**
	 * Returns 0 for any word that is not a barcode keyword.
	 */
	private static int barcodeTypeOf(String s) {
		switch (keywords.indexOf(s)) {
			case 40: return 60; // ape
			case 41: return 46; // ap
			case 42: return 39; // aztec
			case 43: return 1; // codabar
			case 44: return 2; // codablockF
			case 45: return 3; // codablockFGS1
			case 46: return 4; // code11
			case 47: return 9; // code128
			case 48: return 35; // code16K
			case 49: return 63; // code32
			case 50: return 6; // code39E
			case 51: return 5; // code39S
			case 52: return 8; // code93E
			case 53: return 7; // code93S
			case 54: return 54; // databarE
			case 55: return 55; // databarES
			case 56: return 53; // databarL
			case 57: return 51; // databarOD
			case 58: return 56; // databarS
			case 59: return 57; // databarSOD
			case 60: return 52; // databarT
			case 61: return 58; // databarGS1UPCA
			case 62: return 64; // dltf
			case 63: return 37; // dm
			case 64: return 31; // dpi
			case 65: return 32; // dpl
			case 66: return 66; // dotCode
			case 67: return 65; // dkix
			case 68: return 13; // ean13
			case 69: return 14; // ean14
			case 70: return 12; // ean8
			case 71: return 10; // code128GS1
			case 72: return 11; // code128GS1UPCA
			case 73: return 42; // dmGS1
			case 74: return 44; // qrGS1
			case 75: return 26; // iatatf
			case 76: return 23; // itf
			case 77: return 19; // isbn
			case 78: return 21; // ismn
			case 79: return 20; // issn
			case 80: return 25; // ip25
			case 81: return 27; // itf14
			case 82: return 28; // itf6
			case 83: return 41; // macroPdf417
			case 84: return 24; // mtf
			case 85: return 45; // maxiCode
			case 86: return 43; // microPdf417
			case 87: return 29; // msi
			case 88: return 49; // oneCode
			case 89: return 33; // opc
			case 90: return 62; // patchCode
			case 91: return 40; // pdf417
			case 92: return 36; // pharmacode
			case 93: return 48; // planet
			case 94: return 47; // postnet
			case 95: return 34; // pzn
			case 96: return 38; // qr
			case 97: return 50; // rm4scc
			case 98: return 15; // scc14
			case 99: return 59; // sp
			case 100: return 16; // sscc18
			case 101: return 22; // stf
			case 102: return 61; // spp
			case 103: return 17; // upca
			case 104: return 18; // upce
			case 105: return 30; // vin
			default: return 0;
		}
	}

	/**
	 * Called with the attribute name current, which is saved before the next tokens replace it.
	 * NaN or values at or below zero are rejected: "0" fails, while "1.5" gives 1.5f.
	 */
	private float parseRealAttribute() {
		String attr = tokenText;

		expectToken(4);
		expectToken(8);

		double value;

		if (Double.isNaN(value = NumberParser.parseReal(tokenText)) || value <= 0.0) {
			throw new StateViolationException(MessageFormatter.format("String '{0}' does not represent a valid positive real number and can not be used for attribute '{1}'.", tokenText, attr));
		}

		return (float) value;
	}

	private void parseSourceTag() throws Exception {
		// The resolver is reset before the placement checks, so the reset happens even when the
		// tag is then rejected.
		resolver().reset();

		if (context().inImageContainer()) {
			throw new StateViolationException(MessageFormatter.format("Tag '{0}' is not supported within an image container.", tagName));
		}

		requireNotChart();

		expectToken(1);
		Variable variable1 = readVariable();

		ensureToken();

		// Consumes any "-build" and "-sourceStyles" in any order, each at most once, through the
		// tag end.
		ArrayList<String> flags = readFlagList(flagNames);
		boolean build = flags.contains("build");
		boolean sourceStyles = flags.contains("sourceStyles");

		emit(buildNode(1), variable1, build, sourceStyles);
	}

	/**
	 * Takes one or two bracketed variables, with the second left null when absent. The second '['
	 * is already current, so readVariable is called directly.
	 */
	private void parseLinkTag() throws Exception {
		requireNotChart();

		expectToken(1);
		Variable variable1 = readVariable();

		ensureToken();

		Variable variable2 = null;

		if (tokenType == 1) {
			variable2 = readVariable();
			ensureToken();
		}

		expectType(7);
		emit(buildNode(1), variable1, variable2);
	}

	/**
	 * Allowed in a chart title or a series. In a series it binds by series index, otherwise it
	 * binds as a name. The kind-0 value is read and discarded, but the read still resets the
	 * markers.
	 */
	private void parseNameTag() throws Exception {
		requireChartContext(true);
		Variable variable = parseTagValue();

		if (context().inChartSeries()) {
			bindIndex(context().chartSeriesIndex(), variable);
		} else {
			bindName(variable);
		}

		readValue(0, false);
	}

	/**
	 * Binds the variable and a range built from the series offset and count to the current series
	 * index.
	 */
	private void parseSeriesTag() throws Exception {
		requireChartContext(false);
		Variable variable = parseTagValue();

		int seriesIndex = context().chartSeriesIndex();

		bindValue(seriesIndex, variable);
		bindRange(seriesIndex, context().seriesOffset(), context().seriesCount());

		readValue(0, false);
	}

	/**
	 * Like the three routines below, this binds its variable to the current series index and then
	 * reads and discards a kind-0 value.
	 */
	private void parseColorTag() throws Exception {
		requireChartContext(false);
		Variable variable = parseTagValue();

		bindColor(context().chartSeriesIndex(), variable);
		readValue(0, false);
	}

	private void parsePointTag() throws Exception {
		requireChartContext(false);
		Variable variable = parseTagValue();

		bindPoint(context().chartSeriesIndex(), variable);
		readValue(0, false);
	}

	private void parseSizeTag() throws Exception {
		requireChartContext(false);
		Variable variable = parseTagValue();

		bindSize(context().chartSeriesIndex(), variable);
		readValue(0, false);
	}

	private void parseXYTag() throws Exception {
		requireChartContext(false);
		Variable variable = parseTagValue();

		bindXY(context().chartSeriesIndex(), variable);
		readValue(0, false);
	}

	/**
	 * With name=false only a series passes the first check, and a chart title also passes when
	 * name=true. The second check then requires inChartContext().
	 */
	private void requireChartContext(boolean name) {
		if ((!name || !context().inChartTitle()) && !context().inChartSeries()) {
			throw new StateViolationException(MessageFormatter.format("Tag '{0}' must be located within a {1}chart series name.", tagName, name ? "chart title or " : ""));
		} else if (!inChartContext()) {
			throw new StateViolationException(MessageFormatter.format("Tag '{0}' must be located within a chart marked with tag '{1}' in its title.", tagName, "foreach"));
		}
	}

	/**
	 * Covers the chart title, the series and the chart body.
	 */
	private void requireNotChart() {
		if (inChart()) {
			throw new StateViolationException(MessageFormatter.format("Tag '{0}' cannot be used within a chart.", tagName));
		}
	}

	/**
	 * Reads the form "[variable]>>" and leaves the tag end current.
	 */
	private Variable parseTagValue() throws Exception {
		expectToken(1);

		Variable variable = readVariable();

		expectToken(7);
		return variable;
	}

	/**
	 * A tag with no arguments. Its node comes from the value read at the tag end.
	 */
	private void parseClosingSimple() throws Exception {
		expectToken(7);
		emit(buildNode(1));
	}

	private void parseVarTag() throws Exception {
		expectToken(1);

		ValueHolder holder = readValueHolder();
		expectToken(7);

		emit(buildNode(1), holder);
	}

	/**
	 * Takes an optional "-horz", then the tag end.
	 */
	private void parseHorizontalTag() throws Exception {
		ensureToken();

		boolean isHorz = consumeFlag("horz");
		emit(buildNode(1), isHorz);
	}

	/**
	 * Takes no arguments. The node goes to bindEnd instead of emit.
	 */
	private void parseEndTag() throws Exception {
		expectToken(7);
		bindEnd(buildNode(1));
	}

	/**
	 * Allowed only in a checkbox content control title. Emits an operation-4 node.
	 */
	private void parseCheckboxTag() throws Exception {
		requireCheckboxTitle();
		Variable variable = parseTagValue();

		emit(buildNode(4), variable);
	}

	private void requireCheckboxTitle() {
		if (!context().inCheckboxTitle()) {
			throw new StateViolationException(MessageFormatter.format("Tag '{0}' must be located within a title of a checkbox content control.", tagName));
		}
	}

	private void parseSlashTag() throws Exception {
		// Set to "/" first so that a failure reading the name reports "Closing tag". It is then
		// replaced by the identifier, and only four keywords are accepted.
		tagName = "/";

		expectToken(9);
		tagName = tokenText;

		switch (keywords.indexOf(tagName)) {
			case 12: { // foreach
				parseGreedyTag();
				break;
			}
			case 13: { // if
				parseDualTag();
				break;
			}
			case 16: { // backColor
				parseNextTag();
				break;
			}
			case 17: { // bookmark
				parseEndVarTag();
				break;
			}
			default: {
				throw unexpectedToken();
			}
		}
	}

	/**
	 * endSegment runs before the value is read.
	 */
	private void parseGreedyTag() throws Exception {
		boolean greedy = readGreedyFlag();
		endSegment();

		bindGreedy(readValue(1, false), greedy);
	}

	/**
	 * The same source value is bound to both the first and the second part with the same
	 * greediness.
	 */
	private void parseDualTag() throws Exception {
		boolean greedy = readGreedyFlag();
		Object source = readValue(1, false);

		bindFirst(source, greedy);
		bindSecond(source, greedy);
	}

	private boolean readGreedyFlag() {
		ensureToken();
		return consumeFlag("greedy");
	}

	/**
	 * Expects the token after the tag's arguments to be current. "-greedy>>" returns true, ">>"
	 * returns false, and "-other" or a missing tag end throws.
	 */
	private boolean consumeFlag(String name) {
		boolean flag = false;

		if (tokenType == 3) {
			ensureToken();

			expectKeyword(name);
			flag = true;

			ensureToken();
		}

		expectType(7);

		return flag;
	}

	/**
	 * Loops while '-' is current. An unknown or repeated flag throws, so "-build -build" fails on
	 * the second one. Ends requiring the tag end.
	 */
	private ArrayList<String> readFlagList(String[] flags) {
		ArrayList<String> result = new ArrayList<>(flags.length);

		while (tokenType == 3) {
			ensureToken();
			expectType(9);

			if (!ArrayUtil.contains(flags, tokenText) || result.contains(tokenText)) {
				throw unexpectedToken();
			}

			CollectionUtil.addItem(result, tokenText);
			ensureToken();
		}

		expectType(7);
		return result;
	}

	private void parseNextTag() throws Exception {
		expectToken(7);
		// A closing tag without arguments whose value is applied non-greedily.
		applyIndex(readValue(1, false), false);
	}

	private void parseEndVarTag() throws Exception {
		expectToken(7);
		applyValue(readValue(1, false), false);
	}

	/**
	 * Reads the next token, then checks its type.
	 */
	private void expectToken(int type) {
		ensureToken();
		expectType(type);
	}

	private void ensureToken() {
		// Running out of input inside a tag is always an error.
		if (!hasNextToken()) throw endOfTemplateError();
	}

	/**
	 * Outside tag text, scans forward until a marked "<<", passing over plain text and unmarked
	 * angles. Inside, it skips whitespace and tries each recognizer in order. Characters that
	 * match none become type-0 tokens, which parse routines then reject.
	 */
	private boolean hasNextToken() {
		if (!inMarkerText) {
			// Skip plain text until a tag start is found.
			do {
				if (!atEnd && parseOpenAngle() && tokenType != 0) return true;
			} while (advance());
		}

		while (!atEnd && CharUtils.isWhitespace(context().currentChar())) {
			advance();
		}

		if (atEnd) {
			return false;
		} else if (parseCloseAngle()) {
			return true;
		} else if (matchChar('[', 1)) {
			return true;
		} else if (matchChar(':', 2)) {
			return true;
		} else if (matchChar('-', 3)) {
			return true;
		} else if (matchChar('=', 4)) {
			return true;
		} else if (parseSlash()) {
			return true;
		} else if (parseQuoted()) {
			return true;
		} else if (parseWord()) {
			return true;
		}

		char c = context().currentChar();

		advance();
		setToken(0, Character.toString(c));

		return true;
	}

	/**
	 * Returns true for any '<', with the cursor past what it consumed. "<<" becomes a tag start
	 * (type 6) only when openMarker(), queried at the first '<', is non-null. Only then does
	 * tag-text mode begin.
	 */
	private boolean parseOpenAngle() {
		if (context().currentChar() != '<') return false;

		TokenSource marker = context().openMarker();

		if (advance() && context().currentChar() == '<') {
			if (marker != null) {
				inMarkerText = true;
			}

			advance();
			setToken(marker == null ? 0 : 6, "<<");
			startMarker = marker;
		} else {
			setToken(0, "<");
		}

		return true;
	}

	/**
	 * The counterpart of parseOpenAngle, but closeMarker() is queried at the second '>'. A marked
	 * ">>" ends tag-text mode.
	 */
	private boolean parseCloseAngle() {
		if (context().currentChar() != '>') return false;

		TokenSource marker;

		if (advance() && context().currentChar() == '>') {
			if ((marker = context().closeMarker()) != null) {
				inMarkerText = false;
			}

			advance();
			setToken(marker == null ? 0 : 7, ">>");
			endMarker = marker;
		} else {
			setToken(0, ">");
		}

		return true;
	}

	/**
	 * "//" starts a comment that skips characters until a marked ">>" and returns with that tag
	 * end current. Reaching the end of input first is an error. A single '/' becomes type 5.
	 */
	private boolean parseSlash() {
		if (context().currentChar() != '/') return false;

		if (advance() && context().currentChar() == '/') {
			// A comment runs until the end of the tag.
			while (advance()) {
				if (parseCloseAngle() && tokenType == 7) {
					return true;
				}
			}

			throw endOfTemplateError();
		}

		setToken(5, "/");
		return true;
	}

	private boolean matchChar(char c, int type) {
		if (context().currentChar() != c) return false;

		advance();
		setToken(type, Character.toString(c));

		return true;
	}

	/**
	 * A backslash keeps the following quote without the backslash and keeps both characters
	 * otherwise. For example "a\"b" yields a"b, while "a\nb" yields a, backslash, n, b. An
	 * unterminated literal is an error.
	 */
	private boolean parseQuoted() {
		if (context().currentChar() != '"') return false;

		StringBuilder builder = new StringBuilder();

		while (advance()) {
			switch (context().currentChar()) {
				case '"' : {
					advance();
					setToken(8, builder.toString());

					return true;
				}
				case '\\' : {
					if (advance()) {
						if (context().currentChar() != '"') builder.append('\\');
						builder.append(context().currentChar());
					}

					break;
				}
				default : builder.append(context().currentChar());
			}
		}

		throw endOfTemplateError();
	}

	private boolean parseWord() {
		if (!StringUtil.isNameStart(context().currentChar())) return false;

		StringBuilder builder = new StringBuilder();

		do {
			builder.append(context().currentChar());
		} while (advance() && StringUtil.isNamePart(context().currentChar()));

		// A word cannot end the input, because the tag would still be unclosed.
		if (atEnd) throw endOfTemplateError();
		setToken(9, builder.toString());

		return true;
	}

	private void setToken(int type, String text) {
		tokenType = type;
		tokenText = text;
	}

	private boolean advance() {
		boolean result = advanceRaw();
		// Passes force=true when the move failed, so chart segments are closed at the end of
		// input.
		updateState(!result);

		return result;
	}

	private boolean advanceRaw() {
		if (atEnd) return false;

		if (!context().moveNext()) {
			atEnd = true;
			return false;
		}

		// Checked only inside tag text. Plain text may contain this character.
		if (inMarkerText && context().currentChar() == '\uFFFF') {
			throw new StateViolationException("Non-text data inside a tag is forbidden.");
		}

		return true;
	}

	private void updateState(boolean force) {
		// After a restart lastSource is cleared, so every later advance restarts again while
		// currentSource is non-null, until parseSetTag records a source.
		if (inChartContext() && (force || lastSource != context().currentSource())) {
			endSegment();
			beginSegment();

			lastSource = null;
		}
	}

	private ObjectPair buildNode(int operation) throws Exception {
		return ObjectPair.of(readValue(operation, false));
	}

	/**
	 * Every caller reaches here after a tag end token, so both markers are set. The result is
	 * resolved from the start marker's value, and both values are handed to resetMarkers.
	 */
	private Object readValue(int kind, boolean pair) throws Exception {
		Object source1, source2;
		Object result1;

		source1 = startMarker.readValue();
		source2 = endMarker.readValue();

		result1 = resolver().resolve(kind, source1);

		if (pair) {
			result1 = new Pair(result1, resolver().resolve(kind, source1));
		}

		resetMarkers(source1, source2);
		return result1;
	}

	private void expectKeyword(String keyword) {
		expectType(9);

		if (!MessageFormatter.matches(tokenText, keyword)) {
			throw unexpectedToken();
		}
	}

	private void expectType(int type) {
		if (tokenType != type) {
			throw unexpectedToken();
		}
	}

	/**
	 * Builds the exception without throwing it. Callers throw it, e.g. "Token 'foo' is
	 * unexpected.".
	 */
	private StateViolationException unexpectedToken() {
		return unexpectedTokenError(tokenType, tokenText);
	}

	private static StateViolationException unexpectedTokenError(int type, String text) {
		return new StateViolationException(describeToken(text, type) + " is unexpected.");
	}

	/**
	 * Single-character types quote only the first character, so an unmarked "<<" is reported as
	 * Character '<'. Types 6 and up have their own wording, and any unknown type throws.
	 */
	private static String describeToken(String text, int type) {
		switch (type) {
			case 6: return "Tag start";
			case 7: return "Tag end";
			case 8: return MessageFormatter.format("String literal '{0}'", text);
			case 9: return MessageFormatter.format("Token '{0}'", text);
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				return MessageFormatter.format("Character '{0}'", text.charAt(0));
			}
			default: {
				throw new IllegalStateException();
			}
		}
	}

	private static StateViolationException endOfTemplateError() {
		return new StateViolationException("Unexpected end of template.");
	}

	/**
	 * Format and number style exclude each other, and the alignment stored as decimals may be set
	 * once. So ':"0.0":roman' fails at "roman".
	 */
	final static class FormatOptions {
		FormatOptions(TagParser owner) {
			this.owner = owner;
		}

		private void checkUnset() {
			if (format != null || numberStyle != 0) {
				throw owner.unexpectedToken();
			}
		}

		final String getFormat() {
			return format;
		}

		final void setFormat(String value) {
			checkUnset();
			format = value;
		}

		final int getNumberStyle() {
			return numberStyle;
		}

		final void setNumberStyle(int value) {
			checkUnset();
			numberStyle = value;
		}

		final int getDecimals() {
			return decimals;
		}

		final void setDecimals(int value) {
			if (decimals != 0) {
				throw owner.unexpectedToken();
			}

			decimals = value;
		}

		private TagParser owner;
		private String format;
		private int numberStyle;
		private int decimals;
	}

	/**
	 * Each option may be set once. NaN marks barHeight and scale as unset, and parsed values are
	 * always positive.
	 */
	final static class BarcodeOptions {
		BarcodeOptions(TagParser owner) {
			this.owner = owner;
		}

		final int getBarcodeType() {
			return barcodeType;
		}

		final void setBarcodeType(int value) {
			if (barcodeType != 0) {
				throw owner.unexpectedToken();
			}

			barcodeType = value;
		}

		final float getBarHeight() {
			return barHeight;
		}

		final void setBarHeight(float value) {
			if (!Float.isNaN(barHeight)) {
				// The current token here is the value string, so the message names the attribute
				// itself.
				throw unexpectedTokenError(9, "barHeight");
			}

			barHeight = value;
		}

		final float getScale() {
			return scale;
		}

		final void setScale(float value) {
			if (!Float.isNaN(scale)) {
				throw unexpectedTokenError(9, "scale");
			}

			scale = value;
		}

		final boolean isNoText() {
			return noText;
		}

		/**
		 * Always stores true, whatever value is passed.
		 */
		final void setNoText(boolean value) {
			if (noText) {
				throw owner.unexpectedToken();
			}

			noText = true;
		}

		private TagParser owner;
		private int barcodeType;
		private float barHeight = Float.NaN;
		private float scale = Float.NaN;
		private boolean noText;
	}

	@Override
	protected final String decorateMessage(String text) {
		if (tagName == null) {
			return text;
		}

		return describeTag() + " is not well-formed. " + text;
	}

	private String describeTag() {
		// Expressions and closing tags get fixed names, and any other tag is quoted by name.
		switch (keywords.indexOf(tagName)) {
			case 106: return "Expression tag"; // []
			case 107: return "Closing tag"; // /
			default: return MessageFormatter.format("Tag '{0}'", tagName);
		}
	}

	private boolean inChart() {
		return context().inChartTitle() || context().inChartSeries() || context().inChartBody();
	}
}
