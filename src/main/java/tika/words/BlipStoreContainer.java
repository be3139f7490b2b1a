/*
 * Keeps the blip store's BlipRecord children and gives them 1-based indexes. readBlips and
 * writeBlips touch only entries whose blip is not embedded, loading or writing those blips through
 * the given stream. Every child must be a BlipRecord, or the casts throw.
 */
package tika.words;

import tika.words.internal.StreamReader;

class BlipStoreContainer extends EscherContainer implements IndexMapper
{
    BlipStoreContainer()
    {
        super((int)61441);
        return;
    }
    
    final void readBlips(StreamReader reader) throws Exception
    {
        for (OfficeArtRecord child : this.getChildren())
        {
            BlipRecord blip;
            if (!(blip = (BlipRecord)child).isHasData())
            {
                blip.readBlipReference(reader);
            }
        }
    }
    
    final void writeBlips(MessageFormatter writer) throws Exception
    {
        for (OfficeArtRecord child : this.getChildren())
        {
            BlipRecord blip;
            if (!(blip = (BlipRecord)child).isHasData())
            {
                blip.writeBlipReference(writer);
            }
        }
    }
    
    /**
     * Writes the specific record data to the escher record stream.
     */
    @Override
    protected final void writeBody(MessageFormatter writer) throws Exception
    {
        // The header instance is set to the child count before writing, so it always matches the
        // entries written.
        this.getHeader().setInstance(this.getChildren().getCount());
        super.writeBody(writer);
    }
    
    @Override
    public final BlipRecord getItemAt(int index)
    {
        // Indexes start at 1: index 1 gives the first child, while 0 or anything past the count
        // gives null.
        index--;
        if (index < 0 || index >= this.getChildren().getCount())
        {
            return null;
        }
        else
        {
            return (BlipRecord)this.getChildren().getChild(index);
        }
    }
    
    @Override
    public final int indexOf(BlipRecord blip)
    {
        // Appends the blip and returns its 1-based index. With three children the new one gets 4,
        // which getItemAt(4) then returns. The same blip passed twice is appended twice.
        int index = this.getChildren().getCount() + 1;
        this.getChildren().add(blip);
        return index;
    }
    
}
