/*
 * Holds an enabled flag and two FloatList values. empty() yields a disabled instance whose lists
 * are null, so readers have to expect null there.
 */
package tika.words.internal;

final class PairedSettings
{
    private boolean enabled;
    private FloatList first;
    private FloatList second;

    PairedSettings(boolean enabled, int count, FloatList first, FloatList second)
    {
        this.enabled = enabled;
        this.first = first;
        this.second = second;
    }

    static PairedSettings empty()
    {
        return new PairedSettings(false, 0, null, null);
    }

    final boolean isEnabled()
    {
        return enabled;
    }

    final FloatList getFirst()
    {
        return first;
    }

    final FloatList getSecond()
    {
        return second;
    }
}
