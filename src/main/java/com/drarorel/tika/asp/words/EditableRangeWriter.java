/*
 * Holds the start and end markers of editable ranges as two plexes keyed by text position, plus a
 * list of editor ids and a table of user names, so they can be loaded from a binary stream,
 * extended or merged, and written back. Loading reads the end entries first and then the start
 * entries, and readRangeStart links each start to an end by index and gives that end the start's
 * id. Writing emits editor ids, starts, ends and names in that order and records each section's
 * offset and length in the document's revision info.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class EditableRangeWriter
{
	EditableRangeWriter() {}

	EditableRangeWriter(DocumentModel doc, BinaryReader reader)
	throws Exception
	{
		editorIds.readFrom(reader, doc.revisionInfo.editorIdsRef);
		userNames.readFrom(reader, doc.revisionInfo.userNamesRef);

		// Ends are read before starts because readRangeStart looks up its end with getEnd; the 6
		// passed for starts matches the record readRangeStart consumes, a 4-byte end index and
		// 2-byte flags.
		reader.getBaseStream().seek(doc.revisionInfo.bklProtRef.first, 0);
		ArrayStreamUtil.readEntries(
			reader, doc.revisionInfo.bklProtRef.second, 0,
			new RangeIdNotifier(this), "Plcfbklprot");

		reader.getBaseStream().seek(doc.revisionInfo.bkfProtRef.first, 0);
		ArrayStreamUtil.readEntries(reader, doc.revisionInfo.bkfProtRef.second, 6,
			new RangeStartNotifier(this), "Plcfbkfprot");

		editorIds.getCount();
		rangeStarts.size();
		editorIds.getCount();
		rangeEnds.size();
		// terminating positions
		rangeStarts.add(Integer.MAX_VALUE);
		rangeEnds.add(Integer.MAX_VALUE);
	}

	final void write(DocumentModel doc, LittleEndianWriter writer, int terminator)
	throws Exception
	{
		// With no editor ids nothing is written and the refs in revision info keep their old
		// values.
		if (editorIds.getCount() == 0)
			return;

		editorIds.getCount();
		rangeStarts.size();
		editorIds.getCount();
		rangeEnds.size();

		// Each section's offset is taken just before it is written and its length comes from the
		// writing method, so the order of these steps fixes the stored layout.
		doc.revisionInfo.editorIdsRef.first = (int)writer.getBaseStream().position();
		doc.revisionInfo.editorIdsRef.second = editorIds.write(writer, true);

		doc.revisionInfo.bkfProtRef.first = (int)writer.getBaseStream().position();
		doc.revisionInfo.bkfProtRef.second = writeStarts(writer, terminator);

		doc.revisionInfo.bklProtRef.first = (int)writer.getBaseStream().position();
		doc.revisionInfo.bklProtRef.second = writeEnds(writer, terminator);

		doc.revisionInfo.userNamesRef.first = (int)writer.getBaseStream().position();
		doc.revisionInfo.userNamesRef.second = userNames.write(writer, false);
	}

	/**
	 * Writes every start position, the terminator, then one 6-byte record per start: the index of
	 * the end with the same id, or -1 if none, and the flags as a short. For 3 starts that is 3*4
	 * + 4 + 3*6 = 34 bytes, the value returned; with no starts nothing is written and 0 is
	 * returned.
	 */
	private int writeStarts(LittleEndianWriter writer, int terminator) throws Exception
	{
		if (rangeStarts.size() == 0)
			return 0;

		long startPos = writer.getBaseStream().position();
		for (int i = 0; i < rangeStarts.size(); ++i)
		{
			writer.writeInt(getStartPosition(i));
		}
		writer.writeInt(terminator);

		for (int i = 0; i < rangeStarts.size(); ++i)
		{
			EditableRangeStart rangeStart = getStart(i);
			writer.writeInt(getRangeIndex(rangeStart.getId()));
			writer.writeShort((short)rangeStart.getFlags());
		}

		return (int)(writer.getBaseStream().position() - startPos);
	}

	/**
	 * Same layout as writeStarts without the records, so n ends give 4n + 4 bytes, or 0 when
	 * empty.
	 */
	private int writeEnds(LittleEndianWriter writer, int terminator) throws Exception
	{
		if (rangeEnds.size() == 0)
			return 0;

		long startPos = writer.getBaseStream().position();
		for (int i = 0; i < rangeEnds.size(); ++i)
		{
			writer.writeInt(getEndPosition(i));
		}
		writer.writeInt(terminator);

		return (int)(writer.getBaseStream().position() - startPos);
	}

	/**
	 * A non-empty single user is added to userNames and referenced by its index plus one, which
	 * readRangeStart undoes with minus one; otherwise CellIndex encodes the editor group. The
	 * editor id is appended, and readRangeStart reads it back by the count of starts already
	 * loaded.
	 */
	final void addStart(int position, EditableRangeStart start)
	{
		int editorIndex;
		if (StringUtil2.isNotEmpty(start.getSingleUser()))
		{
			editorIndex = userNames.getStrings().add(start.getSingleUser()) + 1;
		}
		else
		{
			editorIndex = CellIndex.toCodePageIndex(start.getEditorGroup());
		}

		editorIds.add(editorIndex);
		rangeStarts.insert(position, start);
	}

	final void addEnd(int position, EditableRangeEnd end)
	{
		// The index the insert returns is stored against the end's id so writeStarts can emit it
		// for the start with that id.
		int index = rangeEnds.insert(position, end);
		startIdToIndex.put(end.getId(), index);
	}

	final void addEmptyEnd(int position)
	{
		// Placeholder end with no id; readRangeStart can set one when a start points at this
		// index.
		rangeEnds.insert(position, new EditableRangeEnd(null));
	}

	final void readRangeStart(BinaryReader reader, int rangeIndex)
	throws Exception
	{
		// The count of starts loaded so far becomes this range's id and picks its editor id, so
		// editor ids must be stored in the order starts are read.
		int size = rangeStarts.size();
		int offset = reader.readInt32();
		int flags = (int)reader.readInt16() & 0xffff;
		int editorId;
		int editorValue = CellIndex.toCodePage(editorId = editorIds.get(size));
		int codePage = 0;
		String userName = "";
		// Integer.MIN_VALUE from CellIndex.toCodePage marks a user-name reference, stored one
		// higher than its index in userNames.
		if (editorValue == Integer.MIN_VALUE)
		{
			userName = userNames.getStrings().get(editorId - 1);
		}
		else
		{
			codePage = editorValue;
		}

		EditableRangeStart start = new EditableRangeStart(
			null, size,
			userName, codePage, flags);

		rangeStarts.insert(rangeIndex, start);
		// The offset is an index into rangeEnds; e.g. the third start read (id 2) with offset 0
		// gives end 0 the id 2 and maps 2 to 0.
		getEnd(offset).setId(size);
		startIdToIndex.put(size, offset);
	}

	private int getRangeIndex(int id)
	{
		int value;
		if (IntMap.isMissing(value = startIdToIndex.get(id)))
			return -1;
		else
			return value;
	}

	/**
	 * Adds another writer's ranges shifted by a text position, changing ids by idDelta on the
	 * other writer's own objects; addStart also re-adds each single-user name to this table.
	 * Returns one past the largest id, e.g. idDelta 5 with ids 0 and 1 gives 5 and 6 and returns
	 * 7, and with nothing to merge idDelta + 1.
	 */
	final int merge(EditableRangeWriter other, int position, int idDelta)
	{
		EditableRangeStart start;
		EditableRangeEnd end;
		int maxId = idDelta;

		for (int j = 0; j < other.rangeStarts.size(); ++j)
		{
			int startPosition = other.getStartPosition(j);
			(start = other.getStart(j)).setId(start.getId() + idDelta);
			maxId = Math.max(maxId, start.getId());
			addStart(position + startPosition, start);
		}

		for (int j = 0; j < other.rangeEnds.size(); ++j)
		{
			int endPosition = other.getEndPosition(j);
			(end = other.getEnd(j)).setId(end.getId() + idDelta);
			maxId = Math.max(maxId, end.getId());
			addEnd(position + endPosition, end);
		}

		return maxId + 1;
	}

	private int getStartPosition(int i) { return rangeStarts.positionOf(i); }
	private int getEndPosition(int i) { return rangeEnds.positionOf(i); }
	private EditableRangeStart getStart(int i) { return rangeStarts.getItem(i); }
	private EditableRangeEnd getEnd(int i) { return rangeEnds.getItem(i); }
	final ObjectPlex<EditableRangeStart> getStarts() { return rangeStarts; }
	final ObjectPlex<EditableRangeEnd> getEnds() { return rangeEnds; }

	/**
	 * One entry per start, in the order starts are added or read.
	 */
	private IntegerRecordList editorIds = new IntegerRecordList();
	private StringTableRecord userNames = new StringTableRecord();
	private ObjectPlex<EditableRangeStart> rangeStarts =
		new ObjectPlex<EditableRangeStart>(0);
	private ObjectPlex<EditableRangeEnd> rangeEnds =
		new ObjectPlex<EditableRangeEnd>(0);

	// maps a range id to the index of its end in rangeEnds
	private IntMap startIdToIndex = new IntMap();
}
