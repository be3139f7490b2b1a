package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IndexSource;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

/** 
 PLC data: a list of character positions followed by one fixed-size data item per entry.
 */
class PlcList extends IndexSource implements CellWriter2
{
	/** 
	 Initializes a new instance of this class.
	 @param elementSize The size of the each piece of data in PLC.
	*/
	PlcList(int elementSize)
	{
		this.elementSize = elementSize;
	}

	/** 
	 Computes the size of the entire PLC data.
	 
	 @return The number of bytes all elements of the list takes.
	*/
	final int getSize()
	{
		// Four bytes per offset plus elementSize per entry. For example, 3 offsets and 2 entries
		// of 4 bytes give 12 + 8 = 20.
		return (offsetCount() << 2) + (entryCount() * elementSize);
	}

	final int getEntryStride()
	{
		// An empty list counts 8 extra bytes instead of 4. For example, with elementSize 4 this
		// returns 12 when empty and 8 otherwise.
		return elementSize + ((entryCount() == 0) ? 8 : 4);
	}

	final void writeEntries(StreamReader reader, IntPair3 cellDescriptor) throws Exception
	{
		reader.getPositioner().seek(cellDescriptor.first);
	  IntArrayUtil.readIndexed(reader, cellDescriptor.second, elementSize, this, getClass().getName());
	}

	/** 
	 Creates a new object that implements data reading.
	*/
	protected BodyWriter readPlcEntries(StreamReader reader) throws Exception
	{
	// By default just read the PLCF data using the size of each item.
	switch (elementSize)
	{
			// Entries stay null, and writePlcEntries skips null entries, so only the offsets are
			// written.
			case 0:
				// This can be 0 if the PLCF consists of only character positions.
				return null;
			case 4:
				return new IntValue2(reader.readInt());
		default:
				throw new IllegalStateException("You need to override this method to read PLCF data.");
	}
	}

	/** 
	 Reads this PLC data.
	 @param reader Reader of the stream.
	 @param elementIndex Added to the list when it has no offsets yet.
	 @param offset Position at which the read entry is put.
	*/
	@Override
	public final void read(StreamReader reader, int elementIndex, int offset) throws Exception
	{
	  // The first read seeds the offsets with elementIndex; later reads add only entries.
	  if (offsetCount() == 0)
	  {
	    add(elementIndex);
	  }
	
	  // Let derived class read the data of the PLCF.
	  put(offset, readPlcEntries(reader));
	}

	/** 
	 Writes plc.
	 
	 @param writer Writer of the stream.
	 @return Size of the plc which was written, in bytes.
	*/
	public int writePlcEntries(StreamWriter writer) throws Exception
	{
		// An empty entry list writes nothing and returns 0, even when offsets exist.
		if (entryCount() == 0)
		{
			return 0;
		}
			
		int startMark = offsetCount();
		int endMark = entryCount();
	
		// Offsets are written before the entries, the same layout that getSize measures.
		for (int i = 0; i < offsetCount(); i++)
		{
			writer.writeInt(getOffset(i));
	  }
	
	  for (int i = 0; i < entryCount(); i++)
	  {
	  Object obj;
	  if ((obj = getEntry(i)) != null)
	  {
	  	BodyWriter writable;
	        if ((writable = CollectionUtil.castTo(obj, BodyWriter.class)) == null)
	    {
	      throw new IllegalStateException("Cannot write PLCF item because it does not expose IWritable interface.");
	    }
	
	          writable.writeBody(writer);
	  }
	}
	
	  // Returns the computed size, not a count of the bytes actually written.
	  return getSize();
	}

	/** 
	 Sets each offset to the given base plus twice its value.
	 @param to The base added to each doubled offset.
	*/
	final void shiftOffsets(int to)
	{
		for (int i = 0; i < offsetCount(); i++)
		{
			// For example, offset 10 with to = 100 becomes 120. The shift can overflow for offsets
			// at or above 2^30.
			setOffset(i, to + (getOffset(i) << 1));
	  }
	}

	// The size of one data item, in bytes.
	private int elementSize;
}
