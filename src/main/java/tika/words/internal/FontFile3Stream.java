package tika.words.internal;

final class FontFile3Stream extends FontFileBase
	{

		/**
		 * Initializes a new instance of the FontFile3Stream class.
		 * @param subtype The stream subtype.
		 * @param charMap The character map.
		 */
		FontFile3Stream(WriterContext context, String subtype, CharMap2 charMap) throws Exception
		{
			super(context, charMap);
			this.subtype = subtype;
		}

		private String subtype;

		/**
		 * Writes the dictionary entries of the stream.
		 */
		@Override
        final void writeExtra(PdfWriter writer) throws Exception
		{
			// Writes the subtype name exactly as passed in; no other entries are added here.
			writer.writeName("/Subtype", subtype);
		}

		/**
		 * Writes the stream body.
		 */
		@Override
        protected final void beforeWrite() throws Exception
		{
			// The font program is written into the stream buffer before the stream itself is
			// output.
			getCharMap().writeTo(getBuffer());
		}

		/**
		 * Gets the key for the embedded font file in the font descriptor.
		 */
		@Override
        final String getFontFileKey()
		{
			// Key under which the font descriptor refers to this stream.
			return "/FontFile3";
		}
	}
