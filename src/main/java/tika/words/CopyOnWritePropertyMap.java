/*
 * Wraps a PropertyMap so that a frozen map can be shared and is copied only when first written.
 * Every mutator calls ensureWritable before touching the map, which swaps in a writable copy if
 * the current map is read-only. toImmutable freezes the current map and hands it to a
 * CssDeclarations, so the next write through this wrapper copies again instead of changing the
 * frozen one.
 */
package tika.words;

import java.util.Iterator;
import tika.words.internal.MessageFormatter;

final class CopyOnWritePropertyMap implements Iterable<Declaration> {
    private PropertyMap map;

    CopyOnWritePropertyMap() {
        this.map = new PropertyMap();
    }

    CopyOnWritePropertyMap(CssDeclarations style) {
        // Starts by sharing the style's store. If that store is frozen, the first write copies it
        // and leaves the style unchanged.
        this.map = style.getDeclarationStore();
    }

    @Override
    public final Iterator<Declaration> iterator() {
        return this.map.iterator();
    }

    final void add(Declaration item) {
        this.ensureWritable();
        this.map.add(item);
    }

    final void addAll(Iterable<Declaration> items) {
        this.ensureWritable();
        this.map.addAll(items);
    }

    /**
     * A null item is ignored and triggers no copy.
     */
    final void addIfNotNull(Declaration item) {
        if (item != null) {
            this.ensureWritable();
            this.map.add(item);
        }
    }

    /**
     * The presence check runs on the shared map before any copy, so an item whose name already
     * exists causes neither a copy nor a replacement.
     */
    final void addIfAbsent(Declaration item) {
        if (item != null && this.map.getProperty(item.getName()) == null) {
            this.ensureWritable();
            this.map.add(item);
        }
    }

    /**
     * Flags are reset to 0 after the put, so a replaced declaration loses any important bit set
     * through markImportant.
     */
    final void replace(Declaration item) {
        this.ensureWritable();
        this.map.put(item.getName(), item);
        this.map.setFlags(item.getName(), 0);
    }

    final void replaceAll(Iterable<Declaration> items) {
        this.ensureWritable();
        Iterator<Declaration> iterator = items.iterator();

        while (iterator.hasNext()) {
            Declaration item = iterator.next();
            this.map.put(item.getName(), item);
            this.map.setFlags(item.getName(), 0);
        }
    }

    /**
     * An important incoming item always replaces the existing one. A non-important item replaces
     * only a missing or non-important entry; for example, a plain item never overrides an existing
     * important one. Flags are reset to 0 for every item, even those not put.
     */
    final void mergeAll(Iterable<Declaration> items) {
        this.ensureWritable();
        Iterator<Declaration> iterator = items.iterator();

        while (iterator.hasNext()) {
            Declaration item = iterator.next();
            boolean shouldPut = item.isImportant();
            if (!shouldPut) {
                Declaration existing = this.map.getProperty(item.getName());
                shouldPut = existing == null || !existing.isImportant();
            }

            if (shouldPut) {
                this.map.put(item.getName(), item);
            }

            this.map.setFlags(item.getName(), 0);
        }
    }

    /**
     * Unlike replace, leaves the property's existing flags as they are.
     */
    final void putKeepFlags(Declaration item) {
        this.ensureWritable();
        this.map.put(item.getName(), item);
    }

    /**
     * Sets flag bit 1 through PropertyMap.setFlag.
     */
    final void markImportant(String propertyName) {
        this.ensureWritable();
        this.map.setFlag(propertyName, 1, true);
    }

    final int getFlags(String propertyName) {
        return this.map.getFlags(propertyName);
    }

    final void setFlags(String propertyName, int flags) {
        this.ensureWritable();
        this.map.setFlags(propertyName, flags);
    }

    /**
     * Stores the source's specificity for this property as the flag value.
     */
    final void copyFlags(String propertyName, CssDeclarations source) {
        this.ensureWritable();
        this.map.setFlags(propertyName, source.getSpecificity(propertyName));
    }

    /**
     * An empty map is never frozen; the shared EMPTY instance is returned and the map stays
     * writable.
     */
    final CssDeclarations toImmutable() {
        if (this.map.getCount() != 0) {
            this.map.freeze();
            return new CssDeclarations(this.map);
        }
        else {
            return CssDeclarations.EMPTY;
        }
    }

    // Copies the shared map before the first write once it has been frozen.
    private void ensureWritable() {
        if (this.map.isReadOnly()) {
            this.map = this.map.copy();
        }
    }

    final int getCount() {
        return this.map.getCount();
    }

    final Declaration getProperty(String propertyName) {
        return this.map.getProperty(propertyName);
    }

    final void remove(String propertyName) {
        // The name must already be in normalized form before removal.
        MessageFormatter.verifyNormalized(propertyName, MessageFormatter.normalizeKey(propertyName));
        this.ensureWritable();
        this.map.remove(propertyName);
    }
}
