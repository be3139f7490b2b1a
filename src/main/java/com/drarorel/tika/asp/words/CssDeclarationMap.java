/*
 * Store of CSS declarations under keys that all pass through MessageFormatter.normalize; when
 * adding, the key comes from the declaration's own name. Flags live in a second map that is
 * created only when a nonzero flag is first set, and remove clears both maps. Mutators check the
 * read-only bit first; makeReadOnly has no undo here, but copy returns a writable map. Iteration
 * follows the unspecified order of the HashMap.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Properties keyed by normalized name, plus an optional map of per-name flag bits. Flags may exist
 * for a name with no property. Once made read-only, every mutator throws IllegalStateException.
 */
final class CssDeclarationMap implements Iterable<CssDeclaration> {
    /**
     * Takes both maps as given, without copying; only copy and the public constructor call it.
     */
    private CssDeclarationMap(HashMap<String, CssDeclaration> map, HashMap<String, Integer> flags) {
        _properties = map;
        _flags = flags;
    }

    CssDeclarationMap() {
        this(new HashMap<String, CssDeclaration>(), null);
    }

    public final Iterator<CssDeclaration> iterator() {
        return _properties.values().iterator();
    }

    /**
     * Shallow copy: both maps are new, but the CssDeclaration instances are shared. The copy starts
     * writable. An empty flag map is dropped, so the copy holds null.
     */
    final CssDeclarationMap copy() {
        HashMap<String, Integer> flags = null;
        if (_flags != null && _flags.size() > 0)
            flags = new HashMap<String, Integer>(_flags);
        return new CssDeclarationMap(new HashMap<String, CssDeclaration>(_properties), flags);
    }

    final void add(CssDeclaration property) {
        checkMutable();
        putProperty(property);
    }

    /**
     * The read-only check runs once, before any item is added.
     */
    final void addAll(Iterable<CssDeclaration> properties) {
        checkMutable();
        for (CssDeclaration property : properties)
            putProperty(property);
    }

    final void addAll(CssDeclaration[] properties) {
        checkMutable();
        for (CssDeclaration property : properties)
            putProperty(property);
    }

    /**
     * Removes the flags too, so a removed property leaves no stale flag bits behind.
     */
    final void remove(String name) {
        // A null name fails before the read-only check is made.
        MessageFormatter.checkNotNull(name);
        checkMutable();
        String key = MessageFormatter.normalize(name);
        NodeUtils.removeKey(_properties, key);
        if (_flags != null)
            NodeUtils.removeKey(_flags, key);
    }


    final boolean isFlagged(String name, int flags) {
        int actualFlags = getFlags(name);
        if ((actualFlags & 1) != 0)
            return true;
        return false;
    }

    final void setFlagged(String name, int flags, boolean value) {
        // Only the importance bit is set; the flags and value arguments are not consulted.
        int current = getFlags(name);
        setFlags(name, current | 1);
    }

    /**
     * Returns 0 when there is no flag map or the name has no entry.
     */
    final int getFlags(String name) {
        if (_flags == null)
            return 0;

        // The name is normalized the same way as when setting, so lookups agree with the stored
        // keys.
        return NodeUtils
                .getOrDefault(_flags, MessageFormatter.normalize(name), Integer.valueOf(0))
                .intValue();
    }

    /**
     * Setting 0 before any flag exists allocates nothing. Otherwise the map is created on demand.
     */
    final void setFlags(String name, int value) {
        checkMutable();
        if (value == 0 && _flags == null)
            return;

        boolean hasProperty;
        String key = MessageFormatter.normalize(name);
        hasProperty = _properties.containsKey(key);
        if (_flags == null)
            _flags = new HashMap<String, Integer>(_properties.size());

        // Any existing entry for the key is overwritten, not combined with the new bits.
        _flags.put(key, value);
    }

    /**
     * One way: nothing in this class clears the flag again.
     */
    final void makeReadOnly() {
        _readOnly = true;
    }

    final int getCount() {
        return _properties.size();
    }

    final boolean isReadOnly() {
        return _readOnly;
    }

    private HashMap<String, CssDeclaration> _properties;
    private HashMap<String, Integer> _flags;
    private boolean _readOnly;

    /**
     * Normalized like every stored key, so names in any form normalize reaches find the same
     * entry.
     */
    final CssDeclaration get(String name) {
        MessageFormatter.checkNotNull(name);
        return NodeUtils.getValue(_properties, MessageFormatter.normalize(name));
    }

    /**
     * The key comes from the property's own normalized name. An existing entry under that key is
     * replaced.
     */
    final void put(String name, CssDeclaration property) {
        MessageFormatter.checkNotNull(name);
        checkMutable();
        _properties.put(MessageFormatter.normalize(property.getName()), property);
    }

    private void checkMutable() {
        // Thrown without a message.
        if (_readOnly)
            throw new IllegalStateException();
    }

    private void putProperty(CssDeclaration property) {
        // add and both addAll overloads store through here, while put uses HashMap.put directly.
        NodeUtils.addEntry(_properties, MessageFormatter.normalize(property.getName()), property);
    }


}
