/*
 * Lets callers map between blip store entries and their positions.
 */
package com.drarorel.tika.asp.words;

/**
 * Gives an entry by its position, and the position of a given entry.
 */
interface BlipEntrySource {
	BlipStoreEntry getItemAt(int index);

	int indexOf(BlipStoreEntry entry);
}
