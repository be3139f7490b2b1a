/*
 * Turns per-row table property collections into run commands. For each property code, neighboring
 * rows with equal values are grouped into start-to-end ranges, which are sorted when a comparator
 * is given and then sent to a NumberSequence. Border attributes are first folded into a map from
 * value to a bitmask of the border flags that carry it, so one value shared by several flags
 * becomes a single entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Merges duplicate SPRMs on neighboring table rows or cells into single SPRMs applied over a range of rows or cells.
 */
final class TableSprmApplier
{
	static void emitPropRuns(CellPropertiesCollection rows, int flags, int commandId, NumberSequence sink) throws Exception
	{
		// No comparator is passed, so runs are emitted in the order they were collected.
		dispatchRuns(collectRuns(rows, flags), commandId, sink, null);
	}

	static void emitAttrRuns(WordAttrCollection attr, int flags, NumberSequence sink) throws Exception
	{
		emitSortedAttrRuns(attr, 54836, sink, runComparator);
	}

	static void emitSortedAttrRuns(WordAttrCollection attr, int flags, NumberSequence sink, Comparator<BorderSortKey> comparator) throws Exception
	{
		IndexedList<Object> map = buildAttrMap(attr, flags, sink);
		ArrayList<BorderSortKey> keys = new ArrayList<>();
		// Each map entry becomes a key with range 0 to 0 that carries the combined flag mask and
		// the value.
		for (IndexedList.Enumerator pair = map.getEnumerator(); pair.moveNext();)
			NodeUtils.addItem(keys, new BorderSortKey(0, 0, pair.getValue(), pair.getKey()));
		dispatchRuns(keys, flags, sink, comparator);
	}

	static void emitPropRunsDefault(CellPropertiesCollection rows, int flags, NumberSequence sink) throws Exception
	{
		emitSortedPropRuns(rows, 54834, sink, runComparator);
	}

	static void emitSortedPropRuns(CellPropertiesCollection rows, int flags, NumberSequence sink, Comparator<BorderSortKey> comparator) throws Exception
	{
		ArrayList<RunAttrCollection> rowProps = new ArrayList<>();

		// mask ORs together every flag combination seen in any row, so each recorded combination
		// is at most mask.
		int mask = 0;
		for (int y = 0; y < rows.getCount(); y++)
		{
			IndexedList<Object> map = buildAttrMap(rows.getCellAt(y), flags, sink);
			RunAttrCollection builder = new RunAttrCollection();
			for (IndexedList.Enumerator pair = map.getEnumerator(); pair.moveNext();)
			{
				builder.set(pair.getValue(), pair.getKey());
				mask |= pair.getValue();
			}
			NodeUtils.addItem(rowProps, builder);
		}

		ArrayList<BorderSortKey> keys = new ArrayList<>();
		// Scanning each code from 0 to mask therefore covers every combination recorded in
		// rowProps.
		for (int propertyCode = 0; propertyCode <= mask; ++propertyCode)
			addColumnRuns(keys, rowProps, propertyCode);
		dispatchRuns(keys, flags, sink, comparator);
	}

	private static void dispatchRuns(ArrayList<BorderSortKey> keys, int flags, NumberSequence sink, Comparator<BorderSortKey> comparator) throws Exception
	{
		// Sorting happens before emission, so the comparator alone decides the output order.
		if (comparator != null)
			Collections.sort(keys, comparator);
		for (BorderSortKey key : keys)
			sink.emitSprm(flags, key.getLevel(), key.getGroup(), key.getOrder(), key.getValue());
	}

	private static ArrayList<BorderSortKey> collectRuns(CellPropertiesCollection rows, int propertyCode)
	{
		ArrayList<BorderSortKey> commands = new ArrayList<>();
		ArrayList<CellProperties> cells = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++)
			cells.add(rows.getCellAt(i));
		addColumnRuns(commands, cells, propertyCode);
		return commands;
	}

	private static <T extends AttrCollection> void addColumnRuns(ArrayList<BorderSortKey> commands, Iterable<T> rows, int propertyCode)
	{
		ArrayList<T> data = NodeUtils.toList(rows);

		int rangeStart = 0;
		// The first row is read unconditionally, so an empty row collection throws.
		Object rangeValue = data.get(0).get(propertyCode);
		for (int y = 1; y < data.size(); ++y)
		{
			Object cellValue = data.get(y).get(propertyCode);
			// Example: values A, A, null, B over rows 0 to 3 give a run from 0 to 2 for A and from
			// 3 to 4 for B; a null range emits nothing.
			if (!NodeUtils.areEqual(rangeValue, cellValue))
			{
				if (rangeValue != null)
					commands.add(new BorderSortKey(rangeStart, y, propertyCode, rangeValue));
				rangeStart = y;
				rangeValue = cellValue;
			}
		}

		// The last open range is closed at the row count.
		if (rangeValue != null)
			commands.add(new BorderSortKey(rangeStart, data.size(), propertyCode, rangeValue));
	}

	private static IndexedList<Object> buildAttrMap(WordAttrCollection attr, int flags, NumberSequence sink)
	{
		IndexedList<Object> map = new IndexedList<>();
		// Flags are merged in this fixed order; because masks are ORed, the order does not change
		// any mask.
		mergeAttr(map, attr, flags, 2, sink);
		mergeAttr(map, attr, flags, 8, sink);
		mergeAttr(map, attr, flags, 1, sink);
		mergeAttr(map, attr, flags, 4, sink);
		mergeAttr(map, attr, flags, 32, sink);
		mergeAttr(map, attr, flags, 16, sink);
		return map;
	}

	private static void mergeAttr(IndexedList<Object> map, WordAttrCollection attr, int flags, int bordersFlag, NumberSequence sink)
	{
		Object value = attr.getOwn(sink.getAttrKey(flags, bordersFlag));
		// A value absent from attr leaves the map unchanged.
		if (value == null)
		{
			return;
		}

		// A value already in the map gains this flag, so equal values under flags 2 and 8 end up
		// as one entry with mask 10.
		int existing = map.get(value);
		if (IndexedList.isMissing(existing))
			existing = 0;
		map.set(value, existing | bordersFlag);
	}

	/**
	 * A single comparator instance is shared by both default emitters.
	 */
	private static Comparator<BorderSortKey> runComparator = new AscendingKeyComparator();
}
