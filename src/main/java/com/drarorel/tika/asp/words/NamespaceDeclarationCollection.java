/*
 * Holds namespace declarations in an ArrayList in insertion order, with add delegating to
 * NodeUtils.add.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;
import java.util.Iterator;

final class NamespaceDeclarationCollection implements Iterable<NamespaceDeclaration>
{
    private ArrayList<NamespaceDeclaration> items;
    
    final void add(final NamespaceDeclaration namespaceDeclaration) {
        NodeUtils.add(this.items, namespaceDeclaration);
    }
    
    @Override
    public final Iterator<NamespaceDeclaration> iterator() {
        // The ArrayList iterator is fail-fast: adding or clearing during iteration throws
        // ConcurrentModificationException.
        return this.items.iterator();
    }
    
    final void clear() {
        this.items.clear();
    }
    
    final int getCount() {
        return this.items.size();
    }
    
    /**
     * Builds a new collection from a copy of each declaration, so the two collections share no
     * declaration objects, though each copy is shallow.
     */
    final NamespaceDeclarationCollection copy() {
        final NamespaceDeclarationCollection namespaceDeclarationCollection = new NamespaceDeclarationCollection();
        for (final NamespaceDeclaration namespaceDeclaration : this) {
            namespaceDeclarationCollection.add(namespaceDeclaration.copy());
        }
        return namespaceDeclarationCollection;
    }
    
    NamespaceDeclarationCollection() {
        this.items = new ArrayList<NamespaceDeclaration>();
    }
}
