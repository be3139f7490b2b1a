/*
 * A character-mapping collector built on a static table that maps each of the eleven consecutive
 * keys 8192 through 8202 to the same value, 32.
 */
package tika.words.internal;

final class SpaceCharacterMap extends ExcludedValueCollector
{
    private static ChangeSet spaceMap;
    
    /**
     * Every instance is constructed from the same static table, which the static initializer fills
     * once.
     */
    public SpaceCharacterMap() {
        super(SpaceCharacterMap.spaceMap);
    }
    
    static {
        SpaceCharacterMap.spaceMap = new ChangeSet();
        SpaceCharacterMap.spaceMap.put(8192, 32);
        SpaceCharacterMap.spaceMap.put(8193, 32);
        SpaceCharacterMap.spaceMap.put(8194, 32);
        SpaceCharacterMap.spaceMap.put(8195, 32);
        SpaceCharacterMap.spaceMap.put(8196, 32);
        SpaceCharacterMap.spaceMap.put(8197, 32);
        SpaceCharacterMap.spaceMap.put(8198, 32);
        SpaceCharacterMap.spaceMap.put(8199, 32);
        SpaceCharacterMap.spaceMap.put(8200, 32);
        SpaceCharacterMap.spaceMap.put(8201, 32);
        SpaceCharacterMap.spaceMap.put(8202, 32);
    }
}
