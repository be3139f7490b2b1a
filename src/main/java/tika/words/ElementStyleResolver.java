package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.PrinterFontMap;
import tika.words.internal.StringUtil;

/**
 * 将HTML元素解析并映射到Words样式
 */
final class ElementStyleResolver extends StyleResolverBase {
    ElementStyleResolver(Document document, LayoutContext node, ParagraphStyler paragraphStyler, FontStyler fontStyler) {
        super(document, node, paragraphStyler, fontStyler);
    }

    @Override
    final Style resolveStyle(int nodeType) throws Exception {
        Style style;
        switch (nodeType) {
            case 1:
                style = resolveParagraphStyle();
                break;
            case 2:
                style = resolveCharacterStyle();
                break;
            default:
                style = null;
                break;
        }
        return style;
    }

    @Override
    final void applyDefaults() throws Exception {
        // 先收集 p 与 span 选择器的默认段落和字体格式
        for (RuleGroup ruleGroup : this.node.getRules()) {
            for (GlyfCompiler glyfSegment : ruleGroup.getSelectors()) {
                ElementSelector elementSelector = CollectionUtil.castOrNull(glyfSegment, ElementSelector.class);
                if (elementSelector != null) {
                    if ("p".equals(elementSelector.getElementName()))
                        this.paragraphFormatBuilder.apply(new ParagraphFormat(this.paragraphFormat, this.document.getStyles()), ruleGroup.getStyle());

                    PropertyCollection2 font;
                    int styleType;
                    // The case numbers are positions in tagNames (0 is "p", 1 is "span").
                    // Reordering that table changes this mapping. Other elements skip to the next
                    // selector.
                    switch (tagNames.indexOf(elementSelector.getElementName())) {
                        case 0:
                            font = this.font;
                            styleType = 1;
                            break;
                        case 1:
                            font = this.spanFont;
                            styleType = 2;
                            break;
                        default:
                            continue;
                    }
                    this.fontBuilder.apply(new Font(font, this.document), styleType, ruleGroup.getStyle());
                }
            }
        }
        // The second pass creates styles only after the p and span defaults are complete. Heading
        // elements map to built-in heading styles, a bare class to a paragraph style, and
        // element.class to a character style when the element is span and a paragraph style
        // otherwise. All other selector forms are ignored.
        for (RuleGroup ruleGroup : this.node.getRules()) {
            for (GlyfCompiler glyfSegment : ruleGroup.getSelectors()) {
                ElementSelector elementSelector = CollectionUtil.castOrNull(glyfSegment, ElementSelector.class);
                if (elementSelector != null) {
                    int headingLevel = headingLevel(elementSelector.getElementName());
                    if (headingLevel != 12287)
                        getStyleById(headingLevel, ruleGroup.getStyle());
                } else {
                    ClassSelector2 classSelector = CollectionUtil.castOrNull(glyfSegment, ClassSelector2.class);
                    if (classSelector != null) {
                        getOrCreateNamedStyle(classSelector.getClassName(), 1, ruleGroup.getStyle());
                    } else {
                        Terminator terminator = CollectionUtil.castOrNull(glyfSegment, Terminator.class);
                        if (terminator != null) {
                            ElementSelector elementLeft = CollectionUtil.castOrNull(terminator.getLeft(), ElementSelector.class);
                            ClassSelector2 classRight = CollectionUtil.castOrNull(terminator.getRight(), ClassSelector2.class);
                            if (elementLeft != null && classRight != null) {
                                int styleType = "span".equals(elementLeft.getElementName()) ? 2 : 1;
                                getOrCreateNamedStyle(classRight.getClassName(), styleType, ruleGroup.getStyle());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    final Style currentStyle() {
        // This resolver never tracks a class-derived style.
        return null;
    }

    /**
     * Headings win first. After that, a p element uses only its first class, and "msonormal" in
     * any case maps to style 0. A p with no class and no flag set gets style 94. Every other
     * element gets style 0.
     */
    private Style resolveParagraphStyle() throws Exception {
        FlagHolder flagHolder = this.node.getCurrentElement();
        int headingLevel = headingLevel(flagHolder.getTagName());
        if (headingLevel != 12287)
            // h1-h6
            return getStyleById(headingLevel, CssDeclarations.EMPTY);

        if ("p".equals(flagHolder.getTagName())) {
            String[] cssClasses = this.node.getCurrentElement().getClassNames();

            if (cssClasses.length > 0) {
                String className = MessageFormatter.toLowerCase(cssClasses[0]);

                if ("msonormal".equals(className))
                    return getStyleById(0, CssDeclarations.EMPTY);

                return getOrCreateNamedStyle(className, 1, CssDeclarations.EMPTY);
            }
            if (!flagHolder.isFlagSet())
                return getStyleById(94, CssDeclarations.EMPTY);
        }
        return getStyleById(0, CssDeclarations.EMPTY);
    }

    /**
     * The case numbers are positions in tagNames. For example, "h3" is at index 4 and gives level
     * 3. 12287 means "not a heading", and callers test for it.
     */
    private static int headingLevel(String tagName) {
        switch (tagNames.indexOf(tagName)) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            default:
                return 12287;
        }
    }

    /**
     * The case numbers are the positions of "a", "em" and "strong" in tagNames. 12287 means the
     * tag has no built-in inline style.
     */
    private static int inlineStyleId(String tagName) {
        switch (tagNames.indexOf(tagName)) {
            case 8:
                return 85;
            case 9:
                return 88;
            case 10:
                return 87;
            default:
                return 12287;
        }
    }

    /**
     * The first lookup does not create the style, so a style that already exists keeps its
     * formatting. configureStyle runs only when the style is created by the second lookup. CSS
     * declarations are applied on every call.
     */
    private Style getStyleById(int builtinStyleIndex, CssDeclarations cssDeclarations) throws Exception {
        Style style = this.document.getStyles().getByStyleIdentifier(builtinStyleIndex, false);
        if (style == null) {
            style = this.document.getStyles().getByStyleIdentifier(builtinStyleIndex, true);
            configureStyle(style);
        }
        applyFormatting(style, cssDeclarations);
        return style;
    }

    /**
     * Names are keyed in lower case. If a style of the other type already holds the name, a
     * counter suffix is added. For example, when paragraph "note" exists and a character style is
     * wanted, the names tried are "note1", then "note2", and so on. Node types other than 1 and 2
     * return null.
     */
    private Style getOrCreateNamedStyle(String styleName, int nodeType, CssDeclarations cssDeclarations) throws Exception {
        StringUtil.checkNotEmpty(styleName);

        PrinterFontMap s2iMap;
        switch (nodeType) {
            case 1:
                s2iMap = this.paragraphStyleNames;
                break;
            case 2:
                s2iMap = this.characterStyleNames;
                break;
            default:
                return null;
        }
        String key = MessageFormatter.toLowerCase(styleName);

        String uniqueName;
        // A cached key reuses the unique name picked earlier, which avoids a new search.
        if ((uniqueName = s2iMap.get(key)) == null) {
            int uniqueNameIndex = 1;
            uniqueName = key;

            Style style = this.document.getStyles().getByName(uniqueName, false);
            for (; style != null && style.getType() != nodeType; ) {
                uniqueName = key + NumberParser.formatInt(uniqueNameIndex);
                uniqueNameIndex++;

                style = this.document.getStyles().getByName(uniqueName, false);
            }
        }

        Style style;
        // A new style is based on style 10 for character styles and on style 0 otherwise. It is
        // recorded in the name map only when it is created here.
        if ((style = this.document.getStyles().getByName(uniqueName, false)) == null) {
            style = Style.create(nodeType, this.document.getStyles().getNextIstd(), 4094, uniqueName);
            style.setBaseStyleIstd(nodeType == 2 ? 10 : 0);
            this.document.getStyles().addStyle(style);
            configureStyle(style);
            s2iMap.add(key, uniqueName);
        }
        applyFormatting(style, cssDeclarations);
        return style;
    }

    /**
     * Order matters: heading defaults go first. applyBaseFormat then skips headings, so headings
     * keep only these defaults.
     */
    private void configureStyle(Style style) {
        applyHeadingFormat(style);
        applyBaseFormat(style);
    }

    private static void applyHeadingFormat(Style style) {
        // This applies to every paragraph style, not only headings. Font size depends on the style
        // identifier, with 24 for any identifier not listed.
        if (style.getType() != 1)
            return;

        FrameProperties framePrs = new FrameProperties();

        framePrs.setAlignment(0);
        framePrs.setLeftIndent(100);
        framePrs.setSpaceBeforeAuto(true);
        framePrs.setRightIndent(100);
        framePrs.setSpaceAfterAuto(true);
        framePrs.setLineSpacingValue(240);
        framePrs.setLineSpacingRule(2);
        framePrs.setKeepWithNext(false);
        framePrs.setKeepTogether(false);

        int fontSize;
        switch (style.getStyleIdentifier()) {
            case 1:
                fontSize = 48;
                break;
            case 2:
                fontSize = 36;
                break;
            case 3:
                fontSize = 27;
                break;
            case 5:
                fontSize = 20;
                break;
            case 6:
                fontSize = 15;
                break;
            default:
                fontSize = 24;
                break;
        }

        PropertyCollection2 font = new PropertyCollection2();

        font.setNameAscii("Times New Roman");
        font.setNameBi("Times New Roman");
        font.setNameOther("Times New Roman");
        font.setThemeKey(PropertyKeys.ofThemeIndex(131075));
        font.setSize(fontSize);
        font.setSizeBi(fontSize);
        font.setColor(ColorValue.BLACK_KEY);

        // Kerning is set for identifier 1 only.
        if (style.getStyleIdentifier() == 1) {
            font.setKerning(36);
        }
        if (style.isHeading()) {
            font.setAttr(60, BoolEx.TRUE);
            font.setBoldBi(BoolEx.TRUE);
            font.setAttr(70, BoolEx.FALSE);
            font.setItalicBi(BoolEx.FALSE);
        }
        style.mergeFormatting(framePrs, font);
    }

    /**
     * Paragraph styles take both the collected p paragraph format and the p font. Character styles
     * take only the span font. Other types are left unchanged.
     */
    private void applyBaseFormat(Style style) {
        if (style.isHeading()) {
            return;
        }

        FrameProperties paraPr;
        PropertyCollection2 font;
        switch (style.getType()) {
            case 1:
                paraPr = this.paragraphFormat;
                font = this.font;
                break;
            case 2:
                paraPr = null;
                font = this.spanFont;
                break;
            default:
                return;
        }

        style.mergeFormatting(paraPr, font);
    }

    private void applyFormatting(Style style, CssDeclarations cssDecls) throws Exception {
        // With no declarations, nothing is built or merged, so the existing formatting stays
        // untouched.
        if ((style.getType() != 1 && style.getType() != 2) || cssDecls.getCount() == 0)
            return;

        if (style.getType() == 1) {
            // The paragraph format is built into a fresh object and then merged, so properties the
            // CSS leaves unset do not overwrite the style.
            FrameProperties paragraphFormat = new FrameProperties();
            this.paragraphFormatBuilder.apply(new ParagraphFormat(paragraphFormat, this.document.getStyles()), cssDecls);
            style.mergeFormatting(paragraphFormat, null);
        }

        PropertyCollection2 font = new PropertyCollection2();
        this.fontBuilder.apply(new Font(font, this.document), style.getType(), cssDecls);

        // Character styles receive the built font by a direct copy into their run properties.
        // Paragraph styles merge it.
        if (style.getType() == 2)
            font.copyTo(style.getRunProperties());
        else
            style.mergeFormatting(null, font);
    }

    /**
     * Built-in inline tags come first. Next, the first class gets a character style. Without a
     * class, the enclosing pushed style is inherited, and style 65 is used only when the stack is
     * empty.
     */
    private Style resolveCharacterStyle() throws Exception {
        int builtinStyleIndex = inlineStyleId(this.node.getCurrentElement().getTagName());
        if (builtinStyleIndex != 12287)
            return getStyleById(builtinStyleIndex, CssDeclarations.EMPTY);

        String[] cssClasses = this.node.getCurrentElement().getClassNames();

        if (cssClasses.length > 0) {
            Style style = getOrCreateNamedStyle(cssClasses[0], 2, CssDeclarations.EMPTY);

            // Only bare class selectors whose name equals the first class are applied here, in
            // rule order, so later rules override earlier ones. Element.class rules were handled
            // in applyDefaults.
            for (RuleGroup ruleGroup : this.node.getRules()) {
                for (GlyfCompiler glyfSegment : ruleGroup.getSelectors()) {
                    ClassSelector2 classSelector = CollectionUtil.castOrNull(glyfSegment, ClassSelector2.class);
                    if (classSelector == null || !MessageFormatter.areEqual(classSelector.getClassName(), cssClasses[0]))
                        continue;
                    applyFormatting(style, ruleGroup.getStyle());
                }
            }

            return style;
        }

        Style style;
        if ((style = peekStyle()) != null)
            return style;

        return getStyleById(65, CssDeclarations.EMPTY);
    }

    /**
     * The three fields below are filled by applyDefaults from the p and span rules. They are
     * merged into each newly created style.
     */
    private FrameProperties paragraphFormat = new FrameProperties();

    private PropertyCollection2 font = new PropertyCollection2();

    private PropertyCollection2 spanFont = new PropertyCollection2();

    private PrinterFontMap paragraphStyleNames = new PrinterFontMap();

    private PrinterFontMap characterStyleNames = new PrinterFontMap();
    /**
     * Switch cases in this class depend on these positions: 0 and 1 are p and span, 2 to 7 are h1
     * to h6, and 8 to 10 are a, em and strong.
     */
    private static final KeywordTable tagNames = new KeywordTable("p", "span", "h1", "h2", "h3", "h4", "h5", "h6", "a", "em", "strong");
}
