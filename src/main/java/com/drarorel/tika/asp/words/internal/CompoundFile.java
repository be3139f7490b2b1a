/*
 * Keeps one storage level of a compound file as an ordered map from an upper-cased name to a pair
 * of the name as first given and its value, which is either a ByteBuffer2 stream or a nested
 * CompoundFile. Adding and looking up both go through keyOf, so "Data" and "DATA" reach the same
 * entry. Nested storages make the tree, and the iterator hands out the stored pairs in the order
 * they were first added. Nothing here reads or writes bytes: a reader fills the tree and a writer
 * walks it.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One storage of a structured storage (compound) file, held in memory: a class id and named
 * entries, each a stream (ByteBuffer2) or a nested storage. Entry names compare without regard to
 * case, as in the file format; the order of adding is kept. CompoundFileReader builds the tree
 * from a file and CompoundFileWriter writes it back.
 */
public class CompoundFile implements Iterable<Map.Entry<String, Object>> {
    public CompoundFile() {
        this(ClassId.EMPTY);
    }

    public CompoundFile(ClassId classId) {
        // A null class id is kept as ClassId.EMPTY, so getClassId never returns null.
        this.classId = classId == null ? ClassId.EMPTY : classId;
    }

    /**
     * A storage read from a file is its own root: the whole tree hangs off it.
     */
    public final CompoundFile getRootStorage() {
        return this;
    }

    public final ClassId getClassId() {
        return classId;
    }

    public final void setClassId(ClassId value) {
        classId = value == null ? ClassId.EMPTY : value;
    }

    /**
     * Adds the stream under the name, replacing an entry of that name.
     */
    public final void addStream(String name, ByteBuffer2 stream) {
        put(name, stream);
    }

    /**
     * Adds the storage under the name, replacing an entry of that name.
     */
    public final void addStorage(String name, CompoundFile storage) {
        put(name, storage);
    }

    /**
     * The stream of that name, rewound to its start, or null when there is none.
     */
    public final ByteBuffer2 getStream(String name) throws Exception {
        Object entry = get(name);

        if (!(entry instanceof ByteBuffer2)) {
            return null;
        }

        ByteBuffer2 stream = (ByteBuffer2) entry;
        // The buffer in the map is handed out itself, so rewinding here resets the position for
        // every holder of it, and a caller's reads move the position that the next caller sees.
        stream.setPosition(0);
        return stream;
    }

    /**
     * The storage of that name, or null when there is none.
     */
    public final CompoundFile getStorage(String name) {
        Object entry = get(name);
        return entry instanceof CompoundFile ? (CompoundFile) entry : null;
    }

    /**
     * True when a stream or a storage has that name.
     */
    public final boolean contains(String name) {
        return get(name) != null;
    }

    public final boolean hasStream(String name) {
        return get(name) instanceof ByteBuffer2;
    }

    public final void removeEntry(String name) {
        // A null name reaches keyOf and throws a NullPointerException, while get and contains
        // return null or false for it.
        entries.remove(keyOf(name));
    }

    /**
     * The number of streams and storages directly in this storage.
     */
    public final int getCount() {
        return entries.size();
    }

    /**
     * Entries in the order they were added, each keyed by its name as given.
     */
    @Override
    public final Iterator<Map.Entry<String, Object>> iterator() {
        // Removing through this iterator removes the entry from the map itself.
        final Iterator<Map.Entry<String, Map.Entry<String, Object>>> inner = entries.entrySet().iterator();

        return new Iterator<Map.Entry<String, Object>>() {
            @Override
            public boolean hasNext() {
                return inner.hasNext();
            }

            @Override
            public Map.Entry<String, Object> next() {
                return inner.next().getValue();
            }

            @Override
            public void remove() {
                inner.remove();
            }
        };
    }

    private void put(String name, Object entry) {
        if (name == null) {
            throw new NullPointerException("name");
        }

        if (entry == null) {
            throw new NullPointerException("entry");
        }

        // Only the first name given is kept: adding "Data" and then "DATA" replaces the value, but
        // iteration still reports "Data" in its first position.
        String key = keyOf(name);
        // A replaced entry keeps its place in the order.
        Map.Entry<String, Object> existing = entries.get(key);

        if (existing != null) {
            existing.setValue(entry);
        } else {
            entries.put(key, new java.util.AbstractMap.SimpleEntry<String, Object>(name, entry));
        }
    }

    private Object get(String name) {
        if (name == null) {
            return null;
        }

        Map.Entry<String, Object> entry = entries.get(keyOf(name));
        return entry == null ? null : entry.getValue();
    }

    private static String keyOf(String name) {
        // Locale.ROOT keeps the upper-casing the same whatever the default locale is, so keys do
        // not shift with locale-specific case rules.
        return name.toUpperCase(java.util.Locale.ROOT);
    }

    private ClassId classId;
    /**
     * Key is the upper-cased name, and the value is a mutable pair whose setValue lets a
     * replacement keep both its place and its first-given name.
     */
    private final LinkedHashMap<String, Map.Entry<String, Object>> entries =
            new LinkedHashMap<String, Map.Entry<String, Object>>();
}
