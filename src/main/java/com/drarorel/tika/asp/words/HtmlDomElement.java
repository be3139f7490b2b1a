/*
 * Represents one element of the parsed HTML tree and serves it to styling code through
 * StyledElement, which sees only element children and siblings. Children live in an InlineNodeList
 * and attributes in an AttributeMap. Both carry version counters, so getChildren and the
 * class-token accessor rebuild their cached arrays only after a change. normalize walks the
 * subtree once: it resets each element's whitespace flags on the way down and derives them from
 * finished children on the way up, so the flag getters mean something only after normalize has
 * run. writeTo serialises the subtree and keeps namespace scopes balanced on the shared
 * XmlNamespaceContext.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Element node holding tag, namespace, children and attributes. It caches derived whitespace
 * flags, its element children and its class tokens.
 */
class HtmlDomElement extends HtmlNode implements StyledElement 
{
    /**
     * Both short constructors use the XHTML namespace and a fresh empty attribute map.
     */
    HtmlDomElement(final String tag) {
        // Delegates to the full constructor, so the tag passes the same non-empty check.
        this(tag, "http://www.w3.org/1999/xhtml", new AttributeMap());
    }
    
    HtmlDomElement(final String tag, final boolean isSelfClosing) {
        this(tag, "http://www.w3.org/1999/xhtml", new AttributeMap());
        // Set after delegation because the full constructor has no flag parameter; this is the
        // value isElement returns.
        this.selfClosing = isSelfClosing;
    }
    
    HtmlDomElement(final String tag, final String namespaceUri, final AttributeMap attributes) {
        super();
        StringUtil2.checkNotEmpty(tag);
        this.name = tag;
        this.namespace = namespaceUri;
        // Created empty here. Every child added later goes through this list, which is also the
        // source of the version number that getChildren compares.
        this.children = new InlineNodeList(this);
        // The map is stored by reference, so later edits made through the caller's reference are
        // seen by this element and its class-token cache.
        this.attributes = attributes;
    }
    
    /**
     * Searches descendants for the first element whose name equals tag. A node is checked only
     * when the walker reports it is descending. Returns null when nothing matches.
     */
    final HtmlDomElement findChild(final String tag) {
        // The walker visits each node on the way in and on the way out, as normalize also relies
        // on. Only the entry visit is tested, so no node is checked twice.
        final HtmlTreeWalker iter = new HtmlTreeWalker(this);
        while (iter.moveNext()) {
            if (!iter.isDescending()) {
                continue;
            }
            // A null result means the node is not an element, and it is passed over.
            final HtmlDomElement child = NodeUtils.cast(iter.getCurrent(), HtmlDomElement.class);
            // Only the name is compared, not the namespace, so an element of any namespace with
            // that name matches.
            if (child != null && MessageFormatter.areEqual(child.name, tag)) {
                return child;
            }
        }
        return null;
    }
    
    @Override
    public final XmlNode getParent() {
        return this.parentNode();
    }
    
    /**
     * Text and other non-element children are skipped. Returns null when no child is an element.
     */
    @Override
    public final XmlNode getFirstChild() {
        for (int i = 0; i < this.children.getCount(); ++i) {
            if (this.children.childAt(i) instanceof StyledElement) {
                return (StyledElement)this.children.childAt(i);
            }
        }
        return null;
    }
    
    @Override
    public final XmlNode getLastChild() {
        // Scans from the end, so the first StyledElement met is the last element child and any
        // text after it is ignored.
        for (int i = this.children.getCount() - 1; i >= 0; --i) {
            if (this.children.childAt(i) instanceof StyledElement) {
                return (StyledElement)this.children.childAt(i);
            }
        }
        return null;
    }
    
    /**
     * Non-element siblings are skipped. Returns null when no later sibling is an element.
     */
    @Override
    public final XmlNode getNextSibling() {
        HtmlNode sibling = this.nextSiblingNode();
        while (sibling != null) {
            if (sibling instanceof StyledElement) {
                return (StyledElement)sibling;
            }
            sibling = sibling.nextSiblingNode();
        }
        return null;
    }
    
    /**
     * Callers get the same cached array until the child list's version changes, so they must not
     * modify it.
     */
    @Override
    public final XmlNode[] getChildren() {
        // cached until the child list changes
        if (this.childrenVersion == this.children.getVersion()) {
            return this.elementChildren;
        }
        // The first pass counts the element children so the second can fill an exactly sized
        // array.
        int count = 0;
        for (final HtmlNode child : this.children) {
            if (child instanceof StyledElement) {
                ++count;
            }
        }
        // With no element children this is a zero-length array, not null.
        this.elementChildren = new StyledElement[count];
        int j = 0;
        for (final HtmlNode child : this.children) {
            if (child instanceof StyledElement) {
                this.elementChildren[j++] = (StyledElement)child;
            }
        }
        // Recorded only after the array is full, so the cache is never marked fresh while only
        // part of it is built.
        this.childrenVersion = this.children.getVersion();
        return this.elementChildren;
    }
    
