/*
 * Builds Word styles in the document from the CSS rule sets of the layout stack, and picks a style
 * for the element being read. applyStyleRules must run first. Its first pass stores the p and span
 * defaults in paragraphFormat, runAttrs and spanFont, and configureStyle merges those into every
 * style created afterwards, including those made by its second pass. resolveStyleAt then maps the
 * current element to a paragraph style (1) or a character style (2). It does this through
 * getStyleById for built-in identifiers, or through getOrCreateNamedStyle for class names, which
 * keeps class names tied to unique style names in two maps.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;

/**
 * 将HTML元素解析并映射到Words样式
 */
final class DefaultStyleBuilder extends StyleResolverBase {
    DefaultStyleBuilder(Document document, LayoutStack node, ParagraphStyler paragraphStyler, FontPropertyApplier fontStyler) {
        super(document, node, paragraphStyler, fontStyler);
    }

    @Override
    final Style resolveStyleAt(int nodeType) throws Exception {
        Style style;
        // Node type 1 asks for a paragraph style and type 2 for a character style. Any other type
        // gets null, and no style is looked up or created.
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
    final void applyStyleRules() throws Exception {
        // 先收集 p 与 span 选择器的默认段落和字体格式
        for (RuleSet ruleGroup : this.node.getElements()) {
            for (CssSelector glyfSegment : ruleGroup.getItems()) {
                // Selectors of other kinds cast to null, so only element selectors reach the tests
                // below.
                NameSelector elementSelector = NodeUtils.safeCast(glyfSegment, NameSelector.class);
                if (elementSelector != null) {
                    // Every p rule writes into the same paragraphFormat through a fresh
                    // ParagraphFormat wrapper, so all p rules build one shared default in rule
                    // order.
                    if ("p".equals(elementSelector.getName()))
                        this.paragraphFormatBuilder.applyNode(new ParagraphFormat(this.paragraphFormat, this.document.getStyles()), ruleGroup.getStyle());

                    RunAttrCollection runAttrs;
                    int styleType;
                    // The case numbers are positions in tagNames (0 is "p", 1 is "span").
                    // Reordering that table changes this mapping. Other elements skip to the next
                    // selector.
                    switch (frameTags.indexOf(elementSelector.getName())) {
                        case 0:
                            runAttrs = this.runAttrs;
                            styleType = 1;
                            break;
                        case 1:
                            runAttrs = this.spanFont;
                            styleType = 2;
                            break;
                        default:
                            continue;
                    }
                    // The font goes into the shared collection chosen above, runAttrs for p and
                    // spanFont for span, and is passed along with the matching style type.
                    this.fontBuilder.applyRunFont(new Font(runAttrs, this.document), styleType, ruleGroup.getStyle());
                }
            }
        }
        // The second pass creates styles only after the p and span defaults are complete. Heading
        // elements map to built-in heading styles, a bare class to a paragraph style, and
        // element.class to a character style when the element is span and a paragraph style
        // otherwise. All other selector forms are ignored.
        for (RuleSet ruleGroup : this.node.getElements()) {
            for (CssSelector glyfSegment : ruleGroup.getItems()) {
                NameSelector elementSelector = NodeUtils.safeCast(glyfSegment, NameSelector.class);
                if (elementSelector != null) {
                    int headingLevel = headingLevel(elementSelector.getName());
                    // Selectors h1 to h6 create or update the built-in heading style of that
                    // level; other element names do nothing in this pass.
                    if (headingLevel != 12287)
                        getStyleById(headingLevel, ruleGroup.getStyle());
                } else {
                    ClassSelector classSelector = NodeUtils.safeCast(glyfSegment, ClassSelector.class);
                    if (classSelector != null) {
                        // A bare class always becomes a paragraph style, keyed by its lower-cased
                        // name.
                        getOrCreateNamedStyle(classSelector.getClassName(), 1, ruleGroup.getStyle());
                    } else {
                        ChainedSelector terminator = NodeUtils.safeCast(glyfSegment, ChainedSelector.class);
                        if (terminator != null) {
                            NameSelector elementLeft = NodeUtils.safeCast(terminator.getFirst(), NameSelector.class);
                            ClassSelector classRight = NodeUtils.safeCast(terminator.getSecond(), ClassSelector.class);
                            if (elementLeft != null && classRight != null) {
                                // For example, span.note gives a character style "note", while
                                // p.note gives a paragraph style "note". Since the two types
                                // cannot share one name, whichever is created second gets a
                                // numbered name.
                                int styleType = "span".equals(elementLeft.getName()) ? 2 : 1;
                                getOrCreateNamedStyle(classRight.getClassName(), styleType, ruleGroup.getStyle());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    final Style getCurrentStyle() {
        // This resolver never tracks a class-derived style.
        return null;
    }

    /**
     * Headings win first. After that, a p element uses only its first class, and "msonormal" in
     * any case maps to style 0. A p with no class and no flag set gets style 94. Every other
     * element gets style 0.
     */
    private Style resolveParagraphStyle() throws Exception {
        StyledElement flagHolder = this.node.getCurrentElement();
        int headingLevel = headingLevel(flagHolder.getTagName());
        if (headingLevel != 12287)
            // h1-h6
            return getStyleById(headingLevel, PropertySet.EMPTY);

        if ("p".equals(flagHolder.getTagName())) {
            // The attribute names serve here as the element's class list. Only the first entry
            // counts, compared in lower case, so "MsoNormal" also matches.
            String[] cssClasses = this.node.getCurrentElement().getAttributeNames();

            if (cssClasses.length > 0) {
                String className = MessageFormatter.toLower(cssClasses[0]);

                if ("msonormal".equals(className))
                    return getStyleById(0, PropertySet.EMPTY);

                return getOrCreateNamedStyle(className, 1, PropertySet.EMPTY);
            }
            // A p without classes that is not top-level gets style 94; a top-level one falls
            // through to style 0.
            if (!flagHolder.isTopLevel())
                return getStyleById(94, PropertySet.EMPTY);
        }
        return getStyleById(0, PropertySet.EMPTY);
    }

    /**
     * The case numbers are positions in tagNames. For example, "h3" is at index 4 and gives level
     * 3. 12287 means "not a heading", and callers test for it.
     */
    private static int headingLevel(String tagName) {
        switch (frameTags.indexOf(tagName)) {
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
        switch (frameTags.indexOf(tagName)) {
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
    private Style getStyleById(int builtinStyleIndex, PropertySet cssDeclarations) throws Exception {
        Style style = this.document.getStyles().getByIdentifier(builtinStyleIndex, false);
        if (style == null) {
            style = this.document.getStyles().getByIdentifier(builtinStyleIndex, true);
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
    private Style getOrCreateNamedStyle(String styleName, int nodeType, PropertySet cssDeclarations) throws Exception {
        // The name is checked before any map or document lookup happens.
        StringUtil2.checkNotEmpty(styleName);

        HashMap<String, String> s2iMap;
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
        String key = MessageFormatter.toLower(styleName);

        String uniqueName;
        // A cached key reuses the unique name picked earlier, which avoids a new search.
        if ((uniqueName = s2iMap.get(key)) == null) {
            int uniqueNameIndex = 1;
            uniqueName = key;

            Style style = this.document.getStyles().getByName(uniqueName, false);
            // The search stops at a free name or at a style of the wanted type, which is then
            // reused. For example, with paragraph styles "note" and "note1" present, a character
            // style gets "note2".
            for (; style != null && style.getType() != nodeType; ) {
                uniqueName = key + IntParser.formatInt(uniqueNameIndex);
                uniqueNameIndex++;

                style = this.document.getStyles().getByName(uniqueName, false);
            }
        }

        // A name found in the document with the right type, whether searched or cached, is reused
        // without configureStyle, so only applyFormatting below touches it.
        Style style;
        // A new style is based on style 10 for character styles and on style 0 otherwise. It is
        // recorded in the name map only when it is created here.
        if ((style = this.document.getStyles().getByName(uniqueName, false)) == null) {
            // The new style takes the next free index in the document's style collection.
            style = Style.create(nodeType, this.document.getStyles().getNextAvailableIndex(), 4094, uniqueName);
            style.setBasedOnIndex(nodeType == 2 ? 10 : 0);
            this.document.getStyles().addStyleInternal(style);
            configureStyle(style);
            // Later calls with the same key, in any case, skip the search and go straight to the
            // lookup by this name.
            s2iMap.put(key, uniqueName);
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
        if (style.getType() != StyleType.PARAGRAPH)
            return;

        ParagraphAttrCollection framePrs = new ParagraphAttrCollection();

        framePrs.setAlignment(0);
        framePrs.setLeftIndent(100);
        framePrs.setSpaceBeforeAuto(true);
        framePrs.setRightIndent(100);
        framePrs.setSpaceAfterAuto(true);
        framePrs.setLineSpacingValue(240);
        framePrs.setLineSpacingRule(LineSpacingRule.MULTIPLE);
        framePrs.setKeepWithNext(false);
        framePrs.setKeepTogether(false);

        int fontSize;
        // Identifier 4 is not listed, so it shares the default 24 with every paragraph style that
        // is not a heading.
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

        RunAttrCollection runAttrs = new RunAttrCollection();

        // Every paragraph style gets this fixed typeface and black color. Non-heading styles then
        // have the p defaults merged over it in applyBaseFormat.
        runAttrs.setNameAscii("Times New Roman");
        runAttrs.setNameBi("Times New Roman");
        runAttrs.setNameOther("Times New Roman");
        runAttrs.setFarEastFont(FontRef.ofThemeFont(131075));
        runAttrs.setSize(fontSize);
        runAttrs.setSizeBi(fontSize);
        runAttrs.setColor(Color2.BLACK);

        // Kerning is set for identifier 1 only.
        if (style.getStyleIdentifier() == 1) {
            runAttrs.setRunAttr(220, 36);
        }
        // Only heading styles receive these extra run settings; their values are written as they
        // stand.
        if (style.isHeading()) {
            runAttrs.setLocal(60, BoolEx.TRUE);
            runAttrs.setBoldBi(BoolEx.TRUE);
            runAttrs.setLocal(70, BoolEx.FALSE);
            runAttrs.setItalicBi(BoolEx.FALSE);
        }
        mergeFormatting(style, framePrs, runAttrs);
    }

    /**
     * Paragraph styles take both the collected p paragraph format and the p font. Character styles
     * take only the span font. Other types are left unchanged.
     */
    private void applyBaseFormat(Style style) {
        if (style.isHeading()) {
            return;
        }

        ParagraphAttrCollection paraPr;
        RunAttrCollection runAttrs;
        switch (style.getType()) {
            case StyleType.PARAGRAPH:
                // These are the live collections filled by applyStyleRules, so a style created
                // before that call gets them empty or only partly filled.
                paraPr = this.paragraphFormat;
                runAttrs = this.runAttrs;
                break;
            case StyleType.CHARACTER:
                paraPr = null;
                runAttrs = this.spanFont;
                break;
            default:
                return;
        }

        mergeFormatting(style, paraPr, runAttrs);
    }

    /**
     * Writes the given paragraph and run properties into the style's own ones; either may be
     * null. Properties the arguments leave unset keep the style's values.
     */
    private static void mergeFormatting(Style style, ParagraphAttrCollection paragraphProps, RunAttrCollection runProps) {
        if (paragraphProps != null)
            paragraphProps.copyAllTo(style.getParagraphProps());
        if (runProps != null)
            runProps.copyAllTo(style.getRunProps());
    }

    private void applyFormatting(Style style, PropertySet cssDecls) throws Exception {
        // With no declarations, nothing is built or merged, so the existing formatting stays
        // untouched.
        if ((style.getType() != StyleType.PARAGRAPH && style.getType() != StyleType.CHARACTER) || cssDecls.getCount() == 0)
            return;

        if (style.getType() == StyleType.PARAGRAPH) {
            // The paragraph format is built into a fresh object and then merged, so properties the
            // CSS leaves unset do not overwrite the style.
            ParagraphAttrCollection paragraphFormat = new ParagraphAttrCollection();
            this.paragraphFormatBuilder.applyNode(new ParagraphFormat(paragraphFormat, this.document.getStyles()), cssDecls);
            mergeFormatting(style, paragraphFormat, null);
        }

        RunAttrCollection runAttrs = new RunAttrCollection();
        // The font is built for the style's own type, so both paragraph and character styles go
        // through the same builder with a different type argument.
        this.fontBuilder.applyRunFont(new Font(runAttrs, this.document), style.getType(), cssDecls);

        // Character styles receive the built font by a direct copy into their run properties.
        // Paragraph styles merge it.
        if (style.getType() == StyleType.CHARACTER)
            runAttrs.copyAllTo(style.getRunProps());
        else
            mergeFormatting(style, null, runAttrs);
    }

    /**
     * Built-in inline tags come first. Next, the first class gets a character style. Without a
     * class, the enclosing pushed style is inherited, and style 65 is used only when the stack is
     * empty.
     */
    private Style resolveCharacterStyle() throws Exception {
        int builtinStyleIndex = inlineStyleId(this.node.getCurrentElement().getTagName());
        if (builtinStyleIndex != 12287)
            return getStyleById(builtinStyleIndex, PropertySet.EMPTY);

        String[] cssClasses = this.node.getCurrentElement().getAttributeNames();

        if (cssClasses.length > 0) {
            // The class name is passed as written; getOrCreateNamedStyle lowers it for its map
            // key.
            Style style = getOrCreateNamedStyle(cssClasses[0], 2, PropertySet.EMPTY);

            // Only bare class selectors whose name equals the first class are applied here, in
            // rule order, so later rules override earlier ones. Element.class rules were handled
            // in applyDefaults.
            for (RuleSet ruleGroup : this.node.getElements()) {
                for (CssSelector glyfSegment : ruleGroup.getItems()) {
                    ClassSelector classSelector = NodeUtils.safeCast(glyfSegment, ClassSelector.class);
                    if (classSelector == null || !MessageFormatter.areEqual(classSelector.getClassName(), cssClasses[0]))
                        continue;
                    // applyFormatting returns at once for empty declarations, so an empty matching
                    // rule changes nothing.
                    applyFormatting(style, ruleGroup.getStyle());
                }
            }

            return style;
        }

        Style style;
        if ((style = peekStyle()) != null)
            return style;

        return getStyleById(65, PropertySet.EMPTY);
    }

    /**
     * The three fields below are filled by applyDefaults from the p and span rules. They are
     * merged into each newly created style.
     */
    private ParagraphAttrCollection paragraphFormat = new ParagraphAttrCollection();

    private RunAttrCollection runAttrs = new RunAttrCollection();

    private RunAttrCollection spanFont = new RunAttrCollection();

    /**
     * Maps a lower-cased class name to the unique name chosen for it as a paragraph style.
     * characterStyleNames does the same for character styles, so one class can map to two
     * different style names.
     */
    private HashMap<String, String> paragraphStyleNames = new HashMap<String, String>();

    private HashMap<String, String> characterStyleNames = new HashMap<String, String>();
    /**
     * Switch cases in this class depend on these positions: 0 and 1 are p and span, 2 to 7 are h1
     * to h6, and 8 to 10 are a, em and strong.
     */
    private static final KeywordTable frameTags = new KeywordTable("p", "span", "h1", "h2", "h3", "h4", "h5", "h6", "a", "em", "strong");
}
