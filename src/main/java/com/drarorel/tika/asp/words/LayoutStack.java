/*
 * Tracks the nesting of elements during conversion as a stack of layout boxes. Parallel per-box
 * stacks are pushed together in pushState and popped together in popElement, so they always match
 * elementStack in height: text decoration, borders, direction flags, sequence context, pending
 * alignment, counter scopes, table and locale tracking. openElement computes an element's style
 * through the CSS style stack and pushes a box, and finishElement pops it again. applyContent
 * pushes extra span boxes for generated content taken from a box's additional style slots.
 * openParagraph and openSpan wrap loose content in a synthetic element, and closePending closes it
 * and restores whatever was suspended.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

final class LayoutStack {
    /**
     * Rule sets searched by matchStyle in list order, so later matches overwrite properties from
     * earlier ones.
     */
    private ArrayList<RuleSet> elements;
    private ArrayList<ResolvedPageRule> pageRules;
    private String htmlStyle;
    private String bodyStyle;
    private CssStyleStack document;
    private DisplayUtil styleResolver;
    private RevisionLocaleTracker localeInfo;
    private HtmlElementConverter cssParser;
    private ComputedStyleResolver styleFactory;
    /**
     * Open boxes with the innermost last; getEntry(0) reads the last one and getEntry(1) the one
     * below it.
     */
    private ArrayList<LayoutBox> elementStack;
    /**
     * One decoration state per open box, computed in pushFloat and popped in popElement.
     */
    private ObjectStack<TextDecorationState> floatStack;
    private ObjectStack<BorderPart> boxStack;
    private TableLayoutBuilder tableTracker;
    private TableHelper sequenceTracker;
    /**
     * Holds one flag per open box whose unicode-bidi parses to 1: the flag is 1 when that box's
     * direction is 2, otherwise 0.
     */
    private IntList2 listCounter;
    private VerticalAlignStack pendingState;
    private CounterScope counterState;

    /**
     * Heading styles are built last because initHeadingStyles needs elements, cssParser,
     * styleFactory, document and the html and body styles to be assigned already.
     */
    LayoutStack(ArrayList<RuleSet> elements, ArrayList<ResolvedPageRule> pageRules,
            String htmlStyle, String bodyStyle,
            CssStyleStack document, DisplayUtil styleResolver,
            RevisionLocaleTracker localeInfo, HtmlElementConverter cssParser,
            ComputedStyleResolver styleFactory, TableLayoutBuilder tableTracker,
            boolean compatMode) {
        this.elements = elements; this.pageRules = pageRules;
        this.htmlStyle = htmlStyle; this.bodyStyle = bodyStyle;
        this.document = document; this.styleResolver = styleResolver;
        this.localeInfo = localeInfo; this.cssParser = cssParser;
        this.styleFactory = styleFactory;
        this.tableTracker = tableTracker;
        this.elementStack = new ArrayList<LayoutBox>();
        this.floatStack = new ObjectStack<TextDecorationState>();
        this.boxStack = new ObjectStack<BorderPart>();
        this.sequenceTracker = new TableHelper();
        this.listCounter = new IntList2();
        this.pendingState = new VerticalAlignStack();
        this.counterState = new CounterScope();
        this.compatMode = compatMode;
        initHeadingStyles();
    }

    /**
     * Ids 0 to 6 are filled by initHeadingStyles: 0 holds the body base style and 1 to 6 the h1 to
     * h6 styles.
     */
    final PropertySet headingStyle(int id) { return headingStyles.get(id); }

    final void openElement(StyledElement el, boolean allowsStyle) {
        el.isElement();
        // The element is opened on the style stack first, so currentStyle and styleAt(1) and
        // styleAt(2) reflect it. adjustImageStyle runs before pushState, so getEntry(0) is still
        // the parent.
        document.openElement(el);
        PropertySet style = adjustImageStyle(el, document.currentStyle());
        PropertySet oss = document.styleAt(1);
        PropertySet rps = document.styleAt(2);
        pushState(new KindPairSpan(el, style, oss, rps));
        // Counter rules are applied only when allowsStyle is true; the synthetic p and span and
        // reopened elements pass false.
        if (allowsStyle) applyStyle(style);
        getOpenCount();
    }

    final void finishElement() {
        getOpenCount();
        // With index 0, applyContent only pops a generated-content span left on top, so the
        // following pop removes the element itself.
        applyContent(0, false);
        popElement();
    }

    final void openParagraph() {
        if (spanOpen) return;
        // Acts only when the top element's isElement is false and the top is not a listed tag laid
        // out as a block.
        if (!getEntry(0).element.isElement() && !isFloatBox()) {
            pendingElement = null;
            pendingDepth = 0;
            if (isInlineBox()) {
                // A listed tag laid out inline is suspended. At depth 0 the element is finished
                // and remembered for closePending to reopen; otherwise only its generated-content
                // span is closed and the depth is remembered.
                if (getOpenCount() == 0) {
                    pendingElement = getEntry(0).element;
                    finishElement();
                } else {
                    pendingDepth = getOpenCount();
                    applyContent(0, false);
                }
            }
            // The synthetic p opens without counter rules, and spanOpen makes repeated calls do
            // nothing until closePending.
            openElement(new HtmlDomElement("p", true), false);
            spanOpen = true;
        }
    }

    final void openSpan() {
        if (spanOpen) return;
        // Nothing is suspended here because inline listed tags are skipped; the pending fields are
        // cleared so closePending only closes the span.
        if (!getEntry(0).element.isElement() && !isInlineBox()) {
            openElement(new HtmlDomElement("span", true), false);
            spanOpen = true;
            pendingElement = null;
            pendingDepth = 0;
        }
    }

    final void closePending() {
        if (!spanOpen) return;
        getEntry(0).element.isElement();
        // Closes the synthetic p or span, then restores what openParagraph suspended: it reopens
        // the element without counter rules, or pushes the generated span at pendingDepth again
        // with addStyle false.
        finishElement();
        if (pendingElement != null) {
            openElement(pendingElement, false);
        } else if (pendingDepth != 0) {
            applyContent(pendingDepth, false);
        }
        spanOpen = false;
        pendingElement = null;
        pendingDepth = 0;
    }

    final int getWritingMode() {
        String value = getCurrentStyle().getString("writing-mode");
        // Falls back to 0 when the computed writing-mode equals the empty string.
        if (!MessageFormatter.areEqual(value, ""))
            return StyleValueHelper.parseWritingMode(value);
        return 0;
    }

    final boolean isRootLevel() {
        // rootDirection is the direction of the nearest block box, set in pushState.
        return getEntry(0).rootDirection == 2;
    }

    final FloatUtil getListCounter() {
        return new FloatUtil(listCounter.toArray());
    }

    final boolean isPreserveSpace() {
        CssDeclaration prop = getCurrentStyle().get("white-space");
        // A missing white-space declaration gives false; the same holds in the two checks below.
        if (prop != null && prop.getValue().matchesSingle(CssValue.PRE))
            return true;
        return false;
    }

    final boolean isPreLineSpace() {
        CssDeclaration prop = getCurrentStyle().get("white-space");
        if (prop != null && prop.getValue().matchesSingle(CssValue.PRE_LINE))
            return true;
        return false;
    }

    final boolean isNoWrapSpace() {
        CssDeclaration prop = getCurrentStyle().get("white-space");
        if (prop != null && prop.getValue().matchesSingle(CssValue.NOWRAP))
            return true;
        return false;
    }

    final boolean isBlockBox() {
        return getEntry(0).block;
    }

    final boolean isParentBlock() {
        LayoutBox parent = getEntry(1);
        if (parent != null) return parent.block;
        return false;
    }

    final int getParentLevel() {
        LayoutBox parent = getEntry(1);
        if (parent != null) return parent.level;
        // Returns 15 when there is no parent, the same display-type code that pushState uses to
        // force visibility 2.
        return 15;
    }

    final boolean hasContent() {
        // Set in pushState from child nodes or text; applyContent also sets it when a generated
        // span's style is applied.
        return getEntry(0).hasContent;
    }

    final boolean applyContent(int index, boolean addStyle) {
        // Closes an open generated span first, so at most one span sits above its element.
        if (getOpenCount() != 0) popElement();
        LayoutBox box = getEntry(0);
        if (index != 0) {
            // Slot index of the current element's box supplies the style; a span is pushed only if
            // that style has a parsable content value.
            PropertySet style = getEntry(0).styleAt(index);
            PartSequence spec = null;
            CssDeclaration prop = style.get("content");
            if (prop != null) spec = PartSequence.parse(prop.getValue());
            if (spec != null) {
                HtmlDomElement node = new HtmlDomElement("span", true);
                pushState(new IndexedSpan(node, style, index, spec));
                // A span whose visibility is 2 is removed at once, so it leaves no box and
                // hasContent stays unchanged.
                if (getEntry(0).visibility == 2) popElement();
                else if (addStyle) {
                    applyStyle(style);
                    // Marks the owning box captured before the push, not the new span.
                    box.hasContent = true;
                }
            }
        }
        // Reports whether the top box's depth now equals index, which tells callers whether a
        // generated span for that slot stayed open.
        if (getOpenCount() == index) return true;
        return false;
    }

    final PropertySet matchStyle(String name) {
        MessageFormatter.checkNotNull(name);
        PropertyMapBuilder match = new PropertyMapBuilder();
        boolean found = false;
        for (RuleSet rs : elements) {
            for (CssSelector node : rs.getItems()) {
                // Selectors are compared by their CSS text, so only an exact textual match such as
                // *|h1 counts. A selector listed twice in one rule set merges that style twice.
                if (MessageFormatter.areEqual(node.toCss(false), name)) {
                    found = true;
                    match.replaceAll(rs.getStyle());
                }
            }
        }
        // Returns null when nothing matched, otherwise the resolved merged style.
        if (found) return styleFactory.resolve(match.build());
        return null;
    }

    final String getGeneratedContent() {
        String result = "";
        PartSequence spec = getEntry(0).getContent();
        // Formats the current box's content spec against the parent element and the live counters;
        // the result stays empty when the box has no spec.
        if (spec != null)
            result = TextFormatVisitor.format(spec, getEntry(1).element, counterState);
        return result;
    }

    final SizeF getBoxSize() {
        // Starts at the second box from the top, so the current box's own size is ignored and the
        // nearest ancestor with a size wins; returns null if no ancestor has one.
        for (int index = elementStack.size() - 2; index >= 0; index--) {
            LayoutBox box = elementStack.get(index);
            if (box.size != null) return box.size;
        }
        return null;
    }

    final Iterable<RuleSet> getElements() { return elements; }
    final ArrayList<CssSelector> getAllRules() { return document.currentRules(); }

    final boolean isEmpty() {
        if (elementStack.size() == 0) return true;
        return false;
    }

    /**
     * Both read the top box and throw a NullPointerException on an empty stack, because getEntry
     * then returns null.
     */
    final PropertySet getCurrentStyle() { return getEntry(0).styleAt(0); }
    final PropertySet getContainerStyle() { return getEntry(0).styleAt(1); }
    final InsertDeleteRevision getPrimaryMetrics() { return localeInfo.getCurrentInsertion(); }
    final InsertDeleteRevision getSecondaryMetrics() { return localeInfo.getCurrentDeletion(); }
    final int getVisibility() { return getEntry(0).visibility; }
    final TableLayoutBuilder getTableTracker() { return tableTracker; }
    final StyledElement getCurrentElement() { return getEntry(0).element; }
    final LayoutBox getCurrentEntry() { return getEntry(0); }
    final int getLevel() { return getEntry(0).level; }
    final TextDecorationState peekFloat() { return floatStack.peek(); }
    final BorderPart peekBox() { return boxStack.peek(); }
    final ChainNode getCounters() { return sequenceTracker.currentContext(); }
    final VerticalAlignHolder getPendingState() { return pendingState.getCurrent(); }
    final int getLocaleId() { return localeInfo.getLocaleId(); }
    final int getLocaleIdBi() { return localeInfo.getLocaleIdBi(); }
    final int getLocaleIdFarEast() { return localeInfo.getLocaleIdFarEast(); }

    private void initHeadingStyles() {
        // Each heading style starts from the default style of a bare hN element and is overlaid
        // with rules written exactly as *|hN, so author rules win over the defaults.
        for (int level = 1; level <= 6; level++) {
            PropertyMapBuilder match = new PropertyMapBuilder();
            PropertySet def = parseStyle(MessageFormatter.format("h{0}", level));
            match.replaceAll(def);
            PropertySet match2 = matchStyle(MessageFormatter.format("*|h{0}", level));
            if (match2 != null) match.replaceAll(match2);
            headingStyles.set(level, match.build());
        }
        // Slot 0 is computed by opening temporary html and body elements with the supplied inline
        // styles on the style stack.
        HtmlElementNode html = HtmlElementNode.create("html");
        html.putAttribute("style", htmlStyle);
        document.openElement(html);
        HtmlElementNode body = HtmlElementNode.createChild("body", html);
        body.putAttribute("style", bodyStyle);
        document.openElement(body);
        PropertySet style = document.currentStyle();
        PropertyMapBuilder match = new PropertyMapBuilder(style);
        // The body's background colour is left out of this base style.
        match.remove("background-color");
        headingStyles.set(0, match.build());
        // Both temporary elements are closed again, so the style stack is back at its starting
        // depth before any real element opens.
        document.closeElement();
        document.closeElement();
    }

    private void pushState(LayoutBox box) {
        StyledElement element = box.element;
        if (elementStack.size() > 0 && getCurrentElement().isElement())
            element.isElement();
        // A box has content when its element has a first child or non-empty text.
        box.hasContent = (element.getFirstChild() != null)
            || (element.getTextContent().length() > 0);
        // A body tag always counts as a block, whatever its display value.
        box.block = (DisplayUtil.isDisplayBlock(element, box.styleAt(0))
            || "body".equals(element.getTagName()));
        box.level = DisplayUtil.getDisplayType(box.styleAt(0));
        // Computed before the box is added, so it finds the enclosing block among the boxes
        // already open.
        box.parent = findEnclosingBlock();
        // Block boxes use their own direction and inline boxes take their enclosing block's. With
        // no enclosing block, rootDirection keeps its initial value.
        if (box.block) box.rootDirection = StyleValueHelper.parseDirection(box.styleAt(0));
        else if (box.parent != null) box.rootDirection = StyleValueHelper.parseDirection(box.parent.styleAt(0));
        box.direction = StyleValueHelper.parseDirection(box.styleAt(0));
        // Paired with exitElement in popElement under the same condition.
        if (!element.isElement()) tableTracker.enterElement(box.element, box.styleAt(0), box.level);
        // Visibility starts from the parent's, or 0 for the first box, and display type 15 forces
        // it to 2. A value of 2 is never lowered for descendants. Otherwise visible or shown gives
        // 1 and hidden gives 0, so a hidden child of a visible parent goes from 1 to 0.
        int visibility = 0;
        if (elementStack.size() != 0) visibility = getVisibility();
        if (visibility != 2 && box.level == 15) visibility = 2;
        if (visibility != 2) {
            CssDeclaration prop = box.styleAt(0).get("visibility");
            if (prop != null) {
                if (prop.getValue().matchesSingle(CssValue.VISIBLE) || prop.getValue().matchesSingle(CssValue.SHOWN)) visibility = 1;
                else if (prop.getValue().matchesSingle(CssValue.HIDDEN)) visibility = 0;
            }
        }
        box.visibility = visibility;
        computeBoxSize(box);
        localeInfo.enter(element, box.styleAt(0));
        // The box is added before the parallel pushes because each of them reads getEntry(0).
        NodeUtils.add(elementStack, box);
        applyListCounter(getEntry(0), true);
        pushFloat();
        pushBlockBox();
        sequenceTracker.pushContext(getEntry(0));
        pendingState.pushVerticalAlign(box);
        counterState.enterScope();
    }

    private static void computeBoxSize(LayoutBox box) {
        double width = box.styleAt(0).getNumber("width");
        double minWidth = box.styleAt(0).getNumber("min-width");
        double height = box.styleAt(0).getNumber("height");
        double minHeight = box.styleAt(0).getNumber("min-height");
        // Takes the larger of the minimum and specified size on each axis, so width 100 with
        // min-width 150 gives 150. The size is set only when both results are defined.
        double valueWidth = Math.max(minWidth, width);
        double valueHeight = Math.max(minHeight, height);
        if (!DoubleUtil.isUndefined(valueWidth) && !DoubleUtil.isUndefined(valueHeight))
            box.size = new SizeF(valueWidth, valueHeight);
    }

    private void popElement() {
        elementStack.size();
        // Table exit and flag removal read the box while it is still on top, before it is removed
        // below.
        if (!getCurrentElement().isElement()) tableTracker.exitElement();
        applyListCounter(getEntry(0), false);
        // The document's current element is closed only when the top box's depth is 0.
        if (getOpenCount() == 0) {
            document.closeElement();
        }
        elementStack.remove(elementStack.size() - 1);
        localeInfo.exit();
        // Every parallel stack is popped once, keeping its height equal to elementStack's.
        floatStack.pop();
        boxStack.pop();
        sequenceTracker.popContext();
        pendingState.pop();
        counterState.exitScope();
    }

    private PropertySet adjustImageStyle(StyledElement el, PropertySet set) {
        // Runs before the image's box is pushed, so getEntry(0) is its parent. A single-child a is
        // skipped to reach an enclosing span.
        if ("img".equals(el.getTagName())) {
            LayoutBox parent = getEntry(0);
            if (parent != null && "a".equals(parent.element.getTagName()) &&
                parent.element.hasSingleChild()) parent = getEntry(1);
            if (parent != null && "span".equals(parent.element.getTagName()) &&
                parent.element.hasSingleChild()) {
                CssDeclaration prop = parent.styleAt(0).get("position");
                // When that single-child span is absolutely positioned, its position, z-index,
                // left and three margins are copied into the image's style wherever the image does
                // not already declare them.
                if (prop != null && prop.getValue().matchesSingle(CssValue.ABSOLUTE)) {
                    PropertyMapBuilder match = new PropertyMapBuilder(set);
                    match.addIfAbsent(prop);
                    match.addIfAbsent(parent.styleAt(0).get("z-index"));
                    match.addIfAbsent(parent.styleAt(0).get("margin-left"));
                    match.addIfAbsent(parent.styleAt(0).get("margin-right"));
                    match.addIfAbsent(parent.styleAt(0).get("margin-top"));
                    match.addIfAbsent(parent.styleAt(0).get("left"));
                    set = match.build();
                }
            }
        }
        return set;
    }

    private boolean isInlineBox() {
        // A listed tag whose box is not a block.
        if (isBlockTag(getCurrentElement()) && !isBlockBox()) return true;
        return false;
    }

    private boolean isFloatBox() {
        // A listed tag whose box is a block.
        if (isBlockTag(getCurrentElement()) && isBlockBox()) return true;
        return false;
    }

    private static boolean isBlockTag(StyledElement el) {
        String name = el.getTagName();
        // Any of the 27 names in blockTags, at indices 0 to 26, returns true, including a, span
        // and font.
        switch (blockTags.indexOf(name)) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
            case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18:
            case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26:
                return true;
        }
        return false;
    }

    private LayoutBox findEnclosingBlock() {
        LayoutBox block = null;
        // Returns the top box if it is a block, otherwise that box's recorded enclosing block, so
        // the lookup takes one step; returns null on an empty stack.
        if (elementStack.size() > 0) {
            if (elementStack.get(elementStack.size() - 1).block)
                block = elementStack.get(elementStack.size() - 1);
            else
                block = elementStack.get(elementStack.size() - 1).parent;
        }
        return block;
    }

    private void pushFloat() {
        TextDecorationState last;
        // The first box, or a box with a float declaration, starts from a fresh state. Other boxes
        // build on the parent's state before applying their own style.
        if (floatStack.size() > 0 && getEntry(0).styleAt(0).get("float") == null)
            last = floatStack.peek();
        else
            last = new TextDecorationState();
        last = last.applyDecoration(getEntry(0).styleAt(0), compatMode);
        floatStack.push(last);
    }

    private void pushBlockBox() {
        // Block boxes start from a default border. An inline box whose own border resolves as
        // absent reuses the entry below it.
        if (getEntry(0).block) {
            boxStack.push(BorderPart.createDefault());
            return;
        }
        BorderPart box = BorderPart.resolveShared(getEntry(0).styleAt(0));
        if (box.isAbsent() && boxStack.size() > 0)
            box = boxStack.peek();
        boxStack.push(box);
    }

    private LayoutBox getEntry(int offset) {
        // Offset 0 is the top box and 1 the one below it. Out-of-range offsets, including any
        // offset on an empty stack, give null instead of throwing.
        int index = elementStack.size() - offset - 1;
        LayoutBox entry = null;
        if (index >= 0 && index < elementStack.size())
            entry = elementStack.get(index);
        return entry;
    }

    private void applyListCounter(LayoutBox element, boolean block) {
        // Called with block true after a push and false before a pop of the same box, so each flag
        // is removed by the matching pop as long as unicode-bidi still parses to 1.
        int unicodeBidi = StyleValueHelper.parseUnicodeBidi(element.styleAt(0), element.block);
        if (unicodeBidi == 1) {
            if (block) {
                if (element.direction == 2) listCounter.add(1);
                else listCounter.add(0);
            } else {
                listCounter.getCount();
                listCounter.removeAt(listCounter.getCount() - 1);
            }
        }
    }

    private void applyStyle(PropertySet set) {
        // Parses counter rules from the style and applies them to the current counter scope opened
        // in pushState.
        CounterSpec spec = CounterSpec.parse(set);
        spec.applyTo(counterState);
    }

    private int getOpenCount() {
        LayoutBox box = getEntry(0);
        // Returns zero for an empty stack.
        if (box != null) return box.getDepth();
        return 0;
    }

    final PropertySet findDocumentStyle(String name) {
        // The first page rule with any selector matching name wins. When none match, the result is
        // PropertySet.EMPTY, not null.
        for (ResolvedPageRule rule : pageRules) {
            for (AttributeValueTest selector : rule.getSelector()) {
                if (selector.matches(name)) {
                    return styleFactory.resolve(rule.getDeclaration());
                }
            }
        }
        return PropertySet.EMPTY;
    }

    final CssDeclaration getParentTextAlign() {
        if (elementStack.size() > 1) {
            // Returns the text-align of the box below the top, or null with fewer than two boxes
            // or no declaration.
            return elementStack.get(elementStack.size() - 2).styleAt(0).get("text-align");
        }
        return null;
    }

    private PropertySet parseStyle(String name) {
        // Gives the default style of a bare element of that name, resolved without author rules.
        HtmlElementNode element = new HtmlElementNode(name);
        PropertySet style = cssParser.convert(element);
        return styleFactory.resolve(style);
    }

    private IdMap2<PropertySet> headingStyles = new IdMap2<PropertySet>();
    /**
     * True while a synthetic p or span from openParagraph or openSpan is open.
     */
    private boolean spanOpen;
    /**
     * What openParagraph suspended: an element to reopen, or a generated-content depth to restore.
     * At most one of the two is set.
     */
    private StyledElement pendingElement;
    private int pendingDepth;
    /**
     * Passed to each decoration state computed in pushFloat.
     */
    private boolean compatMode;
    private static final KeywordTable blockTags = new KeywordTable(
        "div", "li", "p", "h1", "h2", "h3", "h4", "h5", "h6", "center", "pre", "blockquote",
        "a", "b", "big", "em", "i", "s", "small", "strike", "strong", "sub", "sup", "tt", "u",
        "span", "font"
    );
}