    /**
     * True only for exactly one element child and no preserve-space non-element child. A second
     * element or any preserve-space text returns false, and so does having no element child.
     */
    @Override
    public final boolean hasSingleChild() {
        boolean hasElement = false;
        for (final HtmlNode child : this.children) {
            // Example: for children [collapsible text, b] the text is not preserve-space, so the
            // loop goes on and the result is true. For [b, i] the second element returns false.
            if (child instanceof HtmlDomElement) {
                if (hasElement) {
                    return false;
                }
                hasElement = true;
            }
            else {
                if (child.isPreserveSpace()) {
                    return false;
                }
                continue;
            }
        }
        return hasElement;
    }
    
    /**
     * Returns the whitespace-split tokens of the class attribute. They are reparsed only when the
     * attribute map's version changes.
     */
    @Override
    public final String[] getAttributeNames() {
        this.ensureClassNames();
        return this.classNames;
    }
    
    @Override
    public final boolean isLeadingNonCollapsible() {
        return this.leadingNonCollapsible;
    }
    
    @Override
    public final boolean isTrailingNonCollapsible() {
        return this.trailingNonCollapsible;
    }
    
    @Override
    public final boolean hasCollapsibleChild() {
        return this.hasCollapsibleChild;
    }
    
    @Override
    public final boolean preservesSpace() {
        return this.preserveSpace;
    }
    
    @Override
    public final boolean isTopLevel() {
        return this.topLevel;
    }
    
    /**
     * Passes null as the default, so a caller can tell an absent attribute from an empty one.
     */
    @Override
    public final String resolvePrefix(final String prefix) {
        return this.attributes.getAttributeValue(prefix, null);
    }
    
    @Override
    public final String getAttributeValue(final String attrName, final String defaultValue) {
        return this.attributes.getAttributeValue(attrName, defaultValue);
    }
    
    /**
     * lang is inherited from the nearest ancestor that carries it. Returns an empty string when
     * none does.
     */
    @Override
    public final String getLanguage() {
        return resolveLanguage(this);
    }
    
    @Override
    public final String getElementNamespace() {
        return this.namespace;
    }
    
    /**
     * Returns the tag name. DisplayUtil.isDisplayBlock passes it to its block-tag lookup.
     */
    @Override
    public final String getTagName() {
        return this.name;
    }
    
    @Override
    public final boolean isElement() {
        return this.selfClosing;
    }
    
    /**
     * Returns the text of the first EscapedText child, or an empty string when there is none.
     */
    @Override
    public final String getTextContent() {
        for (int i = 0; i < this.children.getCount(); ++i) {
            if (this.children.childAt(i) instanceof EscapedText) {
                return ((EscapedText)this.children.childAt(i)).getText();
            }
        }
        return "";
    }
    
    /**
     * The scope is pushed for every element and popped at the end, even when nothing is written,
     * so the pushes and pops stay balanced.
     */
    @Override
    final void writeTo(final StringBuilder output, final XmlNamespaceContext stack) {
        stack.pushScope(this);
        // When the name is not declared in the context, neither the tag nor any child is written.
        if (stack.isPrefixDeclared(this.name)) {
            output.append('<');
            NodeUtils.append(output, this.name);
            // The attributes are serialised after pushScope, against the same context, so they see
            // this element's scope.
            final String attrs = this.attributes.serializeAttributes(stack);
            // An empty attribute string adds no separating space.
            if (!MessageFormatter.areEqual(attrs, "")) {
                NodeUtils.append(output.append(' '), attrs);
            }
            // With no children the element is written in its self-closing " />" form.
            if (this.children.getCount() == 0) {
                NodeUtils.append(output, " />");
            }
            else {
                output.append('>');
                // a leading newline in these elements is written twice so that it survives re-parsing
                if ("http://www.w3.org/1999/xhtml".equals(this.namespace) && ("pre".equals(this.name) || "textarea".equals(this.name) || "listing".equals(this.name)) && this.children.getCount() > 0 && this.children.childAt(0) instanceof EscapedText) {
                    final String value = ((EscapedText)this.children.childAt(0)).getText();
                    // The length check keeps charAt from running on an empty first text.
                    if (value.length() > 0 && value.charAt(0) == '\n') {
                        output.append('\n');
                    }
                }
                // Each child writes into the same builder and context, so nested scopes push and
                // pop inside this element's scope.
                for (final HtmlNode child : this.children) {
                    child.writeTo(output, stack);
                }
                // The closing tag repeats the stored name, without attributes.
                NodeUtils.append(NodeUtils.append(output, "</"), this.name).append('>');
            }
        }
        stack.popScope();
    }
    
