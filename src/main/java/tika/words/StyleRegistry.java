/*
 * Stores at most one StyleEntry2 per id 1 to 48 in a 49-slot array; register overwrites any
 * earlier entry, and both methods reject ids outside that range.
 */
package tika.words;

final class StyleRegistry
{
    StyleRegistry()
    {
        this.styles = new StyleEntry2[49]; // styles start from 1
    }

    final StyleEntry2 findStyle(int styleIndex)
    {
        this.checkStyleId(styleIndex);

        StyleEntry2 entry = null;
        int id = styleIndex;

        // Scans downward from the id and returns null when no entry is registered at or below it.
        while(id > 0 && entry == null)
        {
            entry = this.styles[id];
            --id;
        }

        return entry;
    }

    final void register(int styleId, StyleEntry2 styleEntry)
    {
        this.checkStyleId(styleId);
        this.styles[styleId] = styleEntry;
    }

    private static void checkStyleId(int styleId)
    {
        if(styleId <= 0 || styleId > 48)
            throw new IllegalArgumentException("Style must be in range between 1 and 48 inclusive.");
    }

    private StyleEntry2[] styles;
}
