/*
 * Tracks the nesting of elements while a styled XHTML tree is laid out, keeping one CssContext per
 * open element on a stack whose top is the last list item. Each push also computes the entry's
 * block flag, direction, visibility and size, then pushes matching state onto the float, border,
 * bidi, table, alignment, section-counter and locale stacks. Each pop unwinds those stacks in
 * step, so every push must be matched by exactly one pop. openParagraph, openSpan and closeSpan
 * wrap loose text in a synthetic p or span element and restore the interrupted element or level
 * afterwards. The constructor precomputes body and heading styles by rendering throwaway html/body
 * frames and popping them again.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.IntList2;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class LayoutContext {
    private ArrayList<RuleGroup> rules;
    private ArrayList<PageRule2> fontFaces;
    private String htmlStyle;
    private String bodyStyle;
    private StyleTracker documentBuilder;
    private DisplayRules tagClassifier;
    private RevisionTracker2 localeSource;
    private HtmlElementConverter styleResolver;
    private StyleResolver styleFactory;
    /**
     * Entries are appended on push and removed from the end on pop; getElementAt(0) is the last
     * item and getElementAt(1) its parent.
     */
    private ArrayList<CssContext> elementStack;
    /**
     * Kept the same height as elementStack: pushElement pushes to this stack and the next one once
     * per entry, and popElement pops each of them once.
     */
    private ObjectStack<TextDecorationState> floatStack;
    private ObjectStack<BorderProps> blockStack;
    private BoxContext textSink;
    private PropertyUpdater tableState;
    private IntList2 counterStack;
    private VerticalAlignStack imageState;
    private CounterScope sectionState;
    // Index 0 holds the body defaults, 1..6 the heading styles.
    private FloatArrayMap<CssDeclarations> levelStyles = new FloatArrayMap<>();
    /**
     * True while a synthetic p or span from openParagraph or openSpan is open; closeSpan clears it
     * together with the two pending fields.
     */
    private boolean spanOpen;
    /**
     * Element closed by openParagraph so the synthetic paragraph is not nested in it; closeSpan
     * reopens it.
     */
    private FlagHolder pendingElement;
    /**
     * Nonzero depth that openParagraph popped back from; closeSpan restores it through popToLevel.
     */
    private int pendingLevel;
    private boolean keepBreaks;

    LayoutContext(ArrayList<RuleGroup> rules, ArrayList<PageRule2> fontFaces, String htmlStyle, String bodyStyle, StyleTracker documentBuilder, DisplayRules tagClassifier, RevisionTracker2 localeSource, HtmlElementConverter styleResolver, StyleResolver styleFactory, BoxContext textSink, boolean keepBreaks) {
        this.rules = rules;
        this.fontFaces = fontFaces;
        this.htmlStyle = htmlStyle;
        this.bodyStyle = bodyStyle;
        this.documentBuilder = documentBuilder;
        this.tagClassifier = tagClassifier;
        this.localeSource = localeSource;
        this.styleResolver = styleResolver;
        this.styleFactory = styleFactory;
        this.textSink = textSink;
        this.elementStack = new ArrayList<>();
        this.floatStack = new ObjectStack<>();
        this.blockStack = new ObjectStack<>();
        this.tableState = new PropertyUpdater();
        this.counterStack = new IntList2();
        this.imageState = new VerticalAlignStack();
        this.sectionState = new CounterScope();
        this.keepBreaks = keepBreaks;
        // Must run last: initDefaults reads rules, styleFactory, styleResolver and
        // documentBuilder, which are assigned above.
        initDefaults();
    }

    final CssDeclarations getLevelStyle(int level) {
        return this.levelStyles.get(level);
    }

    /**
     * Rendering pushes a style frame in documentBuilder; the entry captures the builder's styles
     * at depths 0, 1 and 2 and popElement later pops that frame. When the flag is true, the new
     * style's counter directives are applied to sectionState.
     */
    final void openElement(FlagHolder current, boolean isFirstChild) {
        current.hasContent();
        this.documentBuilder.renderElement(current);
        // Must run before pushElement, because adjustImageStyle inspects the current top entry as
        // the image's parent.
        CssDeclarations newStyle = adjustImageStyle(current, this.documentBuilder.currentStyle());
        pushElement(new EmptyLevelStyle(current, newStyle, this.documentBuilder.styleAt(1), this.documentBuilder.styleAt(2)));
        if (isFirstChild) {
            applyStyle(newStyle);
        }
        getChildCount();
    }

    final void closeCurrent() {
        getChildCount();
        // Pops any depth-specific entry first, so the following popElement removes the element
        // entry itself.
        popToLevel(0, false);
        popElement();
    }

    final void openParagraph() {
        // Runs only when no synthetic wrapper is open, the top element has no content, and it is
        // not a listed tag that displays as block.
        if (!this.spanOpen && !getElementAt(0).owner.hasContent() && !isBlockTagged()) {
            this.pendingElement = null;
            this.pendingLevel = 0;
            // A listed tag shown inline cannot hold the paragraph, so it is closed or unwound
            // first and remembered for closeSpan.
            if (shouldOpenSpan()) {
                // Depth 0 means a plain element entry: close it entirely and keep its owner for
                // reopening. Otherwise only the depth entry is popped and its depth is kept.
                if (getChildCount() == 0) {
                    this.pendingElement = getElementAt(0).owner;
                    closeCurrent();
                } else {
                    this.pendingLevel = getChildCount();
                    popToLevel(0, false);
                }
            }
            openElement(new Element4("p", true), false);
            this.spanOpen = true;
        }
    }

    final void openSpan() {
        // Unlike openParagraph, a span is opened only when the top element is not an
        // inline-displayed listed tag.
        if (!this.spanOpen && !getElementAt(0).owner.hasContent() && !shouldOpenSpan()) {
            openElement(new Element4("span", true), false);
            this.spanOpen = true;
            this.pendingElement = null;
            this.pendingLevel = 0;
        }
    }

    final void closeSpan() {
        if (this.spanOpen) {
            getElementAt(0).owner.hasContent();
            closeCurrent();
            if (this.pendingElement != null) {
                openElement(this.pendingElement, false);
            } else if (this.pendingLevel != 0) {
                popToLevel(this.pendingLevel, false);
            }
            this.spanOpen = false;
            this.pendingElement = null;
            this.pendingLevel = 0;
        }
    }

    final int getWritingMode() {
        String value = getCurrentStyle().getString("writing-mode");
        // Parsed only when writing-mode holds non-empty text; otherwise mode 0 is reported.
        if (!MessageFormatter.equalsText(value, "")) {
            return CssValueUtils.parseWritingMode(value);
        }
        return 0;
    }

    final boolean isFloating() {
        // blockDirection is taken from the entry's own style when it is block, otherwise from its
        // nearest block ancestor.
        if (getElementAt(0).blockDirection == 2) {
            return true;
        }
        return false;
    }

    final PackedFloatPair getCounterSnapshot() {
        return new PackedFloatPair(this.counterStack.getPacked());
    }

    final boolean isPreserveSpace() {
        Declaration declaration = getCurrentStyle().getDeclaration("white-space");
        if (declaration != null && declaration.getValue().equalsValue(CssValue.PRE)) {
            return true;
        }
        return false;
    }

    final boolean isPreLine() {
        Declaration declaration = getCurrentStyle().getDeclaration("white-space");
        if (declaration != null && declaration.getValue().equalsValue(CssValue.PRE_LINE)) {
            return true;
        }
        return false;
    }

    final boolean isNoWrap() {
        Declaration declaration = getCurrentStyle().getDeclaration("white-space");
        if (declaration != null && declaration.getValue().equalsValue(CssValue.NOWRAP)) {
            return true;
        }
        return false;
    }

    final boolean isBlock() {
        return getElementAt(0).block;
    }

    final boolean isParentBlock() {
        CssContext entry = getElementAt(1);
        if (entry != null) {
            return entry.block;
        }
        return false;
    }

    final int getParentDepth() {
        CssContext entry = getElementAt(1);
        if (entry != null) {
            return entry.level;
        }
        // With no parent, 15 is returned, the same level that pushElement treats as forcing
        // visibility 2.
        return 15;
    }

    /**
     * Replaces any depth entry on top, then, for a nonzero level, pushes a span entry built from
     * that level's style when its content declaration parses. The result is true when the top
     * depth now equals level, so it is false when no content was found.
     */
    final boolean popToLevel(int level, boolean addContent) {
        if (getChildCount() != 0) {
            popElement();
        }
        CssContext elementEntry = getElementAt(0);
        if (level != 0) {
            CssContext entry = getElementAt(0);
            CssDeclarations style = entry.getStyleAt(level);
            Declaration declaration = style.getDeclaration("content");
            OperationList list = declaration != null ? OperationList.parse(declaration.getValue()) : null;
            if (list != null) {
                FlagHolder element = new Element4("span", true);
                pushElement(new LevelStyle(element, style, level, list));
                // A span pushed under an invisible (2) element is removed at once. With
                // addContent, its counters are applied and the owning entry, captured before the
                // push, is flagged as having text.
                if (getElementAt(0).visibility == 2) {
                    popElement();
                } else if (addContent) {
                    applyStyle(style);
                    elementEntry.hasText = true;
                }
            }
        }
        return getChildCount() == level;
    }

    /**
     * Every rule whose selector text equals selectorValue is merged into the builder in rule
     * order. Null means no match, which differs from an empty style.
     */
    final CssDeclarations findRuleStyle(String selectorValue) {
        StringUtil.requireNonNull(selectorValue);
        boolean found = false;
        CopyOnWritePropertyMap builder = new CopyOnWritePropertyMap();
        for (RuleGroup rule : this.rules) {
            for (Selector selector : rule.getSelectors()) {
                if (MessageFormatter.equalsText(selector.getText(false), selectorValue)) {
                    found = true;
                    builder.replaceAll(rule.getStyle());
                }
            }
        }
        if (found) {
            return this.styleFactory.resolve(builder.toImmutable());
        }
        return null;
    }

    final String getGeneratedContent() {
        OperationList operations = getElementAt(0).getCascade();
        if (operations != null) {
            // Operations from the top entry's cascade are rendered against the parent's owner and
            // the current section counters.
            return XmlTextAppender.render(operations, getElementAt(1).owner, this.sectionState);
        }
        return "";
    }

    final Dimensions getNearestSize() {
        // Starts at size minus 2, so the top entry itself is skipped and only ancestors are
        // searched, innermost first.
        for (int i = this.elementStack.size() - 2; i >= 0; i--) {
            CssContext entry = this.elementStack.get(i);
            if (entry.dimensions != null) {
                return entry.dimensions;
            }
        }
        return null;
    }

    final Iterable<RuleGroup> getRules() {
        return this.rules;
    }

    final ArrayList<Selector> getStyleList() {
        return this.documentBuilder.currentDeclarations();
    }

    final boolean isEmpty() {
        return this.elementStack.size() == 0;
    }

    final CssDeclarations getCurrentStyle() {
        return getElementAt(0).getStyleAt(0);
    }

    final CssDeclarations getAfterStyle() {
        return getElementAt(0).getStyleAt(1);
    }

    final FontInfo getLatinFont() {
        return this.localeSource.currentInsert();
    }

    final FontInfo getComplexFont() {
        return this.localeSource.currentDelete();
    }

    final int getVisibility() {
        return getElementAt(0).visibility;
    }

    final BoxContext getTextSink() {
        return this.textSink;
    }

    final FlagHolder getCurrentElement() {
        return getElementAt(0).owner;
    }

    final boolean hasText() {
        return getElementAt(0).hasText;
    }

    final CssContext getCurrentEntry() {
        return getElementAt(0);
    }

    final int getCurrentLevel() {
        return getElementAt(0).level;
    }

    final TextDecorationState peekFloat() {
        return this.floatStack.peek();
    }

    final BorderProps peekBlock() {
        return this.blockStack.peek();
    }

    final FallbackChain getTableState() {
        return this.tableState.currentChain();
    }

    final VerticalAlignHolder getImageState() {
        return this.imageState.peekAlign();
    }

    final int getLocaleId() {
        return this.localeSource.getLocaleId();
    }

    final int getLocaleIdBi() {
        return this.localeSource.getLocaleIdBi();
    }

    final int getLocaleIdFarEast() {
        return this.localeSource.getLocaleIdFarEast();
    }

    private void initDefaults() {
        // Each heading style is the converter's default for a bare h1 to h6 element, overlaid with
        // any stylesheet rule whose selector text is written exactly as *|hN.
        for (int i = 1; i <= 6; i++) {
            CopyOnWritePropertyMap map = new CopyOnWritePropertyMap();
            map.replaceAll(createStyle(MessageFormatter.format("h{0}", Integer.valueOf(i))));
            CssDeclarations rule = findRuleStyle(MessageFormatter.format("*|h{0}", Integer.valueOf(i)));
            if (rule != null) {
                map.replaceAll(rule);
            }
            this.levelStyles.set(i, map.toImmutable());
        }
        XhtmlElement element = XhtmlElement.create("html");
        element.setAttribute("style", this.htmlStyle);
        this.documentBuilder.renderElement(element);
        // The body is rendered as a child of html so that it inherits html's styles; level 0 takes
        // the resulting body style without background-color.
        XhtmlElement body = XhtmlElement.createChild("body", element);
        body.setAttribute("style", this.bodyStyle);
        this.documentBuilder.renderElement(body);
        CssDeclarations style = this.documentBuilder.currentStyle();
        CopyOnWritePropertyMap builder = new CopyOnWritePropertyMap(style);
        builder.remove("background-color");
        this.levelStyles.set(0, builder.toImmutable());
        // Both frames pushed by the two renderElement calls are popped, leaving documentBuilder at
        // its starting depth.
        this.documentBuilder.popFrame();
        this.documentBuilder.popFrame();
    }

    private void pushElement(CssContext entry) {
        FlagHolder element = entry.owner;
        // Every field set below is computed before the entry is appended, so getVisibility and
        // getParentBlock still see the parent.
        if (this.elementStack.size() > 0 && getCurrentElement().hasContent()) {
            element.hasContent();
        }
        // hasText starts true when the element has a previous sibling or a non-empty namespace.
        entry.hasText = element.getPrevious() != null || element.getNamespace().length() > 0;
        entry.block = DisplayRules.isBlockDisplay(element, entry.getStyleAt(0)) || "body".equals(element.getTagName());
        entry.level = DisplayRules.getDisplayCode(entry.getStyleAt(0));
        entry.parentBlock = getParentBlock();
        if (entry.block) {
            entry.blockDirection = CssValueUtils.directionOf(entry.getStyleAt(0));
        } else if (entry.parentBlock != null) {
            entry.blockDirection = CssValueUtils.directionOf(entry.parentBlock.getStyleAt(0));
        }
        entry.direction = CssValueUtils.directionOf(entry.getStyleAt(0));
        if (!element.hasContent()) {
            this.textSink.openElement(entry.owner, entry.getStyleAt(0), entry.level);
        }
        // Visibility is inherited from the parent and 2 is sticky: a parent at 2 or a level of 15
        // forces 2 and ignores the visibility property. Otherwise hidden or collapse give 1 and
        // visible gives 0; for example, a parent at 1 with visible gives 0.
        int visibility = this.elementStack.size() != 0 ? getVisibility() : 0;
        if (visibility != 2 && entry.level == 15) {
            visibility = 2;
        }
        if (visibility != 2) {
            Declaration declaration = entry.getStyleAt(0).getDeclaration("visibility");
            if (declaration != null) {
                if (declaration.getValue().equalsValue(CssValue.HIDDEN) || declaration.getValue().equalsValue(CssValue.COLLAPSE)) {
                    visibility = 1;
                } else if (declaration.getValue().equalsValue(CssValue.VISIBLE)) {
                    visibility = 0;
                }
            }
        }
        entry.visibility = visibility;
        computeSize(entry);
        this.localeSource.processElement(element, entry.getStyleAt(0));
        // The helpers below read getElementAt(0), so the append must come first for them to see
        // the new entry.
        CollectionUtil.append(this.elementStack, entry);
        updateCounter(getElementAt(0), true);
        pushFloat();
        pushBlock();
        this.tableState.update(getElementAt(0));
        this.imageState.push(entry);
        this.sectionState.enterScope();
    }

    /**
     * Each axis uses the larger of its minimum and preferred value, e.g. width 100 with min-width
     * 150 gives 150. If any value is NaN, Math.max yields NaN and no dimensions are stored; both
     * axes must be finite.
     */
    private static void computeSize(CssContext entry) {
        double preferredWidth = entry.getStyleAt(0).getNumber("width");
        double minWidth = entry.getStyleAt(0).getNumber("min-width");
        double preferredHeight = entry.getStyleAt(0).getNumber("height");
        double minHeight = entry.getStyleAt(0).getNumber("min-height");
        double width = Math.max(minWidth, preferredWidth);
        double height = Math.max(minHeight, preferredHeight);
        if (!MathUtil.isNaNOrInfinite(width) && !MathUtil.isNaNOrInfinite(height)) {
            entry.dimensions = new Dimensions(width, height);
        }
    }

    private void popElement() {
        this.elementStack.size();
        // Teardown runs before removal so that updateCounter sees the same entry that pushElement
        // used. Only depth-0 entries pop a documentBuilder frame, since only openElement rendered
        // one.
        if (!getCurrentElement().hasContent()) {
            this.textSink.closeElement();
        }
        updateCounter(getElementAt(0), false);
        if (getChildCount() == 0) {
            this.documentBuilder.popFrame();
        }
        this.elementStack.remove(this.elementStack.size() - 1);
        this.localeSource.pop();
        this.floatStack.pop();
        this.blockStack.pop();
        this.tableState.reset();
        this.imageState.pop();
        this.sectionState.exitScope();
    }

    /**
     * The image is not yet on the stack, so the top entry is its parent; a sole-child link is
     * skipped. If the next entry is a sole-child span with absolute position, its position,
     * z-index, left/right/top margins and left are copied into the image style where the image
     * lacks them.
     */
    private CssDeclarations adjustImageStyle(FlagHolder current, CssDeclarations style) {
        CssDeclarations style2 = style;
        if ("img".equals(current.getTagName())) {
            CssContext parent = getElementAt(0);
            if (parent != null && "a".equals(parent.owner.getTagName()) && parent.owner.hasSingleChild()) {
                parent = getElementAt(1);
            }
            CssContext textSpanParent = parent;
            if (textSpanParent != null && "span".equals(textSpanParent.owner.getTagName()) && textSpanParent.owner.hasSingleChild()) {
                Declaration position = textSpanParent.getStyleAt(0).getDeclaration("position");
                if (position != null && position.getValue().equalsValue(CssValue.ABSOLUTE)) {
                    CopyOnWritePropertyMap builder = new CopyOnWritePropertyMap(style);
                    builder.addIfAbsent(position);
                    builder.addIfAbsent(textSpanParent.getStyleAt(0).getDeclaration("z-index"));
                    builder.addIfAbsent(textSpanParent.getStyleAt(0).getDeclaration("margin-left"));
                    builder.addIfAbsent(textSpanParent.getStyleAt(0).getDeclaration("margin-right"));
                    builder.addIfAbsent(textSpanParent.getStyleAt(0).getDeclaration("margin-top"));
                    builder.addIfAbsent(textSpanParent.getStyleAt(0).getDeclaration("left"));
                    style2 = builder.toImmutable();
                }
            }
        }
        return style2;
    }

    private boolean shouldOpenSpan() {
        // True for a listed tag name whose computed display is not block; isBlockTagged is the
        // block-displayed counterpart.
        if (isBlockTag(getCurrentElement()) && !isBlock()) {
            return true;
        }
        return false;
    }

    private boolean isBlockTagged() {
        if (!isBlockTag(getCurrentElement()) || !isBlock()) {
            return false;
        }
        return true;
    }

    private static boolean isBlockTag(FlagHolder element) {
        // True exactly when the lookup gives 0 through 26, the positions of the 27 names in
        // BLOCK_TAGS; any other result gives false.
        switch (BLOCK_TAGS.indexOf(element.getTagName())) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return true;
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            case 16:
            case 17:
            case 18:
            case 19:
                return true;
            case 20:
            case 21:
            case 22:
            case 23:
                return true;
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

    /**
     * Called before the new entry is appended: a block parent is returned itself, otherwise the
     * parent's own block ancestor is returned, and null on an empty stack.
     */
    private CssContext getParentBlock() {
        CssContext entry = null;
        if (this.elementStack.size() > 0) {
            CssContext lastElement = this.elementStack.get(this.elementStack.size() - 1);
            entry = lastElement.block ? lastElement : lastElement.parentBlock;
        }
        return entry;
    }

    private void pushFloat() {
        TextDecorationState item;
        // A fresh state starts when the stack is empty or the element declares float; otherwise
        // the parent's state is resolved further with this element's style.
        if (this.floatStack.size() <= 0 || getElementAt(0).getStyleAt(0).getDeclaration("float") != null) {
            item = new TextDecorationState();
        } else {
            item = this.floatStack.peek();
        }
        this.floatStack.push(item.resolve(getElementAt(0).getStyleAt(0), this.keepBreaks));
    }

    private void pushBlock() {
        // Block entries push empty border props, so collapsed borders never pass through a block.
        // Inline entries reuse the parent's props when their own resolve to the default.
        if (getElementAt(0).block) {
            this.blockStack.push(BorderProps.createEmpty());
            return;
        }
        BorderProps item = BorderProps.resolveCollapsed(getElementAt(0).getStyleAt(0));
        if (item.isDefault() && this.blockStack.size() > 0) {
            item = this.blockStack.peek();
        }
        this.blockStack.push(item);
    }

    private CssContext getElementAt(int index) {
        // Index counts down from the top: with 3 entries, index 1 maps to position 1; out-of-range
        // indexes give null.
        int pos = (this.elementStack.size() - index) - 1;
        if (pos < 0 || pos >= this.elementStack.size()) {
            return null;
        }
        return this.elementStack.get(pos);
    }

    private void updateCounter(CssContext entry, boolean isOpen) {
        // Only entries whose bidi override code is 1 touch the stack, pushing 1 for direction 2
        // and 0 otherwise. The same entry is checked on open and close, so the pushes and removals
        // pair up.
        if (CssValueUtils.bidiOverrideOf(entry.getStyleAt(0), entry.block) == 1) {
            if (isOpen) {
                if (entry.direction == 2) {
                    this.counterStack.add(1);
                } else {
                    this.counterStack.add(0);
                }
            } else {
                this.counterStack.getCount();
                this.counterStack.removeAt(this.counterStack.getCount() - 1);
            }
        }
    }

    private void applyStyle(CssDeclarations style) {
        CounterDirectives.fromDeclarations(style).applyTo(this.sectionState);
    }

    private int getChildCount() {
        CssContext entry = getElementAt(0);
        if (entry != null) {
            // The entry's depth: 0 for the element entries pushed by openElement, or the level of
            // a pseudo entry pushed by popToLevel.
            return entry.getDepth();
        }
        return 0;
    }

    /**
     * Unlike findRuleStyle, the first font-face rule with a matching term wins and nothing is
     * merged. EMPTY is returned when none match.
     */
    final CssDeclarations findFontStyle(String family) {
        Iterator<PageRule2> it = this.fontFaces.iterator();
        while (it.hasNext()) {
            PageRule2 rule2 = it.next();
            for (Term term : rule2.getSelector()) {
                if (term.matches(family)) {
                    return this.styleFactory.resolve(rule2.getStyle());
                }
            }
        }
        return CssDeclarations.EMPTY;
    }

    final Declaration getParentTextAlign() {
        // Reads the entry just below the top; null when fewer than two entries are open.
        if (this.elementStack.size() > 1) {
            return this.elementStack.get(this.elementStack.size() - 2).getStyleAt(0).getDeclaration("text-align");
        }
        return null;
    }

    private CssDeclarations createStyle(String name) {
        // A bare element with no attributes gives the converter's built-in default for that tag
        // name.
        XhtmlElement element = new XhtmlElement(name);
        CssDeclarations style = this.styleResolver.convert(element);
        return this.styleFactory.resolve(style);
    }

    private static final KeywordTable BLOCK_TAGS = new KeywordTable("div", "li", "p", "h1", "h2", "h3", "h4", "h5", "h6", "center", "pre", "blockquote", "a", "b", "big", "em", "i", "s", "small", "strike", "strong", "sub", "sup", "tt", "u", "span", "font");
}
