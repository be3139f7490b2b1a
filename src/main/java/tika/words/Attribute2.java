/*
 * Holds one attribute as a name and value pair with no setters. equals accepts only exact
 * Attribute2 instances and hands off to sameAs, which compares the name and value text, and
 * hashCode mixes both hashes.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

class Attribute2 {
    Attribute2(String name, String value) {
        StringUtil.isNotEmpty(name);

        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (CollectionUtil.referenceEquals(other, null))
            return false;

        if (CollectionUtil.referenceEquals(other, this))
            return true;

        // An exact class match is required, so an instance of a subclass never equals an
        // Attribute2.
        if (other.getClass() != Attribute2.class)
            return false;

        return this.sameAs((Attribute2)other);
    }

    @Override
    public int hashCode() {
        // The name hash is multiplied by 397 before the XOR, so swapping name and value usually
        // gives a different hash.
        return (this.name.hashCode() * 397) ^ this.value.hashCode();
    }

    final boolean sameAs(Attribute2 other) {
        if (CollectionUtil.referenceEquals(other, null))
            return false;

        if (CollectionUtil.referenceEquals(other, this))
            return true;

        if (!MessageFormatter.equalsText(other.name, this.name) || !MessageFormatter.equalsText(other.value, this.value))
            return false;

        return true;
    }

    final String getName() {
        return this.name;
    }

    final String getValue() {
        return this.value;
    }

    private String name;
    private String value;
}
