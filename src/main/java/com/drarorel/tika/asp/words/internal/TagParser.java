/*
 * Turns the text of a template into tag bindings: it skips plain text, reads each tag that runs
 * from a "<<" to a ">>", checks the tag's syntax and where it sits, and hands its parts to binding
 * calls of the base class. parse() calls hasNextToken() until a tag start turns up, then
 * parseTagToken() reads the tag's first token and dispatches on it. Every handler pulls tokens
 * through requireNextToken(), which leaves the current token in tokenType and tokenText. The
 * delimiter sources captured at "<<" and ">>" are kept in openScope and closeScope until
 * parseBlock() evaluates them. Each advance() also flushes pending chart output, and errors are
 * PreconditionFailure messages that formatError() prefixes with the tag being parsed.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Every helper reads and moves one shared cursor through currentScope(), so the token fields are
 * valid only in the order the helpers are called.
 */
final class TagParser extends TemplateParserBase {
    // Token types: 0 other character, 1 '[', 2 ':', 3 '-', 4 '=', 5 '/', 6 tag start, 7 tag end,
    // 8 string literal, 9 identifier.
    private int tokenType;
    /**
     * Text of the current token: the literal's content without its quotes for type 8, the word for
     * type 9, and the delimiter or single character otherwise.
     */
    private String tokenText;
    /**
     * Name of the tag being parsed, used only to build error text; parseTagToken() clears it after
     * each tag, so errors raised outside a tag carry no prefix.
     */
    private String tagName;
    /**
     * Source captured when the current tag's "<<" was read and evaluated by parseBlock(); it is
     * cleared after each tag, so parseBlock() must run before parseTagToken() returns.
     */
    private ValueSource openScope;
    /**
     * Source captured at the current tag's ">>"; parseBlock() evaluates it together with
     * openScope.
     */
    private ValueSource closeScope;
    private boolean atEnd;
    /**
     * True between an accepted "<<" and an accepted ">>"; while it is false hasNextToken() scans
     * plain text for a tag start instead of producing tokens.
     */
    private boolean inTag;
    /**
     * Node recorded by a foreach tag inside a chart; flushPending() commits the chart once the
     * cursor leaves this node or reaches the end.
     */
    private Object pendingNode;

    /**
     * The switch cases in this class are positions in this list (arabic is 0, foreach 12,
     * fitHeight 33, vin 105, "[]" 106, "/" 107), so inserting or reordering an entry shifts every
     * mapping below.
     */
    private static final KeywordTable KEYWORDS = new KeywordTable("arabic", "alphabetic", "roman", "ordinal",
            "ordinalText", "cardinal", "hex", "arabicDash", "caps", "firstCap", "lower", "upper", "foreach", "if",
            "elseif", "else", "backColor", "bookmark", "image", "barcode", "doc", "link", "x", "y", "size", "pointColor",
            "seriesColor", "removeif", "next", "var", "cellMerge", "restartNum", "check", "fitHeight", "fitWidth",
            "fitSize", "fitSizeLim", "keepRatio", "barHeight", "scale", "ape", "ap", "aztec", "codabar", "codablockF",
            "codablockFGS1", "code11", "code128", "code16K", "code32", "code39E", "code39S", "code93E", "code93S",
            "databarE", "databarES", "databarL", "databarOD", "databarS", "databarSOD", "databarT", "databarGS1UPCA",
            "dltf", "dm", "dpi", "dpl", "dotCode", "dkix", "ean13", "ean14", "ean8", "code128GS1", "code128GS1UPCA",
            "dmGS1", "qrGS1", "iatatf", "itf", "isbn", "ismn", "issn", "ip25", "itf14", "itf6", "macroPdf417", "mtf",
            "maxiCode", "microPdf417", "msi", "oneCode", "opc", "patchCode", "pdf417", "pharmacode", "planet",
            "postnet", "pzn", "qr", "rm4scc", "scc14", "sp", "sscc18", "stf", "spp", "upca", "upce", "vin",
            "[]", "/");
    /**
     * The only flags parseDocTag() accepts, each at most once.
     */
    private static String[] chartFlagNames = { "build", "sourceStyles" };

    @Override
    protected final void parse() throws Exception {
        // The cursor has to be on the first character before scanning; an empty template returns
        // at once and binds nothing.
        if (!advance())
            return;
        while (hasNextToken())
            parseTagToken();
    }

    private void parseTagToken() throws Exception {
        // The token read here comes after the tag start, so "<<[", "<</" and "<<word" pick the
        // expression, closing and keyword forms.
        requireNextToken();
        switch (tokenType) {
        case 1:
            parseExpressionTag();
            break;
        case 5:
            parseSlashTag();
            break;
        case 9:
            parseKeywordTag();
            break;
        default:
            throw unexpectedToken();
        }
        // Reset after every tag so that parseBlock() cannot reuse the previous tag's delimiters
        // and error text loses the tag prefix.
        tagName = null;
        openScope = closeScope = null;
    }

