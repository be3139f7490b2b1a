/*
 * Keeps a validated dotted identifier string. The constructor rejects anything isValid does not
 * accept, so every instance holds a well-formed value. getInstance converts loosely typed values
 * into instances. Equality, hashing and toString all go through that string alone.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An ASN.1 object identifier in its dotted form ("1.2.840.113549.1.7.1"): the content type of a
 * CMS message or the identifier of an algorithm. Two identifiers are equal when their dotted forms
 * are.
 */
public final class ContentType {
    public ContentType(String identifier) {
        // Null is tested first so that isValid never splits a null string.
        if (identifier == null || !isValid(identifier)) {
            throw new IllegalArgumentException(MessageFormatter.format("'{0}' is not an object identifier.", identifier));
        }
        this.identifier = identifier;
    }

    /**
     * The identifier a value stands for: an identifier as it is, a dotted string as a new one;
     * null gives null.
     */
    public static ContentType getInstance(Object value) {
        if (value == null || value instanceof ContentType) {
            return (ContentType) value;
        }
        if (value instanceof String) {
            return new ContentType((String) value);
        }
        throw new IllegalArgumentException(MessageFormatter.format("An object identifier can not be made from '{0}'.",
                value.getClass().getName()));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ContentType && ((ContentType) obj).identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }

    /** At least two arcs of decimal digits separated by dots; the first arc is 0, 1 or 2. */
    private static boolean isValid(String identifier) {
        // The limit -1 keeps trailing empty arcs, so "1.2." yields an empty last arc and is
        // rejected.
        String[] arcs = identifier.split("\\.", -1);
        // The first arc must be one character no greater than '2': "3.1" fails here, and "12.1"
        // fails on length. A first character below '0' passes this test but fails the digit loop.
        if (arcs.length < 2 || arcs[0].length() != 1 || arcs[0].charAt(0) > '2') {
            return false;
        }
        for (String arc : arcs) {
            if (arc.length() == 0) {
                return false;
            }
            for (int i = 0; i < arc.length(); i++) {
                if (arc.charAt(i) < '0' || arc.charAt(i) > '9') {
                    return false;
                }
            }
        }
        return true;
    }

    private final String identifier;
}
