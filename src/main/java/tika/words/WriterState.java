/*
 * Mutable state shared by the writers and story handlers: the current section, the stream position
 * set by restore, and a counter that hands out ids.
 */
package tika.words;

final class WriterState
{
    public final RenderStateStack getSection()
    {
        return section;
    }

    public final void setSection(RenderStateStack value)
    {
        section = value;
    }

    public final long getPosition()
    {
        return position;
    }

    public final void setPosition(long value)
    {
        position = value;
    }

    public final int allocateId()
    {
        // Returns the current value and then increments it, so the first call gives 1 and the
        // second gives 2.
        int curId = nextId;
        nextId++;
        return curId;
    }

    private RenderStateStack section;
    private long position = 0;
    private int nextId = 1;
}