    private void parseExpressionTag() throws Exception {
        // "[]" matches KEYWORDS entry 106, so describeTagName() reports errors here as an
        // expression tag.
        tagName = "[]";
        EvaluableNode src = readSource();
        FormatOptions options = new FormatOptions(this);
        requireNextToken();
        // At most two ":" options are read. FormatOptions refuses a format together with a number
        // style, so <<[x]:"0.00":upper>> passes and <<[x]:"0.00":roman>> fails.
        if (tokenType == 2) {
            parseOption(options);
            if (tokenType == 2)
                parseOption(options);
        }
        boolean html;
        // matchFlag() also consumes the mandatory ">>", so the token after the options is either
        // "-html" or the tag end.
        if ((html = matchFlag("html")) && inChart())
            throw new PreconditionFailure(
                    MessageFormatter.format("Switch '{0}' cannot be used within a chart.", tokenText));
        emitValue(takeScope(1), src, options.getFormat(), options.getNumberStyle(),
                options.getCapitalization(), html);
    }

    /**
     * Reads one option value and then one more token, leaving the cursor on a second ":" or on
     * what follows the options.
     */
    private void parseOption(FormatOptions options) {
        requireNextToken();
        switch (tokenType) {
        case 8:
            options.setFormat(tokenText);
            break;
        case 9:
            int capitalization;
            // Capitalization keywords are tried first; a keyword that is neither a capitalization
            // nor a number style falls through to the default case and is rejected.
            if ((capitalization = capitalizationFromKeyword(tokenText)) != 0) {
                options.setCapitalization(capitalization);
                break;
            }
            int numberStyle;
            if ((numberStyle = numberStyleFromKeyword(tokenText)) != 0) {
                options.setNumberStyle(numberStyle);
                break;
            }
        default:
            throw unexpectedToken();
        }
        requireNextToken();
    }

    /**
     * Maps KEYWORDS positions 0 to 7 to number style codes; any other position returns 0, which
     * parseOption() treats as no match.
     */
    private static int numberStyleFromKeyword(String value) {
        switch (KEYWORDS.indexOf(value)) {
        case 0: // arabic
            return 1;
        case 1: // alphabetic
            return 4;
        case 2: // roman
            return 2;
        case 3: // ordinal
            return 6;
        case 4: // ordinalText
            return 8;
        case 5: // cardinal
            return 7;
        case 6: // hex
            return 9;
        case 7: // arabicDash
            return 61;
        default:
            return 0;
        }
    }

    /**
     * Maps KEYWORDS positions 8 to 11 to capitalization codes, with 0 meaning no match.
     */
    private static int capitalizationFromKeyword(String value) {
        switch (KEYWORDS.indexOf(value)) {
        case 8: // caps
            return 3;
        case 9: // firstCap
            return 4;
        case 10: // lower
            return 2;
        case 11: // upper
            return 1;
        default:
            return 0;
        }
    }

    private void parseKeywordTag() throws Exception {
        tagName = tokenText;
        // Only positions 12 to 32 are tag names; a keyword such as fitWidth or qr is found in the
        // table but falls to the default case and is rejected.
        switch (KEYWORDS.indexOf(tagName)) {
        case 12:
            parseForeachTag();
            break;
        case 13:
            parseIfTag();
            break;
        case 14:
            parseElseIfTag();
            break;
        case 15:
            parseElseTag();
            break;
        case 16:
            parseBackColorTag();
            break;
        case 17:
            parseBookmarkTag();
            break;
        case 18:
            parseImageTag();
            break;
        case 19:
            parseBarcodeTag();
            break;
        case 20:
            parseDocTag();
            break;
        case 21:
            parseLinkTag();
            break;
        case 22:
            parseXValueTag();
            break;
        case 23:
            parseYValueTag();
            break;
        case 24:
            parseSizeTag();
            break;
        case 25:
            parsePointColorTag();
            break;
        case 26:
            parseSeriesColorTag();
            break;
        case 27:
            parseRemoveIfTag();
            break;
        case 28:
            parseNextTag();
            break;
        case 29:
            parseVarTag();
            break;
        case 30:
            parseCellMergeTag();
            break;
        case 31:
            parseRestartNumTag();
            break;
        case 32:
            parseCheckTag();
            break;
        default:
            throw unexpectedToken();
        }
    }

