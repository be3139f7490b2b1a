/*
 * Element node of a document tree that holds a tag name, a namespace, an attribute set and a chain
 * of child nodes, exposed to the styling code through FlagHolder. getNext returns the parent,
 * getPrevious returns the first element child, and getChildren returns an array of element
 * children cached against the chain's revision. computeInline fills the flags that isLeadingBlock,
 * isTrailingBlock, isBlockChild, isTopLevel and isBlockLevel later return. appendHtml writes the
 * element and its children as markup within a namespace scope.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

class Element4 extends Node4 implements FlagHolder {
    Element4(String tagName) {
        this(tagName, "http://www.w3.org/1999/xhtml", new AttributeSet2());
    }
    Element4(String tagName, boolean empty) {
        this(tagName, "http://www.w3.org/1999/xhtml", new AttributeSet2());
        this.emptyTag = true;
    }
    Element4(String tagName, String namespace, AttributeSet2 atts) {
        // The name is validated before any field is set, and the child chain is created with this
        // element as its owner.
        StringUtil.validateName(tagName);
        this.tagName = tagName;
        this.namespace = namespace;
        this.children = new NodeChain2((Node4)this);
        this.attributes = atts;
    }
    /**
     * Returns the first element the iterator enters whose tag name equals name, compared with
     * MessageFormatter.isEqual, or null when none matches.
     */
    final Element4 findChildElement(String name) {
        Element4 element;
        NodeIterator3 iterator = new NodeIterator3(this);
        while (iterator.moveNext()) {
            if (iterator.isEntering() && (element = CollectionUtil.<Element4>cast(iterator.getCurrent(), Element4.class)) != null) {
                Element4 candidate;
                if (MessageFormatter.isEqual((candidate = element).tagName, name)) {
                    return element;
                }
            } 
        } 
        return null;
    }
    @Override
	public final XmlNode getNext() {
        return getParentNode();
    }
    @Override
	public final XmlNode getPrevious() {
        // Scans the children in order and returns the first FlagHolder, skipping non-element
        // nodes; returns null when there is none.
        for (int i = 0; i < this.children.getCount(); i++) {
            if (this.children.getNode(i) instanceof FlagHolder)
                return (FlagHolder)this.children.getNode(i); 
        } 
        return null;
    }
    @Override
	public final XmlNode getOwner() {
        // Climbs the owner chain and returns the nearest owner that is a FlagHolder, or null.
        for (Node4 owner = getOwnerNode(); owner != null; owner = owner.getOwnerNode()) {
            if (owner instanceof FlagHolder)
                return (FlagHolder)owner; 
        } 
        return null;
    }
    @Override
	public final XmlNode getRoot() {
        for (Node4 root = getRootNode(); root != null; root = root.getRootNode()) {
            if (root instanceof FlagHolder)
                return (FlagHolder)root; 
        } 
        return null;
    }
    @Override
	public final XmlNode[] getChildren() {
        // The cached array is reused while the chain revision is unchanged. Every caller receives
        // the same array, so it must not be modified.
        if (this.childElementsVersion == this.children.getRevision())
            return this.childElements; 
        // Counting first lets the array be sized exactly before the second pass fills it in child
        // order.
        int count = 0;
        for (Node4 child : this.children) {
            if (child instanceof FlagHolder)
                count++; 
        } 
        this.childElements = new FlagHolder[count];
        int i = 0;
        for (Node4 child : this.children) {
            if (child instanceof FlagHolder)
                this.childElements[i++] = (FlagHolder)child; 
        } 
        this.childElementsVersion = this.children.getRevision();
        return this.childElements;
    }
    @Override
	public final boolean hasSingleBlockChild() {
        // True only when there is exactly one Element4 child and no other child reports isBlock.
        // With non-block text, [text, p] gives true, [p, div] gives false, and no children gives
        // false.
        byte b = 0;
        for (Node4 child : this.children) {
            if (child instanceof Element4) {
                if (b != 0)
                    return false; 
                b = 1;
                continue;
            } 
            if (child.isBlock())
                return false; 
        } 
        return (b != 0);
    }
    @Override
	public final String[] getAttributeNames() {
        // Returns the words of the class attribute, reparsed only when the attribute set's mod
        // count has changed.
        ensureClassNames();
        return this.classNames;
    }
    @Override
	public final boolean isLeadingBlock() {
        return this.leadingBlock;
    }
    @Override
	public final boolean isTrailingBlock() {
        return this.trailingBlock;
    }
    @Override
	public final boolean isBlockChild() {
        return this.hasBlockChild;
    }
    @Override
	public final boolean hasInlineFlow() {
        return this.hasBlockFlow;
    }
    @Override
	public final boolean isTopLevel() {
        return this.topLevel;
    }
    @Override
	public final String resolveName(String name) {
        return this.attributes.getAttributeValue(name, null);
    }
    @Override
	public final String getAttributeValue(String name, String defaultValue) {
        return this.attributes.getAttributeValue(name, defaultValue);
    }
    @Override
	public final String getLocalName() {
        // Looks up lang on this element and then on each ancestor through findLang, giving an
        // empty string when none has it.
        return findLang(this);
    }
    @Override
	public final String getValueText() {
        return this.namespace;
    }
    @Override
	public final String getPrefix() {
        return this.tagName;
    }
    @Override
	public final boolean hasContent() {
        return this.emptyTag;
    }
    @Override
	public final String getNamespace2() {
        for (int i = 0; i < this.children.getCount(); i++) {
            if (this.children.getNode(i) instanceof EscapedText)
                return ((EscapedText)this.children.getNode(i)).getText(); 
        } 
        return "";
    }
    @Override
	final void appendHtml(StringBuilder builder, NamespaceStack stack) {
        // The scope is pushed before and popped after, even when the tag is not written, so the
        // stack stays balanced.
        stack.pushScope(this);
        // When the tag is not a declared prefix in the current scope, nothing is written, children
        // included.
        if (stack.isDeclaredPrefix(this.tagName)) {
            CollectionUtil.append(builder.append('<'), this.tagName);
            String atts;
            if (!MessageFormatter.isEqual(atts = this.attributes.serialize(stack), ""))
                CollectionUtil.append(builder.append(' '), atts); 
            if (this.children.getCount() == 0) {
                CollectionUtil.append(builder, " />");
            } else {
                builder.append('>');
                // HTML parsing drops a newline directly after a pre, textarea or listing start
                // tag. When the first text child starts with a newline, an extra one is written
                // here so the original is kept.
                if ("http://www.w3.org/1999/xhtml".equals(this.namespace) && ("pre"
                        .equals(this.tagName) || "textarea".equals(this.tagName) || "listing"
                        .equals(this.tagName)) && this.children
                        .getCount() > 0 && this.children.getNode(0) instanceof EscapedText) {
                    String text;
                    if ((text = ((EscapedText)this.children.getNode(0)).getText()).length() > 0 && text
                        .charAt(0) == '\n')
                        builder.append('\n'); 
                } 
                for (Node4 child : this.children) {
                    child.appendHtml(builder, stack);
                } 
                CollectionUtil.append(CollectionUtil.append(builder, "</"), this.tagName).append('>');
            } 
        } 
        stack.popScope();
    }
    @Override
	final boolean isBlockLevel() {
        return this.needsBreak;
    }
    @Override
	final boolean isBlock() {
        return this.hasBlockFlow;
    }
    private static String findLang(Element4 node) {
        Attribute2 attribute;
        if ((attribute = node.attributes.findAttribute("lang")) != null)
            return attribute.getValue(); 
        if (node.getParentNode() != null)
            return findLang(node.getParentNode()); 
        return "";
    }
    final String getName() {
        return this.tagName;
    }
    final String getNamespace() {
        return this.namespace;
    }
    final NodeChain2 getChildren5() {
        return this.children;
    }
    final AttributeSet2 getAttributes() {
        return this.attributes;
    }
    @Override
	protected final boolean computeInline(boolean block, boolean inline) {
        if (block)
            return computeBlockFlags(); 
        return computeFlags();
    }
    @Override
	protected final boolean isPreformatted() {
        if ("pre".equals(this.tagName) || "xmp".equals(this.tagName) || "listing"
            .equals(this.tagName) || "plaintext"
            .equals(this.tagName))
            return true; 
        return false;
    }
    private boolean computeBlockFlags() {
        // All six flags are cleared first, so no value from an earlier computation survives.
        this.trailingBlock = false;
        this.leadingBlock = false;
        this.hasBlockChild = false;
        this.hasBlockFlow = false;
        this.needsBreak = false;
        this.topLevel = false;
        // script and style return false. img, svg, br and hr are marked as having block flow and
        // return true. Any other tag keeps every flag cleared and returns true.
        switch (SPECIAL_TAGS.lookup(this.tagName)) {
        case 0:
        case 1:
            return false;
        case 2:
        case 3:
        case 4:
        case 5:
            this.hasBlockFlow = true;
            return true;
        } 
        return true;
    }
    private boolean computeFlags() {
        // Trace with a text child that isBlock but not isBlockLevel, followed by an element that
        // is both: leadingBlock becomes true, trailingBlock false, hasBlockFlow and hasBlockChild
        // true, and that element becomes topChild.
        boolean leading = true;
        Element4 topChild = null;
        for (Node4 child : this.children) {
            Element4 childElement;
            if (child.isBlock()) {
                if (leading) {
                    // Only the first child that isBlock decides leadingBlock, while trailingBlock
                    // is overwritten by each such child, so the last one wins.
                    this.leadingBlock = !child.isBlockLevel();
                    leading = false;
                } 
                this.hasBlockFlow = true;
                this.trailingBlock = !child.isBlockLevel();
            } 
            if (child.isBlockLevel()) {
                this.hasBlockChild = true;
                // Only Element4 children are kept, and a later block-level element replaces an
                // earlier one, so the last one is marked top-level.
                if ((childElement = CollectionUtil.<Element4>cast(child, Element4.class)) != null)
                    topChild = childElement; 
            } 
        } 
        // A break is needed for a block tag that has block flow, or for any element that has a
        // block-level child.
        this.needsBreak = ((DisplayRules.isBlockTag(this.tagName) && this.hasBlockFlow) || this.hasBlockChild);
        if (topChild != null)
            topChild.topLevel = true; 
        if (getParentNode() == null)
            this.topLevel = true; 
        return true;
    }
    private void ensureClassNames() {
        if (this.classNamesVersion != this.attributes.getModCount())
            parseClassNames(); 
    }
    private void parseClassNames() {
        String names = this.attributes.getAttributeValue("class", "");
        // An absent or empty class attribute maps to the shared NO_CLASS_NAMES array instead of a
        // new empty array.
        this.classNames = MessageFormatter.isEqual(names, "") ? NO_CLASS_NAMES : 
            CssValueUtils.splitWords(names);
        this.classNamesVersion = this.attributes.getModCount();
    }
    
    private static String[] NO_CLASS_NAMES = new String[0];
    private String tagName;
    private String namespace;
    private NodeChain2 children;
    private AttributeSet2 attributes;
    private boolean trailingBlock;
    private boolean leadingBlock;
    private boolean hasBlockChild;
    private boolean topLevel;
    private boolean hasBlockFlow;
    private boolean needsBreak;
    private boolean emptyTag;
    private FlagHolder[] childElements;
    private long childElementsVersion;
    private String[] classNames;
    private long classNamesVersion;
    private static final KeywordTable SPECIAL_TAGS;
    
    static {
        SPECIAL_TAGS = new KeywordTable("script", "style", "img", "svg", "br", "hr");
    }
}
