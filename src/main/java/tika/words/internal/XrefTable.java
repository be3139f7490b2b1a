package tika.words.internal;

/**
 * Provides xref table of PDF objects.
 */
public final class XrefTable
{

    /**
     * Initializes a new instance of the XrefTable class.
     */
    public XrefTable()
    {
        // Object 0 is a free entry with generation 65535.
        this.entries.put(0, new XrefEntry(0, 0, 65535));
    }

    /**
     * Adds InUse data with the specified reference ID and offset of the object.
     * @param referenceId Reference ID of the specified object.
     * @param offset Offset of the specified object.
     */
    public final void addInUse(int referenceId, int offset)
    {
        // put replaces any earlier entry for the same ID. In-use entries always have generation 0.
        this.entries.put(referenceId, new XrefEntry(1, offset, 0));
    }

    /**
     * Adds information about compressed object.
     * @param referenceId Reference ID of the object to write into xref item.
     * @param streamObjectNumber Object number of the object stream where the specified object is stored.
     * @param indexWithinStream Index within stream.
     */
    public final void addCompressed(int referenceId, int streamObjectNumber, int indexWithinStream)
    {
        // The stream number goes in the offset slot and the index in the generation slot, matching
        // the 1-4-2 byte layout.
        this.entries.put(referenceId, new XrefEntry(2, streamObjectNumber, indexWithinStream));
    }

    /**
     * Gets items of the xref table.
     * @return Returns items of the xref table.
     */
    public final SparseArray<XrefEntry> getEntries()
    {
        return this.entries;
    }
    
    /**
     * The keys are object IDs. WriterContext.nextId starts at 1, so key 0 stays the free entry.
     */
    private SparseArray<XrefEntry> entries = new SparseArray<XrefEntry>();
}