    private void parseForeachTag() throws Exception {
        advanceExpecting(1);
        // The series handle is created after the "[" and before the ">>" is required, so it is
        // taken while the cursor is inside the tag.
        SeriesHandle currentChart = newSeriesHandle();
        advanceExpecting(7);
        // Inside a foreach chart the tag is bound with the scope's row and column, and its source
        // node is kept in pendingNode so that flushPending() commits the chart once the cursor
        // leaves that node.
        if (currentScope().isInForeachChart()) {
            bindSeries(takeScope(3), currentChart, currentScope().getRowIndex(),
                    currentScope().getColumnIndex());
            pendingNode = currentScope().getSource();
        } else
            bindSeries(parseBlock(1, false), currentChart);
    }

    private void parseIfTag() throws Exception {
        // The form is <<if [expr]>>; bindIf() gets the block before bindValue() attaches the
        // condition to it.
        EvaluableNode src = parseMarkerArgument();
        Object clause = parseBlock(1, false);
        bindIf(clause);
        bindValue(clause, src);
    }

    private void parseElseIfTag() throws Exception {
        parseBlockWith(parseMarkerArgument());
    }

    private void parseElseTag() throws Exception {
        advanceExpecting(7);
        parseBlockWith(null);
    }

    /**
     * parseBlock() with pair set returns an ObjectPair: the first block is passed to applyGreedy()
     * with greedy off and the second gets the condition, which is null for an else tag.
     */
    private void parseBlockWith(EvaluableNode src) throws Exception {
        ObjectPair blocks = (ObjectPair) parseBlock(1, true);
        applyGreedy(blocks.getFirst(), false);
        bindValue(blocks.getSecond(), src);
    }

    private void parseBackColorTag() throws Exception {
        requireNotInChart();
        EvaluableNode src = parseMarkerArgument();
        bindBackColor(parseBlock(1, false), src);
    }

    private void parseBookmarkTag() throws Exception {
        requireNotInChart();
        EvaluableNode src = parseMarkerArgument();
        bindBookmark(parseBlock(1, false), src);
    }

    private void parseImageTag() throws Exception {
        requireImageContainer();
        advanceExpecting(1);
        EvaluableNode src = readSource();
        int location = 0;
        requireNextToken();
        // An optional "-keyword" picks the fitting mode; for example <<image [img] -fitWidth>>
        // gives location 2, and an unknown keyword or no keyword after "-" is rejected.
        if (tokenType == 3) {
            advanceExpecting(9);
            // A location of 0 means no "-" option was given, because every accepted keyword maps
            // to a nonzero value.
            if ((location = imagePositionFromKeyword(tokenText)) == 0)
                throw unexpectedToken();
            requireNextToken();
        }
        expectType(7);
        bindImage(takeScope(2), src, location);
    }

    private void requireImageContainer() {
        if (!currentScope().isInImage())
            throw new PreconditionFailure(
                    MessageFormatter.format("Tag '{0}' must be located within an image container.", tagName));
    }

    /**
     * Maps KEYWORDS positions 33 to 37 to image fitting modes from 1 to 5, and any other position
     * to 0.
     */
    private static int imagePositionFromKeyword(String value) {
        switch (KEYWORDS.indexOf(value)) {
        case 33: // fitHeight
            return 1;
        case 34: // fitWidth
            return 2;
        case 35: // fitSize
            return 3;
        case 36: // fitSizeLim
            return 4;
        case 37: // keepRatio
            return 5;
        default:
            return 0;
        }
    }

    private void parseBarcodeTag() throws Exception {
        // currentChart() is the barcode generator the run was given; without one the tag is refused.
        if (currentChart() == null)
            throw unexpectedToken();
        requireImageContainer();
        advanceExpecting(1);
        EvaluableNode src = readSource();
        BarcodeOptions options = new BarcodeOptions(this);
        requireNextToken();
        // Options are read in any order until ">>", for example <<barcode [v] -qr -noText
        // scale="2">>, and each setter of BarcodeOptions refuses a repeat.
        while (tokenType != 7) {
            applyBarcodeOption(options);
            requireNextToken();
        }
        if (options.getBarcodeType() == 0)
            throw new PreconditionFailure("Barcode type is not specified.");
        // The font and fill details for the barcode come from the source captured at the tag's
        // "<<".
        FontSpec spec = openScope.getValueNode();
        FillFormat format = openScope.getValueInfo();
        StyleBlock style = new StyleBlock(options.getBarcodeType(), format.getOffsetX(), format.getOffsetY(),
                options.getBarHeight(), options.getScale(), spec.getColor(), format.getFillColor(),
                spec.getFontName(), spec.getFontSize(), spec.getStyle(), spec.getColor(), spec.getAlignment(),
                options.isNoText());
        bindBarcode(takeScope(2), src, style);
    }

