package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Holds three Point3D values with value equality, and copies itself by a shallow clone followed by
 * new extensions.
 */
final class ChartPosition extends AbstractExtensible implements Cloneable
{
    private Point3D lower;
    private Point3D upper;
    private Point3D mid;

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (!CollectionUtil.isSameType(this, obj))
            return false;

        ChartPosition other = (ChartPosition)obj;
        if (!lower.equals(other.lower))
            return false;

        if (!upper.equals(other.upper))
            return false;

        if (!mid.equals(other.mid))
            return false;

        return true;
    }

    @Override
    public final int hashCode() { return lower.hashCode() ^ upper.hashCode() ^ mid.hashCode(); }

    private Object memberwiseClone()
    {
        try
        {
            // The class implements Cloneable, so this catch only turns the checked exception into
            // an unchecked one.
            return (Object)clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    final ChartPosition copy()
    {
        // The shallow clone shares the Point3D references with the source.
        ChartPosition result = (ChartPosition)memberwiseClone();
        // Replaces the extensions carried over by the clone with the result of copyExtensions().
        result.setExtensions(copyExtensions());
        return result;
    }

    final Point3D getLower() { return lower; }
    final void setLower(Point3D value) { lower = value; }
    final Point3D getUpper() { return upper; }
    final void setUpper(Point3D value) { upper = value; }
    final Point3D getMid() { return mid; }
    final void setMid(Point3D value) { mid = value; }
}
