package tika.words;

/**
 * Looks up the switch type for a name.
 */
interface TypeLookup
{
    /**
     * Maps a name to an int type code and declares no checked exception.
     */
    int getSwitchType(String p0);
}