    private void applyBarcodeOption(BarcodeOptions options) {
        switch (tokenType) {
        case 3:
            // After "-" a barcode type keyword is tried first; anything else must be exactly
            // noText, or expectKeyword() throws.
            advanceExpecting(9);
            int type;
            if ((type = barcodeTypeFromKeyword(tokenText)) != 0)
                options.setBarcodeType(type);
            else {
                expectKeyword("noText");
                options.setNoText(true);
            }
            break;
        case 9:
            // Bare words must be barHeight or scale, each followed by ="number".
            switch (KEYWORDS.indexOf(tokenText)) {
            case 38: // barHeight
                options.setBarHeight(parseFloatAttribute());
                break;
            case 39: // scale
                options.setScale(parseFloatAttribute());
                break;
            default:
                throw unexpectedToken();
            }
            break;
        default:
            throw unexpectedToken();
        }
    }

    /**
     * Maps KEYWORDS positions 40 to 105 to barcode type codes; any other position returns 0, which
     * applyBarcodeOption() reads as not a barcode type.
     */
    private static int barcodeTypeFromKeyword(String value) {
        switch (KEYWORDS.indexOf(value)) {
        case 40: // ape
            return 60;
        case 41: // ap
            return 46;
        case 42: // aztec
            return 39;
        case 43: // codabar
            return 1;
        case 44: // codablockF
            return 2;
        case 45: // codablockFGS1
            return 3;
        case 46: // code11
            return 4;
        case 47: // code128
            return 9;
        case 48: // code16K
            return 35;
        case 49: // code32
            return 63;
        case 50: // code39E
            return 6;
        case 51: // code39S
            return 5;
        case 52: // code93E
            return 8;
        case 53: // code93S
            return 7;
        case 54: // databarE
            return 54;
        case 55: // databarES
            return 55;
        case 56: // databarL
            return 53;
        case 57: // databarOD
            return 51;
        case 58: // databarS
            return 56;
        case 59: // databarSOD
            return 57;
        case 60: // databarT
            return 52;
        case 61: // databarGS1UPCA
            return 58;
        case 62: // dltf
            return 64;
        case 63: // dm
            return 37;
        case 64: // dpi
            return 31;
        case 65: // dpl
            return 32;
        case 66: // dotCode
            return 66;
        case 67: // dkix
            return 65;
        case 68: // ean13
            return 13;
        case 69: // ean14
            return 14;
        case 70: // ean8
            return 12;
        case 71: // code128GS1
            return 10;
        case 72: // code128GS1UPCA
            return 11;
        case 73: // dmGS1
            return 42;
        case 74: // qrGS1
            return 44;
        case 75: // iatatf
            return 26;
        case 76: // itf
            return 23;
        case 77: // isbn
            return 19;
        case 78: // ismn
            return 21;
        case 79: // issn
            return 20;
        case 80: // ip25
            return 25;
        case 81: // itf14
            return 27;
        case 82: // itf6
            return 28;
        case 83: // macroPdf417
            return 41;
        case 84: // mtf
            return 24;
        case 85: // maxiCode
            return 45;
        case 86: // microPdf417
            return 43;
        case 87: // msi
            return 29;
        case 88: // oneCode
            return 49;
        case 89: // opc
            return 33;
        case 90: // patchCode
            return 62;
        case 91: // pdf417
            return 40;
        case 92: // pharmacode
            return 36;
        case 93: // planet
            return 48;
        case 94: // postnet
            return 47;
        case 95: // pzn
            return 34;
        case 96: // qr
            return 38;
        case 97: // rm4scc
            return 50;
        case 98: // scc14
            return 15;
        case 99: // sp
            return 59;
        case 100: // sscc18
            return 16;
        case 101: // stf
            return 22;
        case 102: // spp
            return 61;
        case 103: // upca
            return 17;
        case 104: // upce
            return 18;
        case 105: // vin
            return 30;
        default:
            return 0;
        }
    }

    /**
     * Reads name="value" with the cursor on the name: the name is saved first because the token
     * fields move on to "=" and then to the literal.
     */
    private float parseFloatAttribute() {
        String attr = tokenText;
        advanceExpecting(4);
        advanceExpecting(8);
        double value;
        // A NaN result is rejected along with zero and negative numbers, so "1.5" gives 1.5f while
        // "0", "-2" or "abc" fail with the attribute's name in the message.
        if (Double.isNaN(value = IntParser.parseDouble(tokenText)) || value <= 0)
            throw new PreconditionFailure(MessageFormatter.format(
                    "String '{0}' does not represent a valid positive real number and can not be used for attribute '{1}'.",
                    tokenText, attr));
        return (float) value;
    }

