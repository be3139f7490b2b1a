/*
 * Holds blip store entries as children, lets callers look them up by a 1-based index or append
 * them, and reads or writes the images that entries point to by offset instead of embedding.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

class BlipStoreContainer extends OfficeArtContainer implements BlipEntrySource {
	BlipStoreContainer() {
		super(61441);
	}
	
    /**
     * Iterates through the child BlipStoreEntrys and reads the BLIPs from
     * the stream.
     * 
     * @throws Exception 
     */
    final void readEntries(BinaryReader stream) throws Exception {
        // Only entries without an embedded image are followed; every child must be a
        // BlipStoreEntry or the cast throws.
        for (OfficeArtRecord child : getChildren()) {
        	BlipStoreEntry entry = (BlipStoreEntry)child;
            if (!entry.isHasBlip()) {
            	entry.readBlipReference(stream);
            }
        }
    }
    
    /**
     * Writes all the BLIPS to the stream and calculates the blipOffset
     * property.
     * 
     * @throws Exception 
     */
    final void writeEntries(OfficeArtOutput stream) throws Exception {
        for (OfficeArtRecord child : getChildren()) {
        	BlipStoreEntry entry = (BlipStoreEntry)child;
            // This sets each entry's offset and size, which reach the file only if the entries'
            // headers are written after this call.
            if (!entry.isHasBlip()) {
            	entry.writeBlipReference(stream);
            }
        }
    }
    
    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
        // The instance is refreshed to the child count on every write, so three entries give an
        // instance of 3.
        getHeader().setInstance(getChildren().getCount());
        super.writeBody(stream);
    }

    @Override
    public final BlipStoreEntry getItemAt(int index) {
    	// Indexes are 1-based: with three children, 1 returns the first child, while 0 or 4 return
    	// null.
    	int internalIndex = index - 1;
        if (internalIndex >= 0 && internalIndex  < getChildren().getCount()) {
            return (BlipStoreEntry)getChildren().getRecord(internalIndex);
        }

        return null;
    }

    @Override
    public final int indexOf(BlipStoreEntry item) {
        // Appends the item and returns its 1-based position, so the first entry added gets 1;
        // passing the same item twice appends it twice.
        int index = getChildren().getCount() + 1; //need to start at 1;
        getChildren().addRecord(item);
        return index;
    }
}
