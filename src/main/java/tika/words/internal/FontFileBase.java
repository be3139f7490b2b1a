package tika.words.internal;

/**
 * Base class for embedded font file streams; subclasses supply the body and the descriptor key.
 */
abstract class FontFileBase extends PdfStream
	{
		/**
		 * Initializes a new instance of the FontFileBase class.
		 * @param charMap The character map.
		 */
		protected FontFileBase(WriterContext context, CharMap2 charMap) throws Exception
		{
			super(context);
			this.charMap = charMap;
		}

		/**
		 * Gets the key for the embedded font file in the font descriptor.
		 */
        abstract String getFontFileKey();

		private CharMap2 charMap;

		final CharMap2 getCharMap()
		{
			return charMap;
		}
	}