    private void parseDocTag() throws Exception {
        // The context has to be open before anything is read for this tag.
        currentContext().ensureOpen();
        if (currentScope().isInImage())
            throw new PreconditionFailure(
                    MessageFormatter.format("Tag '{0}' is not supported within an image container.", tagName));
        requireNotInChart();
        advanceExpecting(1);
        EvaluableNode src = readSource();
        requireNextToken();
        // requireNextToken() has put the cursor on the first "-" or on ">>"; for example <<doc [d]
        // -sourceStyles -build>> sets both booleans in either order.
        ArrayList<String> attributes = parseFlagList(chartFlagNames);
        boolean build = attributes.contains("build");
        boolean sourceStyles = attributes.contains("sourceStyles");
        bindDoc(takeScope(1), src, build, sourceStyles);
    }

    private void parseLinkTag() throws Exception {
        requireNotInChart();
        advanceExpecting(1);
        EvaluableNode text = readSource();
        requireNextToken();
        EvaluableNode url = null;
        // A second bracketed expression is optional; without it url stays null and the tag must
        // end right after the text.
        if (tokenType == 1) {
            url = readSource();
            requireNextToken();
        }
        expectType(7);
        bindLink(takeScope(1), text, url);
    }

    private void parseXValueTag() throws Exception {
        requireChartSeriesOrTitle(true);
        EvaluableNode src = parseMarkerArgument();
        // In a chart title the value goes to parseSeriesRef() with the scope's series index; in a
        // foreach chart it is bound as a leaf instead.
        if (currentScope().isInChartTitle())
            parseSeriesRef(currentScope().getSeriesIndex(), src);
        else
            bindLeaf(src);
        // The block is evaluated here to use up this tag's delimiters, and its result is dropped.
        parseBlock(0, false);
    }

    private void parseYValueTag() throws Exception {
        requireChartSeriesOrTitle(false);
        EvaluableNode src = parseMarkerArgument();
        int seriesId = currentScope().getSeriesIndex();
        bindYValue(seriesId, src);
        // Besides the value, the series gets the scope's point start and end range.
        bindNamed(seriesId, currentScope().getPointStart(), currentScope().getPointEnd());
        parseBlock(0, false);
    }

    private void parseSizeTag() throws Exception {
        requireChartSeriesOrTitle(false);
        EvaluableNode src = parseMarkerArgument();
        bindPoint(currentScope().getSeriesIndex(), src);
        parseBlock(0, false);
    }

    private void parseSeriesColorTag() throws Exception {
        requireChartSeriesOrTitle(false);
        EvaluableNode src = parseMarkerArgument();
        bindSeriesColor(currentScope().getSeriesIndex(), src);
        parseBlock(0, false);
    }

    private void parsePointColorTag() throws Exception {
        requireChartSeriesOrTitle(false);
        EvaluableNode src = parseMarkerArgument();
        bindPointColor(currentScope().getSeriesIndex(), src);
        parseBlock(0, false);
    }

    private void parseRemoveIfTag() throws Exception {
        requireChartSeriesOrTitle(false);
        EvaluableNode src = parseMarkerArgument();
        bindSize(currentScope().getSeriesIndex(), src);
        parseBlock(0, false);
    }

    private void requireChartSeriesOrTitle(boolean allowChartTitle) {
        // The scope is accepted when it is a chart title, or a foreach chart when allowChartTitle
        // is set, and then inChartContext() must also hold; otherwise the message names what was
        // expected.
        if ((allowChartTitle && currentScope().isInForeachChart()) || currentScope().isInChartTitle()) {
            if (!inChartContext())
                throw new PreconditionFailure(
                        MessageFormatter.format("Tag '{0}' must be located within a chart marked with tag '{1}' in its title.",
                                tagName, "foreach"));
        } else
            throw new PreconditionFailure(
                    MessageFormatter.format("Tag '{0}' must be located within a {1}chart series name.", tagName,
                            allowChartTitle ? "chart title or " : ""));
    }

    private void requireNotInChart() {
        if (inChart())
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' cannot be used within a chart.", tagName));
    }

    /**
     * Reads the common form <<tag [expr]>>, leaving the cursor on the tag end.
     */
    private EvaluableNode parseMarkerArgument() throws Exception {
        advanceExpecting(1);
        EvaluableNode src = readSource();
        advanceExpecting(7);
        return src;
    }

    private void parseNextTag() throws Exception {
        advanceExpecting(7);
        bindNext(takeScope(1));
    }

    private void parseVarTag() throws Exception {
        advanceExpecting(1);
        ValueRef target = readValueRef();
        advanceExpecting(7);
        bindVar(takeScope(1), target);
    }

