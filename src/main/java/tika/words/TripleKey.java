/*
 * Serves as a value key made of three optional Angle parts, compared and hashed by content. equals
 * requires the same type and all three parts equal in order, and hashCode XORs the hashes of the
 * non-null parts. copy produces a key with its own copied angles.
 */
package tika.words;

final class TripleKey implements Cloneable
{
    @Override
    public final boolean equals(Object obj) /* override sealed */
    {
        if (obj == this)
        {
            return true;
        }

        if (!tika.words.internal.CollectionUtil.isSameType(this, obj))
        {
            return false;
        }

        TripleKey other = (TripleKey) obj;

        Angle otherPrimary = other.primary;
        if (tika.words.internal.CollectionUtil.areEqual(otherPrimary, this.primary))
        {
            Angle otherSecondary = other.secondary;
            if (tika.words.internal.CollectionUtil.areEqual(otherSecondary, this.secondary))
            {
                Angle otherTertiary = other.tertiary;
                if (tika.words.internal.CollectionUtil.areEqual(otherTertiary, this.tertiary))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final int hashCode() /* override sealed */
    {
        // XOR ignores order, so keys with primary and secondary swapped hash alike but are
        // unequal. Two parts with the same hash cancel out; for example, equal primary and
        // secondary with a null tertiary hash to 0.
        int hash = 0;

        if (primary != null)
        {
            hash ^= primary.hashCode();
        }

        if (secondary != null)
        {
            hash ^= secondary.hashCode();
        }


        if (tertiary != null)
        {
            hash ^= tertiary.hashCode();
        }
        return hash;
    }

    final TripleKey copy() /* sealed */
    {
        // The clone shares the angles; each non-null one is replaced by its copy, so changing the
        // copy leaves this key and its hash unchanged.
        TripleKey copy = (TripleKey) memberwiseClone();

        if (primary != null)
        {
            copy.primary = primary.copy();
        }

        if (secondary != null)
        {
            copy.secondary = secondary.copy();
        }

        if (tertiary != null)
        {
            copy.tertiary = tertiary.copy();
        }

        return copy;
    }


    final Angle getPrimary() /* sealed */
    {
        return primary;
    }

    /**
     * Changing any part changes hashCode, so a key should not be modified while it is stored in a
     * hashed collection.
     */
    final void setPrimary(Angle primary)
    {
        this.primary = primary;
    }


    final Angle getSecondary() /* sealed */
    {
        return secondary;
    }

    final void setSecondary(Angle secondary)
    {
        this.secondary = secondary;
    }


    final Angle getTertiary() /* sealed */
    {
        return tertiary;
    }

    final void setTertiary(Angle tertiary)
    {
        this.tertiary = tertiary;
    }


    private Angle primary;
    private Angle secondary;
    private Angle tertiary;

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        } catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
