/*
 * Character map that sends each code through the font file's code table, giving glyph 0 when a
 * code is absent. It builds both direction maps by passing the subset tables' keys or values
 * through that lookup.
 */
package tika.words.internal;

public final class MappedCharMap extends CharMap2
	{
		// Creates mapped character map.
		public MappedCharMap(FontSubset subset) {
			super(subset);
		}
		
		@Override
		public final int getGlyphIndex(int i){
			return getSource().getFontFile().getCodes().containsKey(i) ? (Integer) getSource().getFontFile().getCodes().get(i) : 0;
		}

		@Override
		public final IndexedMap<Integer> getGlyphToCodeMap()
		{
            IndexedMap map = new IndexedMap<>(getSource().getReverseMapping().getCount());
            for(int i=0; i<getSource().getReverseMapping().getCount(); i++){
                // Each reverse-mapping value becomes a key, paired with the glyph found for that
                // entry's key.
                map.set(getSource().getReverseMapping().valueAt(i), getGlyphIndex((Integer) getSource().getReverseMapping().keyAt(i)));
            }
            return map;
		}

		@Override
		public final IndexedMap<Integer> getCodeToGlyphMap()
        {
            IndexedMap map = new IndexedMap<>(getSource().getGlyphIds().getCount());
            for(int i=0; i<getSource().getGlyphIds().getCount(); i++){
                int glyph = getSource().getGlyphIds().valueAt(i);
                // Keys come from looking up each glyph id value, so a value missing from the code
                // table gives key 0.
                map.set(getGlyphIndex(glyph), glyph);
            }
            return map;
        }
	}
