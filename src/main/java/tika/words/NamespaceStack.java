package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;

/**
 * Prefix to URI maps per element. Each scope copies its outer scope in full, so a lookup reads
 * only the top.
 */
final class NamespaceStack
{
    final void pushScope(Element4 element)
    {
        AttrMap<String> ns = new AttrMap<String>(false);
        // The first scope starts from the namespaces declared on the container's ancestors.
        if (this.namespaceStack.size() != 0)
            ns.addAll(this.currentScope());
        else
            ns.addAll(this.rootNamespaces);

        // Overwrite is true, so an element's own declarations shadow inherited ones.
        collectNamespaces(ns, element.getAttributes(), true);

        // Store the new namespace scope.
        this.namespaceStack.push(ns);
    }

    final void popScope()
    {
        this.namespaceStack.pop();
    }

    final boolean isDeclaredPrefix(String qualifiedName)
    {
        // If it is neither default namespace nor xmlns prefix then split it and check this namespace.
        int prefixDemilimiterIdx = qualifiedName.indexOf(":");
        // Unprefixed names and xmlns-prefixed names always count as declared. Other prefixes are
        // checked in the innermost scope only.
        if ((prefixDemilimiterIdx == -1) || StringUtil.areEqual(qualifiedName.substring(0, 0 + prefixDemilimiterIdx), "xmlns"))
            return true;

        String prefix = qualifiedName.substring(0, 0 + prefixDemilimiterIdx);
        if (this.currentScope().containsKey(prefix))
            return true;

        return false;
    }

    /// <summary>
    /// Collects namespaces to the supplied map.
    /// </summary>
    /// <param name="targetCollection">Collection to collect namespaces to.</param>
    /// <param name="attributes">AttributeSet to look the namespaces in.</param>
    /// <param name="overwrite">If it is true then namespace definitons in attributes overwrite
    /// any existing corresponding definitions in the targetCollection (or its ancestors).</param>
    private static void collectNamespaces(AttrMap<String> targetCollection, AttributeSet2 attributes, boolean overwrite)
    {
        // Only "xmlns:prefix" attributes count. A bare "xmlns" and an empty "xmlns:" are skipped.
        for (Attribute2 attr : attributes)
        {
            // Check if it is a namespace.
            if (!attr.getName().startsWith("xmlns:") || MessageFormatter.stringEquals(attr.getName().substring(6), ""))
                continue;

            // Get prefix.
            String prefix = attr.getName().substring(6);
            // Add this prefix and namespace to the namespaces collection if it is not already there.
            if (!overwrite && targetCollection.containsKey(prefix))
                continue;

            // set replaces any existing mapping for the prefix.
            targetCollection.set(prefix, attr.getValue());
        }
    }

    /// <summary>
    /// Returns a namespace collection for the current scope.
    /// </summary>
    private AttrMap<String> currentScope()
    {
        return this.namespaceStack.peek();
    }

    /// <summary>
    /// Initializes a new instance of the <see cref="NamespaceStack"/> class.
    /// </summary>
    NamespaceStack(Node4 container)
    {
        // Collect all namespace definitions on the ancestor elements.
        Element4 ancestor = container.getParentElement();
        while (ancestor != null)
        {
            // Walking outward without overwrite lets the nearest ancestor's declaration win.
            collectNamespaces(this.rootNamespaces, ancestor.getAttributes(), false);
            ancestor = ancestor.getParentElement();
        }

        // The xml prefix is always bound; it is added only when no ancestor declared it.
        if (!this.rootNamespaces.containsKey("xml"))
            this.rootNamespaces.add("xml", "http://www.w3.org/XML/1998/namespace");
    }

    /// <summary>
    /// The stack of namespace scopes.
    /// </summary>
    private ObjectStack<AttrMap<String>> namespaceStack = new ObjectStack<AttrMap<String>>();
    /// <summary>
    /// The namespace scope that is outside the document's root node (which can have namespaces declared on it).
    /// </summary>
    private AttrMap<String> rootNamespaces = new AttrMap<String>(false);
}
