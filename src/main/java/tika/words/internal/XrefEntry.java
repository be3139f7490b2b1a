package tika.words.internal;

/**
 * Cross reference item to write into PDF cross reference table or stream.
 */
public final class XrefEntry
{

    /**
     * Initializes a new instance of the XrefEntry class.
     * @param type Object type.
     * @param offset Offset.
     * @param generation Generation.
     */
    public XrefEntry(int type, int offset, int generation)
    {
        // XrefTable uses type 0 for free, 1 for in use and 2 for compressed. For type 2, offset
        // holds the object stream number and generation holds the index within it.
        this.type = type;
        this.offset = offset;
        this.generation = generation;
    }

    /**
     * Gets object type.
     * @return Returns object type.
     */
    public final int getType()
    {
        return this.type;
    }

    /**
     * Gets offset.
     * @return Returns offset.
     */
    public final int getOffset()
    {
        return this.offset;
    }

    /**
     * Gets generation.
     * @return Returns generation.
     */
    public final int getGeneration()
    {
        return this.generation;
    }
    
    /**
     * All fields are set only in the constructor; there are no setters.
     */
    private int type;
    private int offset;
    private int generation;
}
