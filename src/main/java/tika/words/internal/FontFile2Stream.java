package tika.words.internal;

final class FontFile2Stream extends FontFileBase
	{
		/**
		 * Initializes a new instance of the FontFile2Stream class.
		 * @param charMap The character map.
		 */
		FontFile2Stream(WriterContext context, CharMap2 charMap) throws Exception
		{
			super(context, charMap);
		}

        private LengthObject fontStream;

		/**
		 * Writes the stream body.
		 */
		@Override
        protected final void beforeWrite() throws Exception
		{
			// /Length1 takes the buffer length right after the font program is written, so it must
			// be computed here.
			getCharMap().writeTo(getBuffer());
			fontStream = new LengthObject(getContext());
			fontStream.setLength((int)getBuffer().getLength());
		}

		@Override
        protected final void visitChildren(ContentWriter m) throws Exception
		{
			super.visitChildren(m);
			// The length object is visited as a child so that it is written as its own object for
			// /Length1 to reference.
			fontStream.accept(m);
		}

		/**
		 * Writes the dictionary entries of the stream.
		 */
		@Override
        final void writeExtra(PdfWriter writer) throws Exception
		{
			// Relies on beforeWrite having created fontStream, so it must run after beforeWrite.
			writer.writeName("/Length1", fontStream.getAliasName());
		}

		/**
		 * Gets the key for the embedded font file in the font descriptor.
		 */
		@Override
        final String getFontFileKey()
		{
			return "/FontFile2";
		}
	}