    @Override
    final boolean isCollapsible() {
        return this.collapsible;
    }
    
    @Override
    final boolean isPreserveSpace() {
        return this.preserveSpace;
    }
    
    /**
     * Recurses once per ancestor until it finds lang or reaches the root.
     */
    private static String resolveLanguage(final HtmlDomElement element) {
        final DomAttribute lang;
        if ((lang = element.attributes.findAttribute("lang")) != null) {
            // A lang that is present but empty still ends the search and returns its empty value,
            // so an ancestor's lang does not show through.
            return lang.getValue();
        }
        if (element.parentNode() != null) {
            return resolveLanguage(element.parentNode());
        }
        return "";
    }
    
    /**
     * The markup of this element and its subtree, with the namespace bindings of its ancestors in
     * scope.
     */
    final String getOuterXml() {
        final StringBuilder output = new StringBuilder();
        // A new context is made on each call, so no scope state carries over between calls.
        this.writeTo(output, new XmlNamespaceContext(this));
        return output.toString();
    }
    
    /**
     * The text of all descendant text nodes in document order, without any markup.
     */
    final String getInnerText() {
        final StringBuilder text = new StringBuilder();
        final HtmlTreeWalker walker = new HtmlTreeWalker(this);
        while (walker.moveNext()) {
            // Comments and elements add nothing, and adjacent texts are joined with no separator,
            // so "a" followed by "b" gives "ab".
            if (walker.getCurrent() instanceof EscapedText) {
                NodeUtils.append(text, ((EscapedText)walker.getCurrent()).getText());
            }
        }
        return text.toString();
    }
    
    /**
     * Sets the white space flags of the whole subtree. Going down, each element's flags are reset
     * by its tag and each text node learns whether it keeps its white space (always inside pre,
     * xmp, listing or plaintext); the children of script and style are skipped. Going up, each
     * element's flags are computed from its children, which are done by then.
     */
    final void normalize() {
        final HtmlTreeWalker walker = new HtmlTreeWalker(this);
        // Counts the preformatted elements around the current node; a count above zero tells
        // applyWhitespace that the node is inside one.
        int preformattedDepth = 0;
        while (walker.moveNext()) {
            final HtmlNode node = walker.getCurrent();
            final HtmlDomElement element = NodeUtils.cast(node, HtmlDomElement.class);
            if (walker.isDescending()) {
                // On false, skipChildren keeps the walker out of the subtree. The continue leaves
                // the preformatted count alone, since script and style are never preformatted
                // tags.
                if (!node.applyWhitespace(true, preformattedDepth > 0)) {
                    walker.skipChildren();
                    continue;
                }
                if (element != null && element.isPreformattedTag()) {
                    // Raised after the element's own call, so a pre element itself sees the outer
                    // count and only its contents see the raised one. Example: a pre at top level
                    // gets false, and its text children get true.
                    ++preformattedDepth;
                }
            }
            else {
                if (element != null && element.isPreformattedTag()) {
                    // Lowered before the exit call, matching the raise, so the pre element's own
                    // upward pass again sees the outer count.
                    --preformattedDepth;
                }
                // The children have finished both passes by now, so their flags are final when
                // this element reads them.
                node.applyWhitespace(false, preformattedDepth > 0);
            }
        }
    }
    
    final String getName() {
        return this.name;
    }
    
    final String getNamespace() {
        return this.namespace;
    }
    
    final InlineNodeList getChildList() {
        return this.children;
    }
    
    final AttributeMap getAttributeMap() {
        return this.attributes;
    }
    
    /**
     * When _intersects is true, all flags are reset and set by tag alone. Otherwise they are
     * computed from the children.
     */
    @Override
    protected final boolean applyWhitespace(final boolean _intersects, final boolean clipToAncestors) {
        if (_intersects) {
            return this.initReplacedFlags();
        }
        return this.computeInlineFlags();
    }
    
    protected final boolean isPreformattedTag() {
        // These four tags differ from the pre, textarea and listing set that writeTo checks for a
        // leading newline.
        return "pre".equals(this.name) || "xmp".equals(this.name) || "listing".equals(this.name) || "plaintext".equals(this.name);
    }
    
