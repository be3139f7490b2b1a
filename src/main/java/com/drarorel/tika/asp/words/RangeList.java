/*
 * Stores a plex as two parallel lists: positions and items. The add and removeAt methods keep the
 * two lists in step. read fills both lists from the table stream, and writeItems writes them back
 * in the same order, positions first. getSize is computed from the list lengths and the fixed item
 * size, so it matches what writeItems writes only when every item writes dataSize bytes.
 * Subclasses change only how a single item is read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

/**
 * A plex of the binary format: a sorted list of character positions followed by one data item of
 * a fixed size per range, so n items come with n + 1 positions. The items are ListEntry objects
 * that write their own bytes; an item read from a file keeps its raw bytes.
 */
class RangeList
{
	/**
	 * Creates an empty plex whose items take dataSize bytes each; 0 gives a plex of positions
	 * only.
	 */
	RangeList(int dataSize)
	{
		this.dataSize = dataSize;
	}

	/**
	 * Reads the plex stored at ref (offset and byte length) in the table stream. A length of 0
	 * leaves the plex empty.
	 */
	void read(BinaryReader table, PartRef ref) throws Exception
	{
		// A negative length is treated like 0.
		if (ref.second <= 0)
			return;

		// Reading starts at the plex's own offset, whatever position the reader was at before.
		table.getBaseStream().setPosition(ref.first);

		// The length holds (n + 1) positions of 4 bytes and n items of dataSize bytes.
		int count = (ref.second - 4) / (4 + this.dataSize);
		// The loop runs count + 1 times because the last position closes the last range.
		for (int i = 0; i <= count; i++)
			this.positions.add(table.readInt32());

		for (int i = 0; i < count; i++)
			this.items.add(readEntry(table));
	}

	/**
	 * Reads one item of dataSize bytes at the reader's position. Subclasses override it to build
	 * their own item type; here the raw bytes are kept.
	 */
	protected ListEntry readEntry(BinaryReader table) throws Exception
	{
		// Exactly dataSize bytes are read, so the stream stays aligned for the next item.
		return new RawItem(table.readBytes(this.dataSize));
	}

	/**
	 * Writes the positions, then the items, and returns the number of bytes written. An empty
	 * plex writes nothing.
	 */
	int writeItems(LittleEndianWriter writer) throws Exception
	{
		if (this.positions.getCount() == 0)
			return 0;

		for (int i = 0; i < this.positions.getCount(); i++)
			writer.writeInt(this.positions.get(i));

		for (Object item : this.items)
		{
			// An item that is not a ListEntry is written as dataSize zero bytes, so it still takes
			// its fixed size.
			if (item instanceof ListEntry)
				((ListEntry) item).writeContent(writer);
			else
				writer.writeZeroes(this.dataSize);
		}

		// The returned count comes from getSize, not from the writer, so it is correct only when
		// each ListEntry writes dataSize bytes.
		return getSize();
	}

	/** Removes every position and item, leaving an empty plex that writes nothing. */
	final void clear()
	{
		this.positions.clear();
		this.items.clear();
	}

	/** Adds a position with no item, such as the position that closes the last range. */
	final void add(int cp)
	{
		this.positions.add(cp);
	}

	/**
	 * Adds the position where a range starts together with its item; a null item adds the
	 * position only.
	 */
	final void add(int cp, Object item)
	{
		this.positions.add(cp);
		if (item != null)
			this.items.add(item);
	}

	/**
	 * Adds the range from firstCp to limitCp with its item. Ranges follow each other, so firstCp
	 * is taken only for the first range; later ones start where the previous one ended.
	 */
	final void add(int firstCp, int limitCp, Object item)
	{
		// firstCp is used only on an empty plex, so a gap between ranges is never recorded.
		// Example: add(0, 10, a) then add(12, 20, b) gives positions 0, 10, 20.
		if (this.positions.getCount() == 0)
			this.positions.add(firstCp);

		this.positions.add(limitCp);
		this.items.add(item);
	}

	/** Removes the range at index: the position where it starts and its item. */
	final void removeAt(int index)
	{
		// Example: positions 0, 10, 20 with items a and b; removeAt(0) leaves positions 10 and 20
		// with item b, and b keeps its range.
		this.positions.removeAt(index);
		this.items.remove(index);
	}

	/** The number of items. */
	final int getCount()
	{
		return this.items.size();
	}

	final int getPositionCount()
	{
		return this.positions.getCount();
	}

	final int getPositionAt(int index)
	{
		return this.positions.get(index);
	}

	/** The item of the range at index. */
	Object get2(int index)
	{
		return this.items.get(index);
	}

	final int getFirstCp()
	{
		return this.positions.get(0);
	}

	final int getLastCp()
	{
		return this.positions.get(this.positions.getCount() - 1);
	}

	/** The bytes one more range adds: its position and its item. */
	final int getRecordSize()
	{
		return 4 + this.dataSize;
	}

	/** The bytes the plex takes when written. */
	final int getSize()
	{
		// Example: 3 positions and 2 items of 8 bytes give 3 * 4 + 2 * 8 = 28, the same length
		// that read expects.
		return this.positions.getCount() * 4 + this.items.size() * this.dataSize;
	}

	/** An item read from a file, written back as the bytes it was read from. */
	private static final class RawItem implements ListEntry
	{
		RawItem(byte[] bytes)
		{
			this.bytes = bytes;
		}

		@Override
		public final void writeContent(LittleEndianWriter writer) throws Exception
		{
			writer.writeBytes(this.bytes);
		}

		private byte[] bytes;
	}

	private int dataSize;
	private IntList2 positions = new IntList2();
	private ArrayList<Object> items = new ArrayList<Object>();
}
