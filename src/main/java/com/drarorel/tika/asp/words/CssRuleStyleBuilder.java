/*
 * Turns the CSS rules that match the current HTML element into document styles. resolveStyleAt
 * picks the most specific matching selector and resolves it through a cache keyed by selector and
 * node type into a heading, an existing named style or a newly created style carrying the rule's
 * formatting. Without a match it falls back to a style named by the class attribute, then to the
 * parent character style, then to the heading or default style for the tag. New styles come from
 * createStyle, which stops for good once no further style index can be allocated. applyStyleRules
 * is separate: it writes the sheet's heading and default declarations into built-in styles.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * 将HTML元素解析并映射到Words段落或字符格式
 */
final class CssRuleStyleBuilder extends StyleResolverBase {

    /**
     * 按选择器缓存已解析的样式
     */
    private StyleCache styleCache = new StyleCache();

    /**
     * 为true时不再创建新样式，直接返回null
     */
    private boolean stylesUnavailable;

    /**
     * 默认段落样式索引
     */
    private int paragraphStyleIndex;

    /**
     * 默认字符样式索引
     */
    private int characterStyleIndex;

    /**
     * 最近一次根据class属性解析出的样式
     */
    private Style currentStyle;

    /**
     * paragraphStyle and characterStyle are the istd values used as fallbacks and as base styles
     * for the two node types.
     */
    CssRuleStyleBuilder(LayoutStack node, Document document, int paragraphStyle, int characterStyle, FontPropertyApplier fontFormatBuilder, ParagraphStyler paragraphFormatBuilder) {
        // The node stack supplies the matching rules, the heading declarations and the current
        // element; the two builders write paragraph and font formatting.
        super(document, node, paragraphFormatBuilder, fontFormatBuilder);
        this.paragraphStyleIndex = paragraphStyle;
        this.characterStyleIndex = characterStyle;
    }

    /**
     * 为标题1-6及正文样式应用样式表中的默认格式。
     */
    @Override
    final void applyStyleRules() throws Exception {
        // 标题1-6样式
        for (int idx = 1; idx <= 6; ++idx) {
            // Passing true creates the heading style if it is missing. The style's own font and
            // paragraph format are modified in place.
            Style style = document.getStyles().getByIdentifier(idx, true);
            PropertySet styleDecls = node.headingStyle(idx);
            // 应用段落与字体属性
            applyFormatting(style, styleDecls);

            // A heading without a font-family declaration takes the document's default
            // substitution font, and one without font-style is forced upright, replacing the
            // built-in heading's own setting.
            if (styleDecls.get("font-family") == null)
                style.getFont().setName(document.getFontSettingsOrDefault().getSubstitutionSettings().getDefaultFontSubstitution().getDefaultFontName());

            if (styleDecls.get("font-style") == null)
                style.getFont().setItalic(false);
        }
        // Kerning is set after the loop, so it overrides any value from the h1 rules.
        Style title = document.getStyles().getByIdentifier(1, true);
        title.getFont().setKerning(18.0D);

        PropertySet defaultStyleDecls = node.headingStyle(0);
        // Identifier 0 gets its declarations without the font fallbacks that the headings receive.
        applyFormatting(document.getStyles().getByIdentifier(0, true), defaultStyleDecls);
    }