    /**
     * Resets all six flags first. script and style return false. img, svg, br and hr set
     * preserveSpace. Any other tag returns true with every flag false.
     */
    private boolean initReplacedFlags() {
        // The upward pass only ever turns preserveSpace, hasCollapsibleChild and topLevel on.
        // Without this reset, values left from an earlier normalize would stick.
        this.leadingNonCollapsible = false;
        this.trailingNonCollapsible = false;
        this.hasCollapsibleChild = false;
        this.preserveSpace = false;
        this.collapsible = false;
        this.topLevel = false;
        // The case numbers follow the order in which REPLACED_TAGS lists its names.
        switch (HtmlDomElement.REPLACED_TAGS.indexOf(this.name)) {
            case 0:
            case 1: {
                return false;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                // A replaced element counts as preserve-space, so its parent's upward pass uses it
                // when setting the leading and trailing flags.
                this.preserveSpace = true;
                break;
            }
        }
        return true;
    }
    
    /**
     * Leading comes from the first preserve-space child and trailing from the last. The last
     * collapsible element child is marked top-level. Always returns true.
     */
    private boolean computeInlineFlags() {
        HtmlDomElement promoted = null;
        boolean firstChild = true;
        for (final HtmlNode child : this.children) {
            // Example: with preserve-space children A, B and C, leading comes from A and trailing
            // from C, while B only sets preserveSpace.
            if (child.isPreserveSpace()) {
                if (firstChild) {
                    this.leadingNonCollapsible = !child.isCollapsible();
                    firstChild = false;
                }
                this.preserveSpace = true;
                this.trailingNonCollapsible = !child.isCollapsible();
            }
            // Whether or not the child kept space, only collapsible children count toward
            // hasCollapsibleChild and promotion.
            if (!child.isCollapsible()) {
                continue;
            }
            this.hasCollapsibleChild = true;
            final HtmlDomElement promodedChild = NodeUtils.cast(child, HtmlDomElement.class);
            if (promodedChild == null) {
                continue;
            }
            // Overwritten for each collapsible element, so after the loop it holds the last one in
            // document order.
            promoted = promodedChild;
        }
        // A block tag with preserve-space content counts as collapsible even without a collapsible
        // child.
        this.collapsible = ((DisplayUtil.isBlockTag(this.name) && this.preserveSpace) || this.hasCollapsibleChild);
        if (promoted != null) {
            // The parent's upward pass runs after the child's downward reset, so this mark
            // survives. If the reset ran later, it would clear the mark.
            promoted.topLevel = true;
        }
        // A node with no parent is always top-level.
        if (this.parentNode() == null) {
            // Set after promotion, so a root's own value does not depend on any parent pass.
            this.topLevel = true;
        }
        return true;
    }
    
    private void ensureClassNames() {
        if (this.classVersion != this.attributes.getVersion()) {
            this.parseClassNames();
        }
    }
    
    private void parseClassNames() {
        // The default makes an absent class attribute take the same path as an empty one.
        final String classAttr = this.attributes.getAttributeValue("class", "");
        // An empty class attribute shares one empty array instead of being split.
        this.classNames = (MessageFormatter.areEqual(classAttr, "") ? HtmlDomElement.EMPTY_CLASSES : StyleValueHelper.splitWhitespace(classAttr));
        // Because the version is recorded after parsing, ensureClassNames parses again only when
        // the map has changed since.
        this.classVersion = this.attributes.getVersion();
    }
    
    /**
     * Shared by every element that has no class tokens, so callers must not write into it.
     */
    private static String[] EMPTY_CLASSES;
    private String name;
    private String namespace;
    private InlineNodeList children;
    private AttributeMap attributes;
    /**
     * The six whitespace flags below are written only by initReplacedFlags and computeInlineFlags,
     * and topLevel also by a parent's promotion.
     */
    private boolean leadingNonCollapsible;
    private boolean trailingNonCollapsible;
    private boolean hasCollapsibleChild;
    private boolean topLevel;
    private boolean preserveSpace;
    private boolean collapsible;
    private boolean selfClosing;
    /**
     * Cache for getChildren, valid while childrenVersion equals the child list's version.
     */
    private StyledElement[] elementChildren;
    private long childrenVersion;
    /**
     * Cache of class tokens, valid while classVersion equals the attribute map's version.
     */
    private String[] classNames;
    private long classVersion;
    /**
     * Lookup table whose positions drive the switch in initReplacedFlags.
     */
    private static final KeywordTable REPLACED_TAGS;
    
    static {
        HtmlDomElement.EMPTY_CLASSES = new String[0];
        REPLACED_TAGS = new KeywordTable("script", "style", "img", "svg", "br", "hr");
    }
}
