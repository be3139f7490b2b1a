/*
 * Builds an element tree step by step, keeping a root and a cursor, current, that marks where new
 * children go. Opening an element appends it as the last child of current and moves current down
 * to it. Closing marks current closed and moves current up to its parent, and endRoot closes
 * whatever is still open and then the root. When the first element arrives with no root, a root
 * node becomes the root; any other node is placed under a new fragment root. Two maps cache
 * attribute objects, so an equal name=value pair or an equal property set reuses one instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.HashMap;

final class TreeBuilder
{
    TreeBuilder () { this(null); }

    /**
     * Passing a tree continues building into it with the cursor at its root; the no-argument form
     * starts with no root.
     */
    TreeBuilder (Element tree) {
        root = tree;
        current = tree;
    }

    
    /**
     * Allowed only while no root exists; a second call throws.
     */
    final void beginRoot () {
        if (root != null)
            throw new IllegalStateException();
        addNode(new HtmlRoot());
    }

    
    final void openElement (String name, int nodeType) {
        addNode(new Element(name, nodeType));
    }

    final void closeElement () {
        // The root cannot be closed this way; endRoot closes it instead.
        if (current == root)
            throw new IllegalStateException();
        current.markClosed();
        current = current.getParentElement();
    }

    final void endElement (String name) {
        MessageFormatter.areEqual(current.getName(), name);
        closeElement();
    }

    /**
     * Closes every element still open, down to the root, and then the root itself.
     */
    final void endRoot () {
        while (current != root)
            closeElement();
        root.markClosed();
    }

    // Appends the node as the last child of the current element
    private void addNode (Element node) {
        // With no root yet, index 0 is used, and insertNode then creates the root.
        int index = current != null ? current.getChildNodes().getCount() : 0;
        insertNode(index, node);
    }

    /**
     * For example, openElement("p") on an empty builder creates a FragmentRoot, inserts p at index
     * 0 under it and makes p current, so attributes added next land on p.
     */
    final void insertNode (int index, Element node) {
        boolean closed = false;
        // Create the root first; any node other than a root gets a fragment root
        if (root == null) {
            if (node instanceof HtmlRoot || node instanceof FragmentRoot) {
                root = node;
                // The root itself is not added as a child
                closed = true;
            } else
                root = new FragmentRoot();
            current = root;
        }
        if (! closed) {
            // The count is read but not used
            if (index >= 0)
                current.getChildNodes().getCount();
            current.getChildNodes().insert(index, node);
            current = node;
        }
    }

    final void addText (String text) { appendNode(new HtmlTextNode(text, false)); }

    final void addRawText (String text, boolean ignored) {
        // The flag given to HtmlTextNode is true here and false in addText.
        appendNode(new HtmlTextNode(text, true));
    }

    final void addComment (String comment) {
        appendNode(new HtmlCommentNode(comment));
    }

    // Helper function for addText and addComment
    private void appendNode (HtmlOutputNode node) {
        // Unlike insertNode, this does not move the cursor, so later calls still target the same
        // element.
        current.getChildNodes().add(node);
    }

    final void addAttribute (String name, String value) {
        MessageFormatter.toLower(name);
        
        // For name class and value x the key is class=x, and a second class=x reuses the same
        // attribute object.
        String properTxtDecl = name + "=" + value;
        ValueAttribute attribute;
        if ((attribute = NodeUtils.getValue(attributeMap, properTxtDecl)) == null) {
            attribute = new ValueAttribute(name, value);
            NodeUtils.putValue(attributeMap, properTxtDecl, attribute);
        }
        current.getAttributes().set(attribute);
    }

    final void addIntAttribute (String name, int value) {
        addAttribute(name, IntParser.toText(value));
    }

    final void addStyle (PropertySet styles) {
        // Clean up any existing style
        current.getAttributes().remove("style");
        StyleAttribute attribute;
        // The PropertySet itself is the key, so sets that are equal under its equals and hashCode
        // share one StyleAttribute.
        if ((attribute = NodeUtils.getValue(styleMap, styles)) == null) {
            attribute = new StyleAttribute(styles);
            NodeUtils.putValue(styleMap, styles, attribute);
        }
        current.getAttributes().set(attribute);
    }

    final void addDeclaration (String varying) {
        appendNode(new TextEmitter(varying));
    }

    final void addSeparator () {
        appendNode(new EndIfCommentEmitter());
    }

    
    // Renders the tree with two spaces of indentation per level; the current element is marked with *
    @Override
    public final String toString () {
        StringBuilder sb = new StringBuilder();
        appendTree(root, 0, sb);
        return sb.toString();
    }

    // Helper for toString
    private void appendTree (Element node, int level, StringBuilder sb) {
        NodeUtils.appendLine(sb, MessageFormatter.repeat(' ', level << 1) + node.getName() + (node == current ? "*" : ""));
        for (HtmlOutputNode childNode : node.getChildNodes()) {
            // Only Element children recurse, so text, comment and emitter nodes do not appear in
            // the output.
            if (childNode instanceof Element)
                appendTree((Element)childNode, level + 1, sb);
        }
    }

    final Element getCurrent () { return current; }

    final Element getRoot () { return root; }

    /**
     * The caches are never cleared, so equal values anywhere in the tree built by this instance
     * share objects.
     */
    private HashMap<PropertySet, StyleAttribute> styleMap
            = new HashMap<PropertySet, StyleAttribute>();
    private HashMap<String, ValueAttribute> attributeMap
            = new HashMap<String, ValueAttribute>();

    private Element root;
    private Element current;
}
