package tika.words;

import tika.words.internal.StreamReader;

/// Contains Drawing groups of Office Art document.
class DggContainer extends EscherContainer
{
    /// Initializes a new instance of the DggContainer class.
    DggContainer()
    {
        // A container record whose children are the DggAtom and an optional blip store.
        super(61440);
    }
    
    /// A factory method that creates an escher containing dgg atom and blip store.
    static DggContainer createDefault()
    {
        DggContainer dggContainer;
        (dggContainer = new DggContainer()).getChildren().add(new DggAtom());
        dggContainer.getChildren().add(new BlipStoreContainer());
        return dggContainer;
    }
    
    /// Reads blips in blip store.
    final void readBody2(StreamReader blipStreamReader) throws Exception
    {
        // Without a blip store, no blips are read from the stream.
        if (getBlipStore() != null) getBlipStore().readBlips(blipStreamReader);
    }
    
    /// Writes blips into blip store.
    final void writeBody3(RecordWriter2 blipStreamWriter) throws Exception
    {
        // Without a blip store, nothing is written to the blip stream.
        if (getBlipStore() != null) getBlipStore().writeBlips(blipStreamWriter);
    }
    
    /// Removes blip store if it has no images.
    final void removeEmptyBlipStore()
    {
        // Must run after writeBody3, so that an empty store is not written into the group
        // container.
        if (getBlipStore() != null && getBlipStore().getCount() == 0)
            getChildren().remove(getBlipStore());
    }
    
    /// Gets DOC BlipStore
    final BlipStoreContainer getBlipStore()
    {
        return (BlipStoreContainer)getChildOfType(BlipStoreContainer.class);
    }
    
    /// Gets the DggAtom of this container.
    final DggAtom getDgg()
    {
        return (DggAtom)getChildOfType(DggAtom.class);
    }
}
