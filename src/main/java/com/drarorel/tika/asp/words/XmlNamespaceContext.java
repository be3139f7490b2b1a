/*
 * Tracks which namespace prefixes are in scope while an element tree is walked. The constructor
 * gathers prefix declarations from the starting node's ancestors as defaults and makes sure the
 * "xml" prefix is present. Each pushScope copies the top scope, or the defaults when the stack is
 * empty, adds the element's own declarations and pushes the result. popScope drops the top scope,
 * so the two calls pair up per element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.Iterator;

final class XmlNamespaceContext
{
    private ObjectStack<OrderedMap<String>> namespaceStack;
    private OrderedMap<String> defaultNamespaces;
    
    XmlNamespaceContext(final HtmlNode htmlNode) {
        this.namespaceStack = new ObjectStack<OrderedMap<String>>();
        this.defaultNamespaces = new OrderedMap<String>(false);
        // Walks outward from the nearest parent without overwriting, so a prefix declared on a
        // closer ancestor wins over the same prefix further out.
        for (HtmlDomElement elementNode2 = htmlNode.parentNode(); elementNode2 != null; elementNode2 = elementNode2.parentNode()) {
            collectNamespaces(this.defaultNamespaces, elementNode2.getAttributeMap(), false);
        }
        if (!this.defaultNamespaces.containsKey("xml")) {
            this.defaultNamespaces.add("xml", "http://www.w3.org/XML/1998/namespace");
        }
    }
    
    final void pushScope(final HtmlDomElement elementNode2) {
        final OrderedMap orderedMap = new OrderedMap(false);
        orderedMap.putAll((this.namespaceStack.size() != 0) ? this.currentScope() : this.defaultNamespaces);
        collectNamespaces(orderedMap, elementNode2.getAttributeMap(), true);
        this.namespaceStack.push(orderedMap);
    }
    
    final void popScope() {
        this.namespaceStack.size();
        this.namespaceStack.pop();
    }
    
    final boolean isPrefixDeclared(final String s) {
        this.namespaceStack.size();
        final int index;
        // Unprefixed names count as declared, and the "xmlns" prefix is always accepted. For
        // "w:p", the prefix "w" is looked up in the top scope only, so at least one pushScope must
        // have run.
        if ((index = s.indexOf(":")) == -1) {
            return true;
        }
        final String substring = s.substring(0, 0 + index);
        return MessageFormatter.areEqual(substring, "xmlns") || this.currentScope().containsKey(substring);
    }
    
    // Adds the "xmlns:" prefix declarations; existing prefixes are replaced only when overwrite is set.
    private static void collectNamespaces(final OrderedMap<String> orderedMap, final AttributeMap attributeMap, final boolean overwrite) {
        final Iterator<DomAttribute> iterator = attributeMap.iterator();

        while (iterator.hasNext()) {
            final DomAttribute next;
            final String substring;
            // A bare "xmlns" default declaration does not start with "xmlns:" and is skipped, as
            // is "xmlns:" with nothing after it.
            if ((next = iterator.next()).getName().startsWith("xmlns:") && !MessageFormatter.areEqual(substring = next.getName().substring(6), "")) {
                if (!overwrite) {
                    final OrderedMap<String> orderedMap2 = orderedMap;
                    final String s = substring;
                    if (orderedMap2.containsKey(s)) {
                        continue;
                    }
                }
                orderedMap.set(substring, next.getValue());
            }
        }
    }
    
    private OrderedMap<String> currentScope() {
        return this.namespaceStack.peek();
    }
}