    @Override
    final Style resolveStyleAt(int nodeType) throws Exception {
        // Cleared on every call, so currentStyle() reports a style only when the class fallback
        // below produced it.
        this.currentStyle = null;

        CssSelector bestSelector = null;
        // For example, when ".note" and "p.note" both match, "p.note" has the higher specificity
        // and wins whatever their order.
        for (CssSelector glyfSegment : this.node.getAllRules()) {
            // Only a strictly higher specificity replaces the current best. On ties, the first
            // selector in the list wins.
            if (bestSelector == null || glyfSegment.getSpecificity().compare(bestSelector.getSpecificity()) > 0)
                bestSelector = glyfSegment;
        }
        if (bestSelector != null)
            // 找到匹配的样式
            return resolveRuleStyle(bestSelector, nodeType);

        // 找不到匹配的
        String tagName = this.node.getCurrentElement().getTagName();
        // A missing class attribute reads as an empty string, which the check below rejects.
        String className = this.node.getCurrentElement().getAttributeValue("class", "");
        // The class fallback is used only for p, span and table elements that have a non-empty
        // class attribute. The whole attribute value is used as the style name.
        if (("p".equals(tagName) || "span".equals(tagName) || "table".equals(tagName)) && !MessageFormatter.areEqual(className, "")) {
            Style style = resolveClassStyle(className, nodeType);
            this.currentStyle = style;
            return style;
        }

        Style peekStyle;
        // Only character nodes (type 2) try peekStyle; when it gives null, and for every other
        // node type, the tag default is used.
        if (nodeType == 2 && (peekStyle = peekStyle()) != null)
            // 如果找不到当前标签的样式，则使用父样式
            return peekStyle;
        return resolveDefaultStyle(this.node.getCurrentElement(), nodeType);
    }

    @Override
    final Style getCurrentStyle() {
        return this.currentStyle;
    }

    /**
     * Heading tags are compared in lower case, so "H2" also matches. This applies to paragraph
     * nodes only. Table nodes have no default and return null.
     */
    private Style resolveDefaultStyle(StyledElement getNodeBuilder, int nodeType) {
        // 12287 serves as the not-found value here and in the methods below: each lookup leaves it
        // or sets it when no style applies, and callers test for it.
        int builtinStyleIndex = 12287;
        if (nodeType == 1) {
            // Table positions 0 to 5 hold h1 to h6, so "h4" at position 3 gives index 4.
            switch (headingTags.indexOf(MessageFormatter.toLower(getNodeBuilder.getTagName()))) {
                case 0:
                    builtinStyleIndex = 1;
                    break;
                case 1:
                    builtinStyleIndex = 2;
                    break;
                case 2:
                    builtinStyleIndex = 3;
                    break;
                case 3:
                    builtinStyleIndex = 4;
                    break;
                case 4:
                    builtinStyleIndex = 5;
                    break;
                case 5:
                    builtinStyleIndex = 6;
                    break;
            }
        }

        // For example, a "div" paragraph gets paragraphStyleIndex and a "b" character node gets
        // characterStyleIndex.
        if (builtinStyleIndex == 12287)
            builtinStyleIndex = defaultStyleId(nodeType);
        if (builtinStyleIndex != 12287)
            return this.document.getStyles().getByIndex(builtinStyleIndex, true);
        return null;
    }

    private Style resolveRuleStyle(CssSelector selector, int nodeType) throws Exception {
        Style style;
        // Results are cached per selector and node type, so a selector is turned into a style at
        // most once while its cached entry is non-null.
        if ((style = this.styleCache.getStyle(selector, nodeType)) == null) {
            style = createRuleStyle(selector, nodeType);
            this.styleCache.putStyle(selector, nodeType, style);
        }

        // A style the cache reports as default is returned as null, so the caller falls back to
        // its parent style.
        if (StyleCache.isDefaultStyle(style))
            style = null;

        if (style != null)
            style.getDocument();
        return style;
    }