    private void parseCellMergeTag() throws Exception {
        requireNextToken();
        // requireNextToken() has moved onto "-horz" or ">>"; matchFlag() accepts either and always
        // consumes the tag end.
        boolean horizontal = matchFlag("horz");
        bindCellMerge(takeScope(1), horizontal);
    }

    private void parseRestartNumTag() throws Exception {
        advanceExpecting(7);
        bindRestartNum(takeScope(1));
    }

    private void parseCheckTag() throws Exception {
        requireCheckboxTitle();
        EvaluableNode condition = parseMarkerArgument();
        bindCheck(takeScope(4), condition);
    }

    private void requireCheckboxTitle() {
        if (!currentScope().isInCheckbox())
            throw new PreconditionFailure(MessageFormatter
                    .format("Tag '{0}' must be located within a title of a checkbox content control.", tagName));
    }

    private void parseSlashTag() throws Exception {
        // Set before the name is read, so a missing or wrong name is reported as an error in a
        // closing tag.
        tagName = "/";
        advanceExpecting(9);
        tagName = tokenText;
        // Only foreach, if, backColor and bookmark have closing tags; any other name is rejected.
        switch (KEYWORDS.indexOf(tagName)) {
        case 12:
            parseForeachClose();
            break;
        case 13:
            parseIfClose();
            break;
        case 16:
            parseBackColorClose();
            break;
        case 17:
            parseBookmarkClose();
            break;
        default:
            throw unexpectedToken();
        }
    }

    private void parseForeachClose() throws Exception {
        boolean greedy = parseGreedyFlag();
        // Pending chart output is committed before the closing block is evaluated and applied.
        commitNode();
        applySecondary(parseBlock(1, false), greedy);
    }

    private void parseIfClose() throws Exception {
        boolean greedy = parseGreedyFlag();
        Object blocks = parseBlock(1, false);
        applyGreedy(blocks, greedy);
        applyLazy(blocks, greedy);
    }

    private boolean parseGreedyFlag() {
        requireNextToken();
        return matchFlag("greedy");
    }

    /**
     * Expects the current token to be either "-name" or ">>", and requires ">>" either way; it
     * returns true only if the flag was present.
     */
    private boolean matchFlag(String name) {
        boolean set = false;
        if (tokenType == 3) {
            requireNextToken();
            expectKeyword(name);
            set = true;
            requireNextToken();
        }
        expectType(7);
        return set;
    }

    private ArrayList<String> parseFlagList(String[] validNames) {
        ArrayList<String> attributes = new ArrayList<>(validNames.length);
        while (tokenType == 3) {
            requireNextToken();
            expectType(9);
            // An unknown name or a repeat of one already seen is rejected, so "-build -build"
            // fails on the second build.
            if (!ArrayUtils.contains(validNames, tokenText) || attributes.contains(tokenText))
                throw unexpectedToken();
            com.drarorel.tika.asp.words.internal.NodeUtils.addTo(attributes, tokenText);
            requireNextToken();
        }
        expectType(7);
        return attributes;
    }

    private void parseBookmarkClose() throws Exception {
        advanceExpecting(7);
        bindClosePoint(parseBlock(1, false), false);
    }

    private void parseBackColorClose() throws Exception {
        advanceExpecting(7);
        closeBackColor(parseBlock(1, false), false);
    }

    /**
     * The parameter hides the tokenType field and is the type the next token must have.
     */
    private void advanceExpecting(int tokenType) {
        requireNextToken();
        expectType(tokenType);
    }

    private void requireNextToken() {
        if (!hasNextToken())
            throw unexpectedEndError();
    }

    private boolean hasNextToken() {
        // Outside a tag, text is skipped until parseAngleOpen() yields a real tag start (type 6);
        // a "<" or "<<" with no open source gives type 0 and scanning goes on.
        if (!inTag)
            for (;;) {
                if (!(atEnd || !parseAngleOpen() || tokenType == 0))
                    return true;
                if (!advance())
                    break;
            }
        // Whitespace between tokens is skipped; reaching the end here returns false, which parse()
        // takes as the end of the template.
        while (!atEnd && StringUtil2.isWhitespace(currentScope().peekChar()))
            advance();
        if (atEnd)
            return false;
        if (parseAngleClose())
            return true;
        // Single characters are tried before words, so "[" ":" "-" "=" each become their own
        // token.
        if (matchChar('[', 1))
            return true;
        if (matchChar(':', 2))
            return true;
        if (matchChar('-', 3))
            return true;
        if (matchChar('=', 4))
            return true;
        if (parseSlash())
            return true;
        if (parseQuotedString())
            return true;
        if (parseWord())
            return true;
        // Any other character becomes a type 0 token, which every handler rejects as unexpected.
        char value = currentScope().peekChar();
        advance();
        setToken(0, Character.toString(value));
        return true;
    }

