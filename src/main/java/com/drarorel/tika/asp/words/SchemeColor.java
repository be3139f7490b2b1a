package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

/// <summary>
/// Represents a color based on an indirect reference to a color value defined in the color scheme by INTEGER index.
/// </summary>
final class SchemeColor extends DmlColor {
    /// <summary>
    /// Internal. Resolves the color value using the color mapping.
    /// </summary>
    @Override
    protected final com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext context) {

        // Without a context the color cannot be looked up, so EMPTY is returned.
        if (context == null) {
            return com.drarorel.tika.asp.words.internal.Color2.EMPTY;
        }

        // The theme color found by index is resolved against the same context.
        final DmlColor baseColor = context.getThemeColor(this.schemeIndex);
        return baseColor.resolve(context, null);
    }

    /// <summary>
    /// Makes a deep copy of this color.
    /// </summary>
    ///
    /// <returns />
    @Override
    public final DmlColor copy() {
        // The copy carries the index and the transforms.
        final SchemeColor dest = new SchemeColor();
        dest.schemeIndex = this.schemeIndex;
        this.copyTransformsTo(dest);

        return dest;
    }

    /// <summary>
    /// Determines whether the specified <see cref="T:System.Object"/> is equal to the current <see cref="T:System.Object"/>.
    /// </summary>
    ///
    /// <param name="obj">The <see cref="T:System.Object"/> to compare with the current <see cref="T:System.Object"/>. </param><filterpriority>2</filterpriority>
    @Override
    public final boolean equals(Object obj) {
        // The cast below relies on super.equals having already rejected objects of other types.
        if (!super.equals(obj)) {
            return false;
        }
        final SchemeColor other = (SchemeColor) obj;
        // Boxing only adapts the ints to CommonUtil.areEqual; the result matches comparing the
        // ints.
        return NodeUtils.areEqual(Integer.valueOf(other.schemeIndex), Integer.valueOf(this.schemeIndex));
    }

    /// <summary>
    /// Serves as a hash function for a particular type.
    /// </summary>
    ///
    /// <returns>
    /// A hash code for the current <see cref="T:System.Object"/>.
    /// </returns>
    ///
    /// <filterpriority>2</filterpriority>
    @Override
    public final int hashCode() {
        // Adds the index to the base hash so that colors equal under equals hash equal.
        int hash = super.hashCode();
        hash ^= this.schemeIndex;
        return hash;
    }

    @Override
    public final int getKind() {
        return 5;
    }

    /// <summary>
    /// Scheme color index
    /// </summary>
    private int schemeIndex;

    final int getSchemeIndex() {
        return this.schemeIndex;
    }

    final void setSchemeIndex(int value) {
        this.schemeIndex = value;
    }
}
