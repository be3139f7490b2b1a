/*
 * Holds editable ranges as start and end lists keyed by position, plus a per-start editor-group id
 * list and an author string list. The reading constructor loads ids and authors first, then ends,
 * then starts. Each start links its matching end by giving it the start's index as its id. On
 * writing, starts look up their end's list index through the id map that addEnd fills. mergeFrom
 * copies another table in with shifted positions and ids.
 */
package tika.words;

import tika.words.internal.ChangeSet;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;

final class EditableRangeTable
{
	EditableRangeTable()
	{
	}

	/**
	 * Stores each block's stream offset in first and its byte length in second. The blocks go in
	 * this order: editor-group ids, starts, ends, authors.
	 */
	void writeStarts(DocumentModel document, StreamWriter data, int mark) throws Exception
	{
		// With no start ids, none of the four references is updated.
		if (startIds.getCount() == 0)
			return;
		startIds.getCount();
		rangeStarts.size();
		startIds.getCount();
		rangeEnds.size();
		document.revisionData.editorGroupRef.first = (int) data.getSeekable().getPosition();
		document.revisionData.editorGroupRef.second = startIds.writeEntries(data, true);
		document.revisionData.bkfProtRef.first = (int) data.getSeekable().getPosition();
		document.revisionData.bkfProtRef.second = writeStarts(data, mark);
		document.revisionData.bklProtRef.first = (int) data.getSeekable().getPosition();
		document.revisionData.bklProtRef.second = writeEnds(data, mark);
		document.revisionData.authorsRef.first = (int) data.getSeekable().getPosition();
		document.revisionData.authorsRef.second = authors.writeEntries(data, false);
	}

	/**
	 * Ids and authors must be loaded before starts, because readStart indexes both. Ends must be
	 * loaded before starts, because readStart sets the id on an already-read end.
	 */
	EditableRangeTable(DocumentModel document, StreamReader data) throws Exception
	{
		startIds.readRange(data, document.revisionData.editorGroupRef);
		authors.readRange(data, document.revisionData.authorsRef);
		data.getSeekable().seek(document.revisionData.bklProtRef.first, 0);
		IntArrayUtil.readIndexed(data, document.revisionData.bklProtRef.second, 0, new IdRangeHandler(this), "Plcfbklprot");
		data.getSeekable().seek(document.revisionData.bkfProtRef.first, 0);
		// Start entries carry 6 extra bytes: an int for the matching end and a short of flags, as
		// consumed by readStart.
		IntArrayUtil.readIndexed(data, document.revisionData.bkfProtRef.second, 6, new StartRangeHandler(this), "Plcfbkfprot");
		startIds.getCount();
		rangeStarts.size();
		startIds.getCount();
		rangeEnds.size();
		// After loading, each list gets one more entry added with Integer.MAX_VALUE.
		rangeStarts.add(Integer.MAX_VALUE);
		rangeEnds.add(Integer.MAX_VALUE);
	}

	/**
	 * Layout is n position ints, then mark, then per start a 4-byte end index and 2-byte flags.
	 * For 2 starts that is 3*4 + 2*6 = 24 bytes, which is the returned length.
	 */
	private int writeStarts(StreamWriter data, int mark) throws Exception
	{
		if (rangeStarts.size() == 0)
			return 0;
		long originalPosition = data.getSeekable().getPosition();
		for (int i = 0; i < rangeStarts.size(); i++)
			data.writeInt(getStartPos(i));
		data.writeInt(mark);
		for (int i = 0; i < rangeStarts.size(); i++)
		{
			EditableRangeStart range = getStart(i);
			data.writeInt(lookupRangeId(range.getId()));
			data.writeShort((short) range.getFlags());
		}
		return (int) (data.getSeekable().getPosition() - originalPosition);
	}

	/**
	 * Writes n position ints followed by mark. For 2 ends this returns 12 bytes.
	 */
	private int writeEnds(StreamWriter data, int mark) throws Exception
	{
		if (rangeEnds.size() == 0)
			return 0;
		long originalPosition = data.getSeekable().getPosition();
		for (int i = 0; i < rangeEnds.size(); i++)
			data.writeInt(getEndPos(i));
		data.writeInt(mark);
		return (int) (data.getSeekable().getPosition() - originalPosition);
	}

