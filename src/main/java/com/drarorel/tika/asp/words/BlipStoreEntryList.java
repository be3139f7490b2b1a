/*
 * Keeps blip store entries in a list numbered from 1. indexOf appends an entry and returns its
 * number, getItemAt maps a number back to an entry, and writeItems writes every entry in insertion
 * order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class BlipStoreEntryList implements BlipEntrySource
{
	@Override
	public final BlipStoreEntry getItemAt(int index)
	{
		// Indices start at 1; larger indices give the last item.
		if (this.items.size() == 0)
			return null;
		// With three items, index 5 gives the third item and index 1 the first. An index of 0 or
		// less makes the list index negative.
		return this.items.get(((index > this.items.size()) ? this.items.size() : index) - 1);
	}

	@Override
	public final int indexOf(BlipStoreEntry value)
	{
		// Appends the entry and returns its 1-based position, the same numbering getItemAt uses.
		NodeUtils.addItem(this.items, value);
		return this.items.size();
	}

	final void writeItems(OfficeArtOutput writer, int offset) throws Exception
	{
		for (BlipStoreEntry blipStoreEntry : this.items)
		{
			// Each entry gets the given offset before it is written.
			blipStoreEntry.blipOffset = offset;
			blipStoreEntry.writeRecord(writer);
		}
	}

	private ArrayList<BlipStoreEntry> items = new ArrayList<BlipStoreEntry>();

}
