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
final class PropertyMap3 implements Iterable<Property2> {
    private PropertyMap3(HashMap<String, Property2> map, HashMap<String, Integer> flags) {
        _properties = map;
        _flags = flags;
    }

    PropertyMap3() {
        this(new HashMap<String, Property2>(), null);
    }

    public final Iterator<Property2> iterator() {
        return _properties.values().iterator();
    }

    /**
     * Shallow copy: both maps are new, but the Property2 instances are shared. The copy starts
     * writable. An empty flag map is dropped, so the copy holds null.
     */
    final PropertyMap3 copy() {
        HashMap<String, Integer> flags = null;
        if (_flags != null && _flags.size() > 0)
            flags = new HashMap<String, Integer>(_flags);
        return new PropertyMap3(new HashMap<String, Property2>(_properties), flags);
    }

    final void add(Property2 property) {
        checkMutable();
        putProperty(property);
    }

    final void addAll(Iterable<Property2> properties) {
        checkMutable();
        for (Property2 property : properties)
            putProperty(property);
    }

    final void addAll(Property2[] properties) {
        checkMutable();
        for (Property2 property : properties)
            putProperty(property);
    }

    /**
     * Removes the flags too, so a removed property leaves no stale flag bits behind.
     */
    final void remove(String name) {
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

        _flags.put(key, value);
    }

    final void makeReadOnly() {
        _readOnly = true;
    }

    final int getCount() {
        return _properties.size();
    }

    final boolean isReadOnly() {
        return _readOnly;
    }

    private HashMap<String, Property2> _properties;
    private HashMap<String, Integer> _flags;
    private boolean _readOnly;

    final Property2 get(String name) {
        MessageFormatter.checkNotNull(name);
        return NodeUtils.getValue(_properties, MessageFormatter.normalize(name));
    }

    /**
     * The key comes from the property's own normalized name. An existing entry under that key is
     * replaced.
     */
    final void put(String name, Property2 property) {
        MessageFormatter.checkNotNull(name);
        checkMutable();
        _properties.put(MessageFormatter.normalize(property.getName()), property);
    }

    private void checkMutable() {
        if (_readOnly)
            throw new IllegalStateException();
    }

    private void putProperty(Property2 property) {
        NodeUtils.addEntry(_properties, MessageFormatter.normalize(property.getName()), property);
    }


}