	/**
	 * A single-user range stores its author-list index plus 1, so the first author is stored as 1.
	 * Otherwise the editor group is stored after conversion by CellIndex.toCodePage.
	 */
	final void addStart(int position, EditableRangeStart range)
	{
		int editorGroup;
		if (StringUtil.hasText(range.getSingleUser()))
			editorGroup = authors.getStrings().add(range.getSingleUser()) + 1;
		else
			editorGroup = CellIndex.toCodePage(range.getEditorGroup());
		startIds.add(editorGroup);
		rangeStarts.addAt(position, range);
	}

	final void addEnd(int position, EditableRangeEnd range)
	{
		// The list index returned by addAt is keyed by the range id, so lookupRangeId can find
		// this end when starts are written.
		int index = rangeEnds.addAt(position, range);
		rangeIds.add(range.getId(), index);
	}

	final void addPlaceholderEnd(int position)
	{
		// The placeholder has a null argument and is never added to rangeIds, so no start can
		// resolve to it.
		rangeEnds.addAt(position, new EditableRangeEnd(null));
	}

	/**
	 * The new start's id is its index among starts read so far. The flags are read as an unsigned
	 * short.
	 */
	final void readStart(StreamReader data, int posIndex) throws Exception
	{
		int index = rangeStarts.size();
		int matchingEnd = data.readInt();
		int flags = data.readShort() & 0xffff;
		int startId = startIds.get(index);
		// A result of Integer.MIN_VALUE marks an author entry. For example, stored id 1 reads
		// authors[0].
		int codePage = CellIndex.toCharset(startId);
		String name = "";
		int editorGroup = 0;
		if (codePage == Integer.MIN_VALUE)
			name = authors.getStrings().get(startId - 1);
		else
			editorGroup = codePage;
		EditableRangeStart range = new EditableRangeStart(null, index, name, editorGroup, flags);
		rangeStarts.addAt(posIndex, range);
		getEnd(matchingEnd).setId(index);
	}

	/**
	 * Returns -1 when no end was registered under the id.
	 */
	private int lookupRangeId(int id)
	{
		int index = rangeIds.get(id);
		return ChangeSet.isNotFound(index) ? -1 : index;
	}

	/**
	 * The source's range objects have their ids shifted in place, then are added here at position
	 * plus their own position. The return is the next free id. For example, offset 10 with source
	 * ids 0 to 2 gives ids 10 to 12 and returns 13. An empty source returns offset + 1.
	 */
	final int mergeFrom(EditableRangeTable from, int position, int rangeIdOffset)
	{
		int lastId = rangeIdOffset;
		for (int i = 0; i < from.rangeStarts.size(); i++)
		{
			int pos = from.getStartPos(i);
			EditableRangeStart range = from.getStart(i);
			range.setId(range.getId() + rangeIdOffset);
			lastId = Math.max(lastId, range.getId());
			addStart(position + pos, range);
		}
		for (int i = 0; i < from.rangeEnds.size(); i++)
		{
			int pos = from.getEndPos(i);
			EditableRangeEnd range = from.getEnd(i);
			range.setId(range.getId() + rangeIdOffset);
			lastId = Math.max(lastId, range.getId());
			addEnd(position + pos, range);
		}
		return lastId + 1;
	}

	private int getStartPos(int index)
	{
		return rangeStarts.positionAt(index);
	}

	private int getEndPos(int index)
	{
		return rangeEnds.positionAt(index);
	}

	private EditableRangeStart getStart(int index)
	{
		return rangeStarts.get(index);
	}

	private EditableRangeEnd getEnd(int index)
	{
		return rangeEnds.get(index);
	}

	final ObjectList<EditableRangeStart> getStarts()
	{
		return rangeStarts;
	}

	final ObjectList<EditableRangeEnd> getEnds()
	{
		return rangeEnds;
	}

	private UidList startIds = new UidList();
	private PropertyStringList authors = new PropertyStringList();
	private ObjectList<EditableRangeStart> rangeStarts = new ObjectList<EditableRangeStart>(0);
	private ObjectList<EditableRangeEnd> rangeEnds = new ObjectList<EditableRangeEnd>(0);
	private ChangeSet rangeIds = new ChangeSet();
}
