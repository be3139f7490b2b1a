/*
 * Identity character map whose lookups read the subset's glyph id table directly. A code is looked
 * up as a key, and the code-to-glyph map copies each key and value pair of that table.
 */
package tika.words.internal;

public final class IdentityCharMap extends CharMap2
	{
		//Creates Identity character map.
		public IdentityCharMap(FontSubset subset) {
			super(subset);
		}
		
		@Override
		public final int getGlyphIndex(int i){
			return (Integer) getSource().getGlyphIds().get(i);
		}

		@Override
		public final IndexedMap<Integer> getGlyphToCodeMap()
		{
			// The reverse mapping is returned as the subset gives it, with no rebuilding.
			return getSource().getReverseMapping();
		}

		@Override
		public final IndexedMap<Integer> getCodeToGlyphMap()
        {
            IndexedMap map = new IndexedMap<>(getSource().getGlyphIds().getCount());
            for(int i=0; i<getSource().getGlyphIds().getCount(); i++){
                int glyph = getSource().getGlyphIds().valueAt(i);
                map.set((Integer) getSource().getGlyphIds().keyAt(i), glyph);
            }
            return map;
        }
	}
