/*
 * Keeps attributes keyed by name, where the first one added under a name wins. modCount starts at
 * 1 and goes up on each add or rename that changes the set. Getters look values up by name and
 * fall back to a default, and serialize writes the names that the given NamespaceStack accepts as
 * quoted, escaped attribute text.
 */
package tika.words;

import java.util.Iterator;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

class AttributeSet2 implements Iterable<Attribute2> {
    AttributeSet2() {
        this.attributes = new AttrMap<>();
    }

    @Override
    public boolean equals(Object other) {
        if (CollectionUtil.referenceEquals(other, null))
            return false;

        if (CollectionUtil.referenceEquals(other, this))
            return true;

        if (other.getClass() != AttributeSet2.class)
            return false;

        return this.sameAs((AttributeSet2)other);
    }

    @Override
    public int hashCode() {
        // Combines the value hashes in the map's iteration order. sameAs, in contrast, matches
        // attributes by name.
        var hash = 0;

        for (var v : this.attributes.values())
            hash = (hash * 397) ^ v.hashCode();

        return hash;
    }

    /**
     * Adding a name that is already present does nothing: the existing attribute stays, and
     * modCount is not bumped.
     */
    final void add(Attribute2 newObj) {
        if (!this.attributes.containsKey(newObj.getName())) {
            this.attributes.put(newObj.getName(), newObj);
            ++this.modCount;
        }
    }

    /**
     * Replaces the entry with a new Attribute2 that carries newName and the old value. If oldName
     * is absent, nothing changes and modCount stays the same.
     */
    final void rename(String oldName, String newName) {
        Attribute2 attr;
        if ((attr = CollectionUtil.lookup(this.attributes, oldName)) != null) {
            this.attributes.remove(oldName);
            this.attributes.put(newName, new Attribute2(newName, attr.getValue()));
            ++this.modCount;
        }
    }

    final String getAttributeValue(String name, String defaultValue) {
        StringUtil.isNotEmpty(name);

        Attribute2 attribute;

        if ((attribute = this.findAttribute(name)) != null)
            return attribute.getValue();

        return defaultValue;
    }

    /**
     * Parses the attribute as an int, and any failure falls back to the default. For example, "12"
     * returns 12 and "abc" returns defaultValue. Because Integer.MIN_VALUE is the failure marker,
     * the text "-2147483648" also yields defaultValue.
     */
    final int getIntAttribute(String name, int defaultValue) {
        StringUtil.isNotEmpty(name);
        Attribute2 attribute;

        if ((attribute = this.findAttribute(name)) == null)
            return defaultValue;

        var value = NumberParser.parseIntOrMin(attribute.getValue());
        if (value != Integer.MIN_VALUE)
            return value;

        return defaultValue;
    }

    /**
     * A missing attribute yields 1. Otherwise the value is parsed by CssUtils.parseIntClamped with
     * 1 and max as bounds.
     */
    final int getBoundedAttribute(String name, int defaultValue, int max) {
        StringUtil.isNotEmpty(name);
        Attribute2 attribute;

        if ((attribute = this.findAttribute(name)) == null)
            return 1;

        return CssUtils.parseIntClamped(attribute.getValue(), 1, max);
    }

    @Override
    public Iterator<Attribute2> iterator() {
        return this.attributes.values().iterator();
    }

    /**
     * Equal counts plus a name lookup for every attribute makes the comparison independent of
     * order. For example, {a=1,b=2} matches {b=2,a=1}.
     */
    final boolean sameAs(AttributeSet2 other) {
        if (CollectionUtil.referenceEquals(other, null))
            return false;

        if (CollectionUtil.referenceEquals(other, this))
            return true;

        if (this.attributes.getCount() != other.attributes.getCount())
            return false;

        for (var attr : this.attributes.values()) {
            Attribute2 otherAttr;
            if ((otherAttr = other.findAttribute(attr.getName())) == null || !otherAttr.sameAs(attr))
                return false;
        }

        return true;
    }

    /**
     * Only names accepted by isDeclaredPrefix are written, space-separated with no leading space.
     * &, " and no-break space are escaped so the value stays inside double quotes: a"b becomes
     * name="a&quot;b".
     */
    final String serialize(NamespaceStack ns) {
        var builder = new StringBuilder();
        // Tracks whether an attribute has been written, so that a space goes only between
        // attributes.
        var hasAttr = false;

        for (var entry : this.attributes.values()) {
            // Names that the namespace stack does not accept are skipped entirely and do not
            // affect the separators.
            if (!ns.isDeclaredPrefix(entry.getName()))
                continue;

            if (hasAttr)
                builder.append(' ');

            hasAttr = true;

            CollectionUtil.append(CollectionUtil.append(builder, entry.getName()), "=\"");

            for (var idx = 0; idx < entry.getValue().length(); ++idx)
                switch (entry.getValue().charAt(idx)) {
                    case '&':
                        CollectionUtil.append(builder, "&amp;");
                        break;
                    case '\"':
                        CollectionUtil.append(builder, "&quot;");
                        break;
                    case '\u00A0':
                        CollectionUtil.append(builder, "&#xa0;");
                        break;
                    default:
                        builder.append(entry.getValue().charAt(idx));
                        break;
                }

            builder.append('"');
        }

        return builder.toString();
    }

    final Attribute2 findAttribute(String key) {
        StringUtil.isNotEmpty(key);
        return CollectionUtil.lookup(this.attributes, key);
    }

    /**
     * Callers can compare two readings of this counter to tell whether the set changed between
     * them.
     */
    final long getModCount() {
        return this.modCount;
    }

    private AttrMap<Attribute2> attributes;
    /**
     * Starts at 1, so a fresh set already reports a nonzero count.
     */
    private long modCount = 1;
}
