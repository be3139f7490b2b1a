/*
 * Stores declarations keyed by normalized property name, with a second map of integer flags per
 * name that is created only when first needed. freeze makes the map read-only, after which every
 * public mutator throws IllegalStateException. copy returns a new writable map, which
 * CopyOnWritePropertyMap uses before writing to a frozen one.
 */
package tika.words;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class PropertyMap implements Iterable<Declaration> {
    private HashMap<String, Declaration> properties;
    /**
     * Null until a nonzero flag is stored. getFlags treats null as 0 for every name.
     */
    private HashMap<String, Integer> flags;
    /**
     * Never reset once set. A writable version is obtained only through copy().
     */
    private boolean readOnly;

    PropertyMap() {
        this(new HashMap<String, Declaration>(), null);
    }

    private PropertyMap(HashMap<String, Declaration> properties, HashMap<String, Integer> flags) {
        this.properties = properties;
        this.flags = flags;
    }

    @Override
    public final Iterator<Declaration> iterator() {
        return this.properties.values().iterator();
    }

    final PropertyMap copy() {
        // An empty flags map is copied as null, which getFlags reads the same way.
        HashMap<String, Integer> newFlags = this.flags != null && this.flags.size() > 0 ? new HashMap<>(this.flags) : null;
        return new PropertyMap(new HashMap<String, Declaration>(this.properties), newFlags);
    }

    final void add(Declaration item) {
        this.checkWritable();
        this.putItem(item);
    }

    final void addAll(Iterable<Declaration> items) {
        this.checkWritable();
        Iterator<Declaration> iterator = items.iterator();

        while (iterator.hasNext()) {
            Declaration item = iterator.next();
            this.putItem(item);
        }
    }

    final void addAllArray(Declaration[] items) {
        this.checkWritable();
        Declaration[] array = items;
        int length = items.length;

        for (int i = 0; i < length; ++i) {
            Declaration item = array[i];
            this.putItem(item);
        }
    }

    /**
     * Removes the normalized name from both maps, so a later getFlags returns 0.
     */
    final void remove(String propertyName) {
        StringUtil.isNotEmpty(propertyName);
        this.checkWritable();
        String normalizedName = MessageFormatter.normalizeKey(propertyName);
        CollectionUtil.removeEntry((Map) this.properties, (Object) normalizedName);
        if (this.flags != null) {
            CollectionUtil.removeEntry((Map) this.flags, (Object) normalizedName);
        }
    }

    // Only bit 1 is tested; the flag argument is not used.
    final boolean hasFlag(String property, int flag) {
        int flags = this.getFlags(property);
        return (flags & 1) != 0;
    }

    // Always sets bit 1; the flag and value arguments are not used.
    final void setFlag(String property, int flag, boolean value) {
        int current = this.getFlags(property);
        int updated = current | 1;
        this.setFlags(property, updated);
    }

    final int getFlags(String property) {
        // A missing entry or a null flags map yields 0.
        return this.flags == null ? 0 : CollectionUtil.getOrDefault(this.flags, MessageFormatter.normalizeKey(property), Integer.valueOf(0)).intValue();
    }

    final void setFlags(String property, int flags) {
        this.checkWritable();
        // Storing 0 when no flags map exists is skipped, because getFlags already reports 0 and no
        // map needs to be allocated.
        if (flags != 0 || this.flags != null) {
            String normalizedName = MessageFormatter.normalizeKey(property);
            this.properties.containsKey(normalizedName);
            if (this.flags == null) {
                this.flags = new HashMap<>(this.properties.size());
            }

            this.flags.put(normalizedName, flags);
        }
    }

    final void freeze() {
        this.readOnly = true;
    }

    final int getCount() {
        return this.properties.size();
    }

    final boolean isReadOnly() {
        return this.readOnly;
    }

    final Declaration getProperty(String propertyName) {
        StringUtil.isNotEmpty(propertyName);
        String normalizedName = MessageFormatter.normalizeKey(propertyName);
        return CollectionUtil.get(this.properties, normalizedName);
    }

    final void put(String propertyName, Declaration item) {
        StringUtil.isNotEmpty(propertyName);
        this.checkWritable();
        // The key comes from item.getName() after normalization. propertyName is only passed to
        // the isNotEmpty check.
        this.properties.put(MessageFormatter.normalizeKey(item.getName()), item);
    }

    private void checkWritable() {
        if (this.readOnly) {
            throw new IllegalStateException();
        }
    }

    private void putItem(Declaration item) {
        // Does not check writability; add, addAll and addAllArray call checkWritable first.
        CollectionUtil.putEntry(this.properties, MessageFormatter.normalizeKey(item.getName()), item);
    }
}