    /**
     * Heading selectors map straight to built-in headings. If the name is held by a style of
     * another type, the type name is appended, for example "note" becomes "note Character".
     */
    private Style createRuleStyle(CssSelector selector, int nodeType) throws Exception {
        Style style;
        if ((style = headingStyleFor(selector, nodeType)) != null)
            return style;

        String styleName = styleNameOf(selector);
        style = this.document.getStyles().get(styleName);
        // Clearing style means that a rule without declarations cannot return the style of another
        // type, and that the new style is built under the suffixed name.
        if (style != null && style.getType() != nodeType) {
            styleName = MessageFormatter.format("{0} {1}", new Object[]{styleName, styleTypeName(nodeType)});
            style = null;
        }

        PropertySet styleDecls;
        // A selector without declarations yields the default style for the node type, or null for
        // tables.
        if ((styleDecls = this.node.matchStyle(selector.toCss(false))) == null) {
            int builtinStyleIndex;
            if ((builtinStyleIndex = defaultStyleId(nodeType)) != 12287)
                return this.document.getStyles().getByIndex(builtinStyleIndex, true);
            return null;
        }

        // A rule without declarations reuses an existing style of that name and type instead of
        // creating an empty one.
        if (styleDecls.getCount() == 0 && style != null)
            return style;

        Style newStyle;
        if ((newStyle = createStyle(styleName, nodeType)) == null)
            return null;
        // The base chosen for the selector overrides the one that createStyle set.
        int baseId = baseStyleId(newStyle, selector);
        newStyle.setBasedOnIndex(baseId);
        applyFormatting(newStyle, styleDecls);

        // 查找格式相同的已有样式以便复用
        String newStyleName = styleName;
        int nameCounter = 0;
        Style existing;
        // This searches styleName first, then styleName_0, styleName_1, and so on. It stops at the
        // first unused name or at the first non-built-in style equal to the new one. In the equal
        // case, the new style is removed and the existing one is reused.
        do {
            // For example, if the new style was itself named "note", the first lookup finds it and
            // the reference check skips it; if "note_0" is then unused, the loop ends and the new
            // style is kept.
            existing = this.document.getStyles().getByName(newStyleName, false);
            newStyleName = MessageFormatter.format("{0}_{1}", new Object[]{styleName, nameCounter});
            nameCounter++;
        }
        while (existing != null && (NodeUtils.referenceEquals(existing, newStyle) || existing.getBuiltIn() || !existing.equals(newStyle)));

        if (existing != null) {
            // Removal goes by the new style's own name, which makeUniqueName may have made
            // different from styleName.
            this.document.getStyles().remove(newStyle.getName());
            return existing;
        }

        return newStyle;
    }

    private Style resolveClassStyle(String className, int nodeType) {
        // For example, if "note" names a paragraph style and a span has class "note", the lookup
        // moves to "note Character", which is created under that name when absent.
        Style style = this.document.getStyles().get(className);
        if (style != null && style.getType() != nodeType) {
            className = MessageFormatter.format("{0} {1}", new Object[]{className, styleTypeName(nodeType)});
            style = this.document.getStyles().get(className);
        }
        // A name still held by another type after the suffix yields a new style instead.
        if (style != null)
            if (style.getType() != nodeType)
                style = null;
        if (style != null)
            return style;
        return createStyle(className, nodeType);
    }

    private Style createStyle(String styleName, int nodeType) {
        // Once istd allocation has failed, no further style is created and every later call
        // returns null without retrying.
        if (this.stylesUnavailable)
            return null;

        int uniqueStyleId;
        try {
            uniqueStyleId = this.document.getStyles().getNextAvailableIndex();
        } catch (IllegalStateException t) {
            this.stylesUnavailable = true;
            return null;
        }

        // The name passes through makeUniqueName, so the created style's name can differ from
        // styleName; callers that need the name read it from the style.
        Style style = Style.create(nodeType, uniqueStyleId, 4094, this.document.getStyles().makeUniqueName(styleName));
        this.document.getStyles().addStyleInternal(style);
        // Table styles are based on style 11, and other types on the configured default.
        style.setBasedOnIndex(nodeType == 3 ? 11 : defaultStyleId(nodeType));
        return style;
    }

    /**
     * The name a rule's style takes: the class name for ".name" and "element.name", the selector
     * text otherwise.
     */
    private static String styleNameOf(CssSelector selector) {
        // Both ".note" and a chained selector whose second part is ".note" give "note"; any other
        // selector gives its CSS text, such as "h1".
        ClassSelector classSelector = NodeUtils.safeCast(selector, ClassSelector.class);
        if (classSelector == null && selector instanceof ChainedSelector)
            classSelector = NodeUtils.safeCast(((ChainedSelector) selector).getSecond(), ClassSelector.class);
        return classSelector != null ? classSelector.getClassName() : selector.toCss(false);
    }

