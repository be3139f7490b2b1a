/*
 * Base for CSS declarations, with a name from the subclass, a value and an importance flag.
 * appendTo writes name:value without the importance. Equality needs the same runtime class plus
 * matching importance and value, and hashCode mixes those same two fields, so equal declarations
 * hash alike.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * A named CSS declaration, consisting of a value and an importance bit.
 */
abstract class CssDeclaration {
    protected CssDeclaration(CssPropertyValue value, boolean important) {
        _value = value;
        _important = important;
    }

    /**
     * Writes the name, ':' and the value; no importance marker and no trailing ';' are written.
     */
    final void appendTo(StringBuilder builder)
    {
        NodeUtils.append(builder, getName());
        NodeUtils.append(builder, ":");
        _value.appendTo(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;

        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // An exact class match, so declarations of different subclasses are never equal even with
        // equal values.
        if (obj.getClass() != this.getClass())
            return false;

        return matches((CssDeclaration)obj);
    }

    /**
     * Compares importance and value only. Name and class are left to the caller; equals adds the
     * class check.
     */
    protected final boolean matches(CssDeclaration other) {
        if (other == null)
            return false;

        return _important == other._important && _value.sameAs(other._value);
    }

    abstract String getName();

    @Override
    public int hashCode() {
        // Multiplying by 397 spreads the flag's hash before the xor with the value's hash.
        return (BooleanHasher.hash(_important) * 397) ^ _value.hashCode();
    }

    private CssPropertyValue _value;

    final CssPropertyValue getValue() {
        return _value;
    }

    private boolean _important;

    final boolean isImportant() {
        return _important;
    }

    /**
     * True only for a value with exactly one term of the given type.
     */
    final boolean hasType(int typeCode) {
        // A value of two terms, or of one term of another type, gives false.
        return _value.getCount() == 1 && _value.getFirstTerm().getValueType() == typeCode;
    }
}
