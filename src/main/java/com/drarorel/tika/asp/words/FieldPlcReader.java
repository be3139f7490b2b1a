/*
 * Loads field descriptor tables for seven parts of a document, keeping for each part type a map
 * from entry index to its descriptor and a map from entry index to its order of loading. readPlc
 * points the shared current maps and counter at a fresh type, then passes itself to
 * ArrayStreamUtil.readEntries as the entry callback, so load fills those maps. getEntry and
 * getIndex then look entries up by type.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntMap;

final class FieldPlcReader implements CellWriter
{
	private static final int TYPE_COUNT = 7;

	FieldPlcReader(DocumentModel doc, BinaryReader wordStream)
	throws Exception
	{
		this.wordStream = wordStream;

		// The type number, not the call order, selects the slot each table fills; PlcfFldHdr uses
		// 2 and PlcfFldFtn 1.
		readPlc(0, doc.docInfo.slot1F, "PlcfFldMom");
		readPlc(2, doc.docInfo.slot1E, "PlcfFldHdr");
		readPlc(1, doc.docInfo.slot1D, "PlcfFldFtn");
		readPlc(3, doc.docInfo.slot1C, "PlcfFldAtn");
		readPlc(4, doc.docInfo.slot19, "PlcfFldEdn");
		readPlc(5, doc.docInfo.slot10, "PlcfFldTxbx");
		readPlc(6, doc.docInfo.slot0Y, "PlcfFldHdrTxtbx");
	}

	final DescriptorEntry getEntry(int type, int index)
	{
		@SuppressWarnings("unchecked")
		IdMap2<DescriptorEntry> map = (IdMap2<DescriptorEntry>)entriesByType[type];
		return map.get(index);
	}

	final int getIndex(int type, int index)
	{
		IntMap map = indexesByType[type];
		int value;
		// Returns -1 when that entry index was not loaded for this type.
		if (IntMap.isMissing(value = map.get(index)))
			return -1;
		else
			return value;
	}

	@Override
	public final void load(BinaryReader reader, int index, int size)
	throws Exception
	{
		DescriptorEntry entry = new DescriptorEntry(reader);

		currentPlcEntries.set(index, entry);
		// The counter gives a dense 0-based number in load order, reset to 0 for each type by
		// readPlc.
		currentIndexes.set(index, entryCounter++);
	}

	private void readPlc(int type, PartRef ref, String name) throws Exception
	{
		currentPlcEntries = new IdMap2<DescriptorEntry>();
		entriesByType[type] = currentPlcEntries;

		currentIndexes = new IntMap();
		indexesByType[type] = currentIndexes;

		entryCounter = 0;

		wordStream.getBaseStream().seek(ref.first, 0);
		ArrayStreamUtil.readEntries(
			wordStream, ref.second, 2, this, name);
	}

	private BinaryReader wordStream;
	private IdMap2<DescriptorEntry> currentPlcEntries;
	private IntMap currentIndexes;

	/**
	 * An Object array because generic arrays cannot be created; getEntry casts each element back.
	 */
	private Object[] entriesByType = new Object[TYPE_COUNT];
	private IntMap[] indexesByType = new IntMap[TYPE_COUNT];

	private int entryCounter;
}