    private boolean parseAngleOpen() {
        if (currentScope().peekChar() != '<')
            return false;
        // The source is read while the cursor is on the first "<"; only a non-null source turns
        // "<<" into a tag start and enters tag mode.
        ValueSource src = currentScope().readOpenSource();
        if (!(advance() && currentScope().peekChar() == '<'))
            setToken(0, "<");
        else {
            if (src != null)
                inTag = true;
            advance();
            setToken(src != null ? 6 : 0, "<<");
            openScope = src;
        }
        return true;
    }

    private boolean parseAngleClose() {
        if (currentScope().peekChar() != '>')
            return false;
        if (!(advance() && currentScope().peekChar() == '>'))
            setToken(0, ">");
        else {
            ValueSource src;
            // The close source is read on the second ">"; only a non-null source leaves tag mode
            // and yields the tag end token.
            if ((src = currentScope().readCloseSource()) != null)
                inTag = false;
            advance();
            setToken(src != null ? 7 : 0, ">>");
            closeScope = src;
        }
        return true;
    }

    private boolean parseSlash() {
        if (currentScope().peekChar() != '/')
            return false;
        // A lone "/" is a token, while "//" starts a comment that skips every character up to the
        // tag end and returns that tag end as the current token.
        if (!(advance() && currentScope().peekChar() == '/')) {
            setToken(5, "/");
            return true;
        } else {
            // "//" starts a comment that runs to the end of the tag
            while (advance())
                if (parseAngleClose() && tokenType == 7)
                    return true;
            // A comment with no tag end before the end of the template is an error.
            throw unexpectedEndError();
        }
    }

    private boolean matchChar(char value, int tokenType) {
        if (currentScope().peekChar() != value)
            return false;
        advance();
        setToken(tokenType, Character.toString(value));
        return true;
    }

    private boolean parseQuotedString() {
        if (currentScope().peekChar() != '\"')
            return false;
        StringBuilder buffer = new StringBuilder();
        while (advance()) {
            switch (currentScope().peekChar()) {
            case '\"':
                advance();
                setToken(8, buffer.toString());
                return true;
            case '\\':
                // A backslash before a quote adds only the quote, and before any other character
                // it adds both, so \" gives " and \n stays as the two characters \ and n.
                if (advance()) {
                    if (currentScope().peekChar() != '\"')
                        buffer.append('\\');
                    buffer.append(currentScope().peekChar());
                }
                break;
            default:
                buffer.append(currentScope().peekChar());
                break;
            }
        }
        // A literal still open at the end of the template, including one ending in a backslash, is
        // an error.
        throw unexpectedEndError();
    }

    private boolean parseWord() {
        if (!IdentifierChars.isWordStart(currentScope().peekChar()))
            return false;
        StringBuilder buffer = new StringBuilder();
        do
            buffer.append(currentScope().peekChar());
        while (advance() && IdentifierChars.isWordPart(currentScope().peekChar()));
        // A word reaching the end of the template is an error, because a tag end must still follow
        // it.
        if (atEnd)
            throw unexpectedEndError();
        setToken(9, buffer.toString());
        return true;
    }

    private void setToken(int type, String text) {
        tokenType = type;
        tokenText = text;
    }

    /**
     * Every move of the cursor runs flushPending(), which is told whether the end of the template
     * was just reached.
     */
    private boolean advance() {
        boolean success = advanceRaw();
        flushPending(!success);
        return success;
    }

    private boolean advanceRaw() {
        if (atEnd)
            return false;
        if (!currentScope().moveNext()) {
            atEnd = true;
            return false;
        }
        if (inTag && currentScope().peekChar() == '\uffff')
            throw new PreconditionFailure("Non-text data inside a tag is forbidden.");
        return true;
    }

    private void flushPending(boolean atEndCase) {
        // Chart output is flushed only in a chart context and only at the end or once the current
        // source differs from pendingNode.
        if (inChartContext() && (atEndCase || pendingNode != currentScope().getSource())) {
            commitNode();
            flushChart();
            pendingNode = null;
        }
    }

    private Scope takeScope(int primary) throws Exception {
        return Scope.of(parseBlock(primary, false));
    }

    /**
     * Needs both delimiter sources, so a handler must call it only after the tag end has been
     * read. The open result is resolved with primary, twice when pair is set, and both evaluated
     * values are released afterwards.
     */
    private Object parseBlock(int primary, boolean pair) throws Exception {
        Object openBox = openScope.evaluate();
        Object closeBox = closeScope.evaluate();
        Object openNode = currentContext().resolve(primary, openBox);
        if (pair)
            openNode = new ObjectPair(openNode, currentContext().resolve(primary, openBox));
        releaseSlots(openBox, closeBox);
        return openNode;
    }

