/*
 * Wraps an algorithm name as a value: validity, equality, hash code and text form all come from
 * the name alone, so two identifiers with the same name can stand in for each other, for example
 * as map keys.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An algorithm known by name, such as "PBKDF2", that the key derivation parameters of the crypto
 * layer are typed by (KeyParameters.getAlgorithm/getParameters).
 */
public final class AlgorithmIdentifier implements NamedValue2
{
    private static final long serialVersionUID = 1L;

    public AlgorithmIdentifier(String name)
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /** A named algorithm is valid when it has a name. */
    @Override
    public boolean isValid()
    {
        return name != null && name.length() > 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof AlgorithmIdentifier))
            return false;
        String other = ((AlgorithmIdentifier) o).name;
        // Null-safe comparison: two identifiers whose names are both null are equal, which matches
        // hashCode returning 0 for a null name.
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }

    private final String name;
}
