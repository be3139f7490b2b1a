/*
 * Reduces a set of direct style properties for an element to the inline declarations actually
 * needed, given its ancestors and the class rules. An element stack mirroring the node's ancestor
 * chain is kept in step with a ComputedStyleStack, and the stack persists between calls, so
 * siblings reuse the shared ancestor prefix. resolveStyle computes the element's style once
 * without and once with the direct properties. It then keeps only declarations that differ from
 * the baseline or that later rules for hr, lists, tables, borders and font size add. Link depth
 * and an image-map flag follow each push and pop and affect how invisible borders are written.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

final class InlineStyleResolver {

    /**
     * 读取相对字号选项，并根据保存选项创建样式表和计算样式栈。
     */
    InlineStyleResolver(StyleSheetBuilder classNamer, HtmlSaveOptions saveOptions) {
        // When set, a font-size override is rewritten as a ratio to the parent size in
        // applyFontSizeScale.
        this.relativeFontSize = saveOptions.getExportRelativeFontSize();
        // Parser behavior 2 is used when the output kind is 0, and behavior 0 otherwise.
        int behavior = saveOptions.getHtmlOutputKind() == 0 ? 2 : 0;
        ParserFactory factory = new ParserFactory(behavior);
        // Property definitions looked up by name decide which declarations are tested for
        // redundancy.
        styleSheet = factory.getCounter();
        // Seeded with the class namer's rules, so the computed styles include what the generated
        // classes already supply.
        computedStyles = factory.createStyleSheet(classNamer.getRules());
    }

    private boolean relativeFontSize;
    private ComputedStyleStack computedStyles;

    /**
     * 从计算样式中解析出元素需要的内联样式，并返回CssDeclarations对象。
     * @param node
     * @param properties
     * @return
     */
    final CssDeclarations resolveStyle(ElementNode5 node, PropertySet3 properties) {
        // A null property set yields no declarations and leaves the stack untouched.
        if (properties == null) {
            return CssDeclarations.EMPTY;
        }
        // 把PropertySet3的属性转存到CssDeclarations中。
        CssDeclarations direct = properties.toSheet();
        // Dropped so the element's old inline style does not leak into either computed style
        // below.
        node.getAttributeList().removeAttribute("style");
        // Afterwards the stack top is the node's parent, so currentStyle gives the inherited
        // style.
        syncStack(node);
        // 父元素的计算样式
        CssDeclarations inherited = computedStyles.currentStyle();
        // font0 is the baseline: what the element computes to from rules and inheritance alone,
        // with the element pushed and popped at once.
        ElementNode5 node1 = node;
        InlineStyleResolver context = this;
        pushElement(node1, null);
        // 不带内联样式时元素的计算样式
        CssDeclarations font0 = computedStyles.currentStyle();
        popElement();
        // Pushed again with the direct declarations; it stays on the stack until the popElement at
        // the end.
        pushElement(node, direct);
        // 带内联样式时元素的计算样式
        CssDeclarations font1 = computedStyles.currentStyle();

        // Declarations with a FamilyRule definition count as redundant when they compute the same
        // as the baseline value, or as the definition default if the baseline lacks them.
        // Otherwise keywords are resolved. An unchanged value takes the direct declaration, which
        // is null and skipped when the caller did not set it; a changed value, such as -aw-center
        // becoming center, is added as a new property.
        CopyOnWritePropertyMap overrides = new CopyOnWritePropertyMap();
        for (Declaration decl : font1) {
            boolean redundant = false;
            AbstractStyle def;
            if ((def = this.styleSheet.getStyle(decl.getName())) instanceof FamilyRule) {
                PropertyValue defaultVal = null;
                Declaration disp;
                if ((disp = font0.getDeclaration(decl.getName())) != null) {
                    defaultVal = disp.getValue();
                } else {
                    defaultVal = def.getDefaultValue();
                }
                redundant = isSameComputed(decl.getValue(), defaultVal, inherited, font1);
            }
            PropertyValue rv;
            Declaration resolved;
            if (!redundant && (resolved = (rv = resolveKeywordValue(decl.getValue(), inherited, font1)).equalsValue(decl.getValue()) ? direct.getDeclaration(decl.getName()) : new Property(decl.getName(), rv)) != null) {
                overrides.add(resolved);
            }
        }

        Declaration dec;
        // For ins and del, a computed text-decoration of none is written explicitly, since
        // browsers decorate these elements by default.
        if (("ins".equals(node.getName()) || "del".equals(node.getName()))
                && (dec = font1.getDeclaration("text-decoration")) != null &&
                dec.getValue().equalsValue(KeywordValueList.NONE) && overrides.getProperty("text-decoration") == null) {
            overrides.add(new Property("text-decoration", KeywordValueList.NONE));
        }
        // Table border colors are always written when computed, even if they matched the baseline.
        if ("table".equals(node.getName())) {
            overrides.addIfAbsent(font1.getDeclaration("border-top-color"));
            overrides.addIfAbsent(font1.getDeclaration("border-right-color"));
            overrides.addIfAbsent(font1.getDeclaration("border-bottom-color"));
            overrides.addIfAbsent(font1.getDeclaration("border-left-color"));
        }
        // Box defaults compare against the baseline, while rule defaults and font scaling use the
        // full computed style. Border cleanup runs last so it can remove widths and colors added
        // before it.
        applyBoxDefaults(node, overrides, font0);
        applyRuleDefaults(node, overrides, font1);
        applyFontSizeScale(overrides, font1, inherited);
        applyBorderDefaults(overrides, font1);
        node.getAttributeList().removeAttribute("style");
        // Pops the element pushed with direct styles, leaving the stack at the node's ancestors
        // for the next call.
        popElement();
        return overrides.toImmutable();
    }

    /**
     * Each side is checked on its own, so one invisible side does not affect the others.
     */
    private void applyBorderDefaults(CopyOnWritePropertyMap overrides, CssDeclarations inher) {
        applyBorderSide(overrides, inher, "border-top-style", "border-top-width", "border-top-color");
        applyBorderSide(overrides, inher, "border-right-style", "border-right-width", "border-right-color");
        applyBorderSide(overrides, inher, "border-bottom-style", "border-bottom-width", "border-bottom-color");
        applyBorderSide(overrides, inher, "border-left-style", "border-left-width", "border-left-color");
    }

    /**
     * When a side's computed style is missing or none, its width and color overrides are dropped,
     * as the border would not show. For example, border-top-style none removes border-top-width
     * and border-top-color. Inside an image map the style itself, or an explicit none, is written.
     */
    private void applyBorderSide(CopyOnWritePropertyMap overrides, CssDeclarations inher, String styleProp, String widthProp, String color) {
        Declaration disp;
        {
            if ((disp = inher.getDeclaration(styleProp)) == null || disp.getValue().getFirstTerm().matchesSingle(CssValue.NONE)) {
                overrides.remove(widthProp);
                overrides.remove(color);
                if (this.insideImageMap) {
                    if (disp == null) {
                        disp = new Property(styleProp, CssValue.NONE);
                    }
                    overrides.replace(disp);
                }
            }
        }
    }

    /**
     * For indented elements other than hr, margins the caller and baseline both leave unset are
     * zeroed on the block axis: left and right under vertical writing modes, top and bottom
     * otherwise. ol and ul additionally get zero left and right margins under the same condition.
     */
    private static void applyBoxDefaults(ElementNode5 node, CopyOnWritePropertyMap overrides, CssDeclarations decls) {
        if (BlockIndentFactors.hasIndent(node) && !"hr".equals(node.getName())) {
            boolean vertical;
            Declaration dd;
            if ((dd = decls.getDeclaration("writing-mode")) != null &&
                    (dd.getValue().matchesSingle(CssValue.VERTICAL_RL) || dd.getValue().matchesSingle(CssValue.VERTICAL_LR))) {
                vertical = true;
            } else {
                vertical = false;
            }
            LengthValue2 zeroLength = new LengthValue2(0.0, 4);
            if (vertical) {
                if (overrides.getProperty("margin-left") == null && decls.getDeclaration("margin-left") == null) {
                    overrides.add(new Property("margin-left", zeroLength));
                }
                if (overrides.getProperty("margin-right") == null && decls.getDeclaration("margin-right") == null) {
                    overrides.add(new Property("margin-right", zeroLength));
                }
            } else {
                if (overrides.getProperty("margin-top") == null && decls.getDeclaration("margin-top") == null) {
                    overrides.add(new Property("margin-top", zeroLength));
                }
                if (overrides.getProperty("margin-bottom") == null && decls.getDeclaration("margin-bottom") == null) {
                    overrides.add(new Property("margin-bottom", zeroLength));
                }
            }
        }
        if ("ol".equals(node.getName()) || "ul".equals(node.getName())) {
            LengthValue2 zeroLength = new LengthValue2(0.0, 4);
            if (overrides.getProperty("margin-left") == null && decls.getDeclaration("margin-left") == null) {
                overrides.add(new Property("margin-left", zeroLength));
            }
            if (overrides.getProperty("margin-right") == null && decls.getDeclaration("margin-right") == null) {
                overrides.add(new Property("margin-right", zeroLength));
            }
        }
    }

    /**
     * For hr, a computed text-align other than left, right, justify, start or end (for example,
     * center) is written when no override has it. With a solid top border, color and
     * background-color are written, falling back to an opaque color value.
     */
    private static void applyRuleDefaults(ElementNode5 node, CopyOnWritePropertyMap overrides, CssDeclarations decls) {
        if (!"hr".equals(node.getName())) {
            return;
        }
        Declaration disp;
        if ((disp = decls.getDeclaration("text-align")) != null && overrides.getProperty("text-align") == null) {
            boolean found;
            found = disp.getValue().matchesSingle(CssValue.LEFT) || disp.getValue().matchesSingle(CssValue.RIGHT) || disp.getValue().matchesSingle(CssValue.JUSTIFY) || disp.getValue().matchesSingle(CssValue.START) || disp.getValue().matchesSingle(CssValue.END) ? true : false;
            if (!found) {
                overrides.add(disp);
            }
        }
        boolean visible;
        if (visible = (disp = decls.getDeclaration("border-top-style")) != null && disp.getValue().matchesSingle(CssValue.SOLID)) {
            if (overrides.getProperty("color") == null) {
                Declaration dd;
                if ((dd = decls.getDeclaration("color")) == null) {
                    dd = new Property("color", new ColorValue3(ColorValue.OPAQUE));
                }
                overrides.add(dd);
            }
            if (overrides.getProperty("background-color") == null) {
                Declaration dd;
                if ((dd = decls.getDeclaration("background-color")) == null) {
                    dd = new Property("background-color", new ColorValue3(ColorValue.OPAQUE));
                }
                overrides.add(dd);
            }
        }
    }

    /**
     * Font size is rewritten only in relative mode and only when an override exists. The ratio is
     * the element's size over the parent's: 18pt over 12pt gives 1.5 in unit 7. A ratio within
     * 0.01 of 1 drops the override entirely.
     */
    private void applyFontSizeScale(CopyOnWritePropertyMap overrides, CssDeclarations font1, CssDeclarations font2) {
        if (!relativeFontSize || overrides.getProperty("font-size") == null) {
            return;
        }
        double scale;
        if (MathUtil.isInvalid(scale = relativeFontRatio(font1.getDeclaration("font-size"), font2.getDeclaration("font-size")))) {
            return;
        }
        if (MathUtil.isNear(scale, 1.0, 0.01)) {
            overrides.remove("font-size");
            return;
        }
        PropertyValue pb = new PropertyValue(new LengthValue2(scale, 7));
        overrides.replace(new Property("font-size", pb));
    }

    /**
     * A missing declaration counts as 12pt. An invalid size or a zero parent size returns
     * -Double.MAX_VALUE instead of dividing.
     */
    private static double relativeFontRatio(Declaration font1, Declaration font2) {
        if (font1 != null) {
            font1.getName();
        }
        if (font2 != null) {
            font2.getName();
        }
        double size1 = fontSizeOf(font1);
        double size2 = fontSizeOf(font2);
        if (MathUtil.isInvalid(size1) || MathUtil.isInvalid(size2) || size2 == 0.0) {
            return -Double.MAX_VALUE;
        }
        return size1 / size2;
    }

    /**
     * Missing declarations fall back to 12pt, so an absent parent size still gives a usable ratio.
     */
    private static double fontSizeOf(Declaration font) {
        if (font != null) {
            font.getName();
        }
        if (font != null) {
            font.getValue().getFirstTerm().getType();
        }
        if (font != null) return CssValueUtils.getFontSizePt(font.getValue().getFirstTerm());
        return 12.0;
    }

    /**
     * Both values are resolved first, so a keyword and its resolved direction compare equal.
     */
    private static boolean isSameComputed(PropertyValue brush0, PropertyValue brush1, CssDeclarations inher, CssDeclarations font0) {
        PropertyValue ba = resolveKeywordValue(brush0, inher, font0);
        PropertyValue bb = resolveKeywordValue(brush1, inher, font0);
        if (ba.equalsValue(bb)) return true;
        // Values whose first terms are both numeric zeros count as the same, such as 0pt against 0
        // percent.
        if (isFiniteLength(ba) && isFiniteLength(bb)) return true;
        return false;
    }

    private static boolean isFiniteLength(PropertyValue value) {
        if (value == null) return false;
        // Only number, length and percentage first terms (types 3, 4 and 5) can yield a zero
        // amount. An empty value or any other type stays at the invalid marker, which is not zero.
        double amount = -Double.MAX_VALUE;
        // Only a nonempty value's first term is inspected; later terms are ignored.
        if (value.getCount() > 0) {
            switch (value.getFirstTerm().getType()) {
                case 3:
                    amount = ((NumberValue) value.getFirstTerm()).getNumericValue();
                    break;
                case 4:
                    amount = ((LengthValue2) value.getFirstTerm()).getAmount();
                    break;
                case 5:
                    amount = ((PercentValue) value.getFirstTerm()).getNumericValue();
                    break;
            }
        }
        return MathUtil.isZero(amount);
    }

    /**
     * Only a value made of a single keyword term (type 0) is resolved; anything else is returned
     * as given.
     */
    private static PropertyValue resolveKeywordValue(PropertyValue brush, CssDeclarations inher, CssDeclarations font0) {
        if (brush == null || brush.getCount() != 1 || brush.getFirstTerm().getType() != 0) {
            return brush;
        }
        // The cases follow the keyword table's order: -aw-start takes the element's direction,
        // -aw-match-parent the parent's, and -aw-center becomes center.
        switch (positionKeywords.indexOf((String) brush.getFirstTerm().getValue())) {
            case 0:
                return CssValueUtils.newDirectionValue(CssValueUtils.directionOf(font0));
            case 1:
                return CssValueUtils.newDirectionValue(CssValueUtils.directionOf(inher));
            case 2:
                return new PropertyValue(new TermList(CssValue.CENTER));
            default:
                return brush;
        }
    }

    // 使元素栈与节点的祖先链一致
    private void syncStack(ElementNode5 node) {
        // Keeps the longest common prefix of stack and ancestors, pops the rest and pushes the
        // missing ancestors with no direct styles. For example, a stack of html, body, p1 with
        // ancestors html, body, div stops at index 2, pops p1 and pushes div.
        ElementNode5[] target = node.getAncestors();
        int i;
        for (i = 0; i < target.length && i < elementStack.size(); ++i) {
            if (!CollectionUtil.areEqual(target[i], elementStack.get(i))) {
                break;
            }
        }
        while (elementStack.size() > i) {
            popElement();
        }
        for (int j = i; j < target.length; ++j) {
            pushElement(target[j], null);
        }
    }

    /**
     * 将一个元素压入元素堆栈，计算其样式，统计链接元素的层数，并更新图像地图标志。
     * @param node
     * @param direct
     */
    private void pushElement(FlagHolder node, CssDeclarations direct) {
        // The element list and computed-style stack grow together; popElement must undo each push
        // in reverse order.
        CollectionUtil.add(elementStack, node);
        computedStyles.renderElementWithStyle(node, direct);
        if (isLinkElement(node)) {
            this.linkDepth += 1;
        }
        updateImageMapFlag();
    }

    /**
     * 将当前栈顶元素出栈，并相应地调整状态。
     */
    private void popElement() {
        // Mirrors pushElement: the link depth is decremented for the removed element before the
        // image-map flag is recomputed from the new top.
        elementStack.size();
        int index = elementStack.size() - 1;
        FlagHolder node;
        if (isLinkElement(node = elementStack.get(index))) {
            this.linkDepth -= 1;
        }
        elementStack.remove(index);
        computedStyles.popFrame();
        updateImageMapFlag();
    }

    /**
     * 确定给定节点是否为带有 href 的链接元素。
     */
    private static boolean isLinkElement(FlagHolder node) {
        // The element name is read through getPrefix; only an a element with a nonempty href
        // counts as a link.
        if (!"a".equals(node.getPrefix()))
            return false;
        if (!StringUtil.hasText(node.resolveName("href")))
            return false;
        return true;
    }

    /**
     * 更新 insideImageMap：栈顶元素为 img，且位于链接元素内或带有 usemap 属性时为 true。
     */
    private void updateImageMapFlag() {
        // An empty stack clears the flag; usemap only needs to be present, even if empty.
        FlagHolder node = (elementStack.size() > 0) ? elementStack.get(elementStack.size() - 1) : null;
        this.insideImageMap = node != null && "img".equals(node.getPrefix())
                && (this.linkDepth > 0 || node.resolveName("usemap") != null);
    }

    /**
     * Elements currently pushed, outermost first; it stays parallel to the frames in
     * computedStyles.
     */
    private ArrayList<FlagHolder> elementStack = new ArrayList<FlagHolder>();
    /**
     * Number of link elements on the stack, updated on every push and pop.
     */
    private int linkDepth;
    private boolean insideImageMap;
    private StyleSheet styleSheet;
    /**
     * Position keywords resolved by resolveKeywordValue, by their index in this table.
     */
    private static final tika.words.internal.KeywordTable positionKeywords = new tika.words.internal.KeywordTable("-aw-start",
            "-aw-match-parent", "-aw-center");
}
