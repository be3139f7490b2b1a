/*
 * Reads seven field tables from the stream, each into a slot of tables and offsetTables. For every
 * entry, IntArrayUtil.readIndexed calls accept with two extra bytes. accept reads a PackedFlags
 * and keys it by position, and also records its ordinal in the matching offset map.
 */
package tika.words;

import tika.words.internal.ChangeSet;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.StreamReader;

final class FieldPlcTable implements CellWriter2
{
	/**
	 * Resets the shared current table, offset map and counter before reading, so accept fills this
	 * slot alone.
	 */
	private void initTable(int id, PartRef ref, String name) throws Exception
	{
		currentTable = new FloatArrayMap<PackedFlags>();
		tables[id] = currentTable;
		currentOffsets = new ChangeSet();
		offsetTables[id] = currentOffsets;
		counter = 0;
		stream.getSeekable().seek(ref.first, 0);
		IntArrayUtil.readIndexed(stream, ref.second, 2, this, name);
	}

	FieldPlcTable(DocumentModel document, StreamReader word2) throws Exception
	{
		stream = word2;
		initTable(0, document.documentOptions.fldMomRef, "PlcfFldMom");
		// Slot ids do not follow call order: the header table goes to slot 2 and the footnote
		// table to slot 1.
		initTable(2, document.documentOptions.fldHdrRef, "PlcfFldHdr");
		initTable(1, document.documentOptions.fldFtnRef, "PlcfFldFtn");
		initTable(3, document.documentOptions.fldAtnRef, "PlcfFldAtn");
		initTable(4, document.documentOptions.fldEdnRef, "PlcfFldEdn");
		initTable(5, document.documentOptions.fldTxbxRef, "PlcfFldTxbx");
		initTable(6, document.documentOptions.fldHdrTxtbxRef, "PlcfFldHdrTxtbx");
	}

	@SuppressWarnings("unchecked")
	final PackedFlags getEntry(int id, int index)
	{
		// The index is the position key that accept stored.
		return (PackedFlags) ((FloatArrayMap) tables[id]).get(index);
	}

	final int getOffset(int id, int index)
	{
		// Returns the entry's read order in its table, so the third entry read gives 2. A position
		// that was not read gives -1.
		int position = offsetTables[id].get(index);
		return ChangeSet.isNotFound(position) ? -1 : position;
	}

	@Override
	public final void accept(StreamReader reader, int position, int value) throws Exception
	{
		// The counter counts entries within the current table only, because initTable sets it to
		// zero.
		PackedFlags word = new PackedFlags(reader);
		currentTable.set(position, word);
		currentOffsets.set(position, counter++);
	}

	private StreamReader stream;
	private FloatArrayMap<PackedFlags> currentTable;
	private ChangeSet currentOffsets;
	private Object tables[] = new Object[FieldPlcTable.TABLE_COUNT];
	private ChangeSet offsetTables[] = new ChangeSet[FieldPlcTable.TABLE_COUNT];
	private int counter;
	private static int TABLE_COUNT = 7;
}