    private void expectKeyword(String keyword) {
        expectType(9);
        // The keyword is compared through MessageFormatter.areEqual() after the token has been
        // checked to be an identifier.
        if (!MessageFormatter.areEqual(tokenText, keyword))
            throw unexpectedToken();
    }

    private void expectType(int tokenType) {
        if (this.tokenType != tokenType)
            throw unexpectedToken();
    }

    private PreconditionFailure unexpectedToken() {
        return unexpectedTokenError(tokenType, tokenText);
    }

    private static PreconditionFailure unexpectedTokenError(int tokenType, String tokenText) {
        return new PreconditionFailure(describeToken(tokenText, tokenType) + " is unexpected.");
    }

    /**
     * Types 0 to 5 show only the first character, so a type 0 "<<" token is reported as the
     * character '<'; an unknown type throws IllegalStateException.
     */
    private static String describeToken(String text, int tokenType) {
        switch (tokenType) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            return MessageFormatter.format("Character '{0}'", text.charAt(0));
        case 6:
            return "Tag start";
        case 7:
            return "Tag end";
        case 8:
            return MessageFormatter.format("String literal '{0}'", text);
        case 9:
            return MessageFormatter.format("Token '{0}'", text);
        default:
            throw new IllegalStateException();
        }
    }

    private static PreconditionFailure unexpectedEndError() {
        return new PreconditionFailure("Unexpected end of template.");
    }

    @Override
    protected final String formatError(String text) {
        // For example, an unexpected token in an if tag gives "Tag 'if' is not well-formed. Token
        // 'x' is unexpected.", and text outside any tag is returned unchanged.
        if (tagName == null)
            return text;
        return describeTagName() + " is not well-formed. " + text;
    }

    private String describeTagName() {
        // Positions 106 and 107 are the "[]" and "/" names set by the expression and closing tag
        // parsers.
        switch (KEYWORDS.indexOf(tagName)) {
        case 106: // "[]"
            return "Expression tag";
        case 107: // "/"
            return "Closing tag";
        default:
            return MessageFormatter.format("Tag '{0}'", tagName);
        }
    }

    private boolean inChart() {
        return (currentScope().isInForeachChart() || currentScope().isInChartTitle() || currentScope().isInSeriesName());
    }

    /**
     * Gathers the options of one barcode tag: the type is required, and a NaN bar height or scale
     * means the option was not given.
     */
    static final class BarcodeOptions {
        private TagParser parser;
        private int barcodeType;
        private float barHeight = Float.NaN;
        private float scale = Float.NaN;
        private boolean noText;

        BarcodeOptions(TagParser parser) {
            this.parser = parser;
        }

        final int getBarcodeType() {
            return barcodeType;
        }

        /**
         * A type given twice, for example "-qr -pdf417", is rejected.
         */
        final void setBarcodeType(int value) {
            if (barcodeType != 0)
                throw parser.unexpectedToken();
            barcodeType = value;
        }

        final float getBarHeight() {
            return barHeight;
        }

        final void setBarHeight(float value) {
            if (!Float.isNaN(barHeight))
                throw unexpectedTokenError(9, "barHeight");
            barHeight = value;
        }

        final float getScale() {
            return scale;
        }

        final void setScale(float value) {
            if (!Float.isNaN(scale))
                throw unexpectedTokenError(9, "scale");
            scale = value;
        }

        final boolean isNoText() {
            return noText;
        }

        final void setNoText(boolean value) {
            if (noText)
                throw parser.unexpectedToken();
            noText = true;
        }
    }

    /**
     * Gathers at most one format or number style, plus at most one capitalization, for an
     * expression tag.
     */
    static final class FormatOptions {
        private TagParser parser;
        private String format;
        private int numberStyle;
        private int capitalization;

        FormatOptions(TagParser parser) {
            this.parser = parser;
        }

        private void requireUnset() {
            // A format and a number style count as one slot, so setting either one twice, or both,
            // is rejected.
            if (format == null && numberStyle == 0)
                return;
            throw parser.unexpectedToken();
        }

        final String getFormat() {
            return format;
        }

        final void setFormat(String value) {
            requireUnset();
            format = value;
        }

        final int getNumberStyle() {
            return numberStyle;
        }

        final void setNumberStyle(int value) {
            requireUnset();
            numberStyle = value;
        }

        final int getCapitalization() {
            return capitalization;
        }

        final void setCapitalization(int value) {
            // A second capitalization, for example ":upper:lower", is rejected.
            if (capitalization != 0)
                throw parser.unexpectedToken();
            capitalization = value;
        }
    }
}