    /**
     * The suffix that separates same-named styles of different types; an unknown type gives an
     * empty suffix, which leaves a trailing space in the formatted name.
     */
    private static String styleTypeName(int nodeType) {
        switch (nodeType) {
            case 1:
                return "Paragraph";
            case 2:
                return "Character";
            case 3:
                return "Table";
        }
        return "";
    }

    private Style headingStyleFor(CssSelector selector, int nodeType) {
        // Only paragraph rules can map to headings; character and table nodes always go through
        // named styles.
        if (nodeType != 1) return null;

        int builtinStyleIndex;
        // Only the namespace-wildcard forms at indices 6 to 11 map here. Plain "h1" to "h6" fall
        // through to the named-style path.
        switch (headingTags.indexOf(selector.toCss(false))) {
            case 6:
                builtinStyleIndex = 1;
                break;
            case 7:
                builtinStyleIndex = 2;
                break;
            case 8:
                builtinStyleIndex = 3;
                break;
            case 9:
                builtinStyleIndex = 4;
                break;
            case 10:
                builtinStyleIndex = 5;
                break;
            case 11:
                builtinStyleIndex = 6;
                break;
            default:
                builtinStyleIndex = 12287;
                break;
        }

        if (builtinStyleIndex != 12287)
            return this.document.getStyles().getByIdentifier(builtinStyleIndex, true);
        return null;
    }

    private int baseStyleId(Style style, CssSelector selector) throws Exception {
        // Table styles always base on 11, the same base that createStyle gives them.
        if (style.getType() == StyleType.TABLE)
            return 11;

        int styleIndex = 12287;
        // For element.class, the base is the style resolved for the element part with the same
        // node type. This recursion also fills the cache for that element selector.
        if (selector instanceof ChainedSelector) {
            ChainedSelector tsExpr = (ChainedSelector) selector;
            if (tsExpr.getFirst() instanceof NameSelector && tsExpr.getSecond() instanceof ClassSelector) {
                // For "p.note" on a paragraph, "p" is resolved first; if it gives a non-default
                // style, "p.note" is based on it, and otherwise on the configured default.
                Style baseStyle = resolveRuleStyle(tsExpr.getFirst(), style.getType());
                if (baseStyle != null)
                    styleIndex = baseStyle.getIndex();
            }
        }
        if (styleIndex == 12287)
            return defaultStyleId(style.getType());
        return styleIndex;
    }

    private int defaultStyleId(int nodeType) {
        int styleIndex;
        switch (nodeType) {
            case 1:
                styleIndex = this.paragraphStyleIndex;
                break;
            case 2:
                styleIndex = this.characterStyleIndex;
                break;
            case 3:
                // Tables have no configured default, and callers treat the resulting 12287 as no
                // style.
                styleIndex = 12287;
                break;
            default:
                styleIndex = 12287;
                break;
        }
        return styleIndex;
    }

    private void applyFormatting(Style style, PropertySet styleDecls) throws Exception {
        // Unlike DefaultStyleBuilder, declarations are written directly into the style's own
        // formats, even when the list is empty.
        if (style.getType() != StyleType.PARAGRAPH && style.getType() != StyleType.CHARACTER)
            return;

        // Paragraph styles get both paragraph and font formatting, character styles get font
        // formatting only, and table styles are left untouched.
        if (style.getType() == StyleType.PARAGRAPH)
            this.paragraphFormatBuilder.applyNode(style.getParagraphFormat(), styleDecls);

        this.fontBuilder.applyRunFont(style.getFont(), style.getType(), styleDecls);
    }

    /**
     * 标题标签，含带命名空间通配符的形式
     */
    private static final KeywordTable headingTags = new KeywordTable("h1", "h2", "h3", "h4", "h5", "h6", "*|h1", "*|h2", "*|h3", "*|h4", "*|h5", "*|h6");
}
