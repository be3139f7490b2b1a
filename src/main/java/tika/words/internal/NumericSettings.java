/*
 * Holds an enabled flag with long and float arrays. empty() yields a disabled instance whose
 * arrays are null, and the getters hand back the stored arrays themselves rather than copies.
 */
package tika.words.internal;

final class NumericSettings
{
    private long[] longValues;
    private float[] floatValues;
    private boolean enabled;

    NumericSettings(boolean enabled, boolean openPattern, boolean closePattern, int segmentCount, long[] longValues, float[] floatValues)
    {
        this.enabled = enabled;
        this.longValues = longValues;
        this.floatValues = floatValues;
    }

    static NumericSettings empty()
    {
        return new NumericSettings(false, false, false, 0, null, null);
    }

    final boolean isEnabled()
    {
        return enabled;
    }

    final long[] getLongValues()
    {
        return longValues;
    }

    final float[] getFloatValues()
    {
        return floatValues;
    }
}
