package tika.words.internal;

/**
 * Wraps a FontSubset; subclasses decide how character codes map to glyphs.
 */
public abstract class CharMap2
	{
		
		
		private FontSubset source;

		protected CharMap2(FontSubset source) {
			this.source = source;
		}
		
		public final boolean isSymbolic(){
			// Reports whether the subset covers the full font.
			return source.isFullFont();
		}

		public final FontSubset getSource() {
			return source;
		}

		//Sets the character map's selected mode.
		public final void setMode(int mode){
			source.getMappedCode(mode);
		}
		
		//Sets up the mapping for a glyph.
		public final void setGlyphMapping(int code, int glyph){
			int mapped = source.getMappedGlyph(code);
			// Glyph 0 is never recorded, although the mapped lookup above still runs for it.
			if(glyph != 0){
				source.putMapping(glyph, mapped);
			}
		}

		/** Gets the index of the glyph for the given character code.
		 */
		public abstract int getGlyphIndex(int code);

		public abstract IndexedMap<Integer> getGlyphToCodeMap();

		public abstract IndexedMap<Integer> getCodeToGlyphMap();

		public final void writeTo(OutputSink out) throws Exception
		{
			// Writing the font program is delegated to the subset.
			source.writeFont(out);
		}
}
