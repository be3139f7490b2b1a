/*
 * Stores IndexedLabel2 entries by integer index in a FloatArrayMap, each entry keeping its own
 * index alongside its properties; copy builds a new map from per-entry copies.
 */
package tika.words;

final class IndexedLabelMap
{
	final IndexedLabelMap copy()
	{
		IndexedLabelMap iw = new IndexedLabelMap();
		tika.words.internal.FloatArrayMap.ValueIterator z = entries.entryIterator();
		while (z.moveNext())
		{
			IndexedLabel2 ix = (IndexedLabel2)z.getValue();
			iw.entries.set(z.getKey(), ix.copy());
		}
		return iw;
	}

	final void put(int index, ShapeProperties2 labelprops)
	{
		entries.set(index, new IndexedLabel2(index, labelprops));
	}

	final ShapeProperties2 get(int index)
	{
		IndexedLabel2 ix;
		if ((ix = entries.get(index)) != null)
			return ix.getValue();
		// A fresh object on each call that is never stored, so edits to it do not reach the map.
		return new ShapeProperties2(); // return default values
	}

	final Iterable<IndexedLabel2> values()
	{
		return entries.values();
	}

	final int getCount()
	{
		return entries.getCount();
	}

	private tika.words.internal.FloatArrayMap<IndexedLabel2> entries = new tika.words.internal.FloatArrayMap<IndexedLabel2>();
}
