/*
 * Accumulates CSS declarations in a CssDeclarationMap and freezes them into a PropertySet. It is
 * copy-on-write: a builder seeded from a PropertySet shares that set's map, and each mutating
 * method calls ensureMutable before writing, which swaps in a copy while the map is read-only.
 * build makes the map read-only, so later edits through the same builder copy it again and leave
 * the built set untouched.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.Iterator;

final class PropertyMapBuilder implements Iterable<CssDeclaration> {
    PropertyMapBuilder() {
        _map = new CssDeclarationMap();
    }

    PropertyMapBuilder(PropertySet baseline) {
        _map = baseline.getMap();
    }

    public final Iterator<CssDeclaration> iterator() {
        return _map.iterator();
    }

    final void add(CssDeclaration property) {
        ensureMutable();
        _map.add(property);
    }

    final void addAll(Iterable<CssDeclaration> properties) {
        ensureMutable();
        _map.addAll(properties);
    }

    final void addIfPresent(CssDeclaration property) {
        if (property != null) {
            ensureMutable();
            _map.add(property);
        }
    }

    final void addIfAbsent(CssDeclaration property) {
        if (property == null)
            return;

        // This check runs before ensureMutable, so a name that is already present causes no copy
        // of a shared map.
        if (_map.get(property.getName()) != null)
            return;

        ensureMutable();
        _map.add(property);
    }

    /**
     * Unlike set, this resets the name's flags to 0, which drops any important mark the previous
     * declaration had.
     */
    final void replace(CssDeclaration property) {
        ensureMutable();
        _map.put(property.getName(), property);
        _map.setFlags(property.getName(), 0);
    }

    final void replaceAll(Iterable<CssDeclaration> properties) {
        ensureMutable();
        for (CssDeclaration property : properties) {
            _map.put(property.getName(), property);
            _map.setFlags(property.getName(), 0);
        }
    }

    final void mergeAll(Iterable<CssDeclaration> properties) {
        ensureMutable();
        for (CssDeclaration newProperty : properties) {
            // An important declaration always replaces the existing one. An unimportant one
            // replaces it only when the existing entry is missing or unimportant; for example, an
            // existing important color:red survives an incoming color:blue.
            boolean overwrite = newProperty.isImportant();
            if (!overwrite) {
                // If the existing property is important, it should not be overwritten by an unimportant property
                CssDeclaration existing = _map.get(newProperty.getName());
                overwrite = existing == null || !existing.isImportant();
            }

            if (overwrite)
                _map.put(newProperty.getName(), newProperty);

            // Flags are reset to 0 whether or not the value was replaced.
            _map.setFlags(newProperty.getName(), 0);
        }
    }

    final void set(CssDeclaration property) {
        ensureMutable();
        _map.put(property.getName(), property);
    }

    final void remove(String name) {
        MessageFormatter.areEqual(
                name,
                MessageFormatter.normalize(name));
        ensureMutable();
        _map.remove(name);
    }

    final void setFlagged(String name) {
        ensureMutable();
        // Bit 1 is the bit that PropertySet.isImportant tests.
        _map.setFlagged(name, 1 /* IMPORTANT */, true);
    }

    final int getFlags(String name) {
        return _map.getFlags(name);
    }

    final void setFlags(String name, int value) {
        ensureMutable();
        _map.setFlags(name, value);
    }

    final void copyFlags(String name, PropertySet properties) {
        ensureMutable();
        _map.setFlags(name, properties.getFlags(name));
    }

    final PropertySet build() {
        // An empty builder returns the shared PropertySet.EMPTY instead of a new set.
        if (_map.getCount() == 0)
            return PropertySet.EMPTY;

        _map.makeReadOnly();
        return new PropertySet(_map);
    }

    /**
     * Copying rather than unfreezing leaves unchanged any PropertySet that shares the frozen map.
     */
    private void ensureMutable() {
        if (_map.isReadOnly())
            _map = _map.copy();
    }

    private CssDeclarationMap _map;

    final int getCount() {
        return _map.getCount();
    }

    final CssDeclaration get(String name) {
        return _map.get(name);
    }
}
