package tika.words.internal;

final class FormXObject extends PdfStream
	{
        public FormXObject(WriterContext context) throws Exception {
            super(context);
        }

        @Override
		final void writeExtra(PdfWriter writer) throws Exception
		{
			// Base stream entries are written first, followed by the Form XObject entries.
			super.writeExtra(writer);
			writer.writeName("/Type", "/XObject");
			writer.writeName("/Subtype", "/Form");
			writer.writeNumber("/FormType", 1);
			writer.writeRect("/BBox", bbox);
			getContext().getAnnotations().writeReference(writer, "/Resources");
		}

		@Override
        protected final void beforeWrite() throws Exception
		{
			// content must be set before writing. Its first getLength() bytes become the stream
			// body.
			write(content.getBytes(), 0, (int) content.getLength());
		}

		final Rect getBBox()
		{
			return bbox;
		}

		final void setBBox(Rect bbox)
		{
			this.bbox = bbox;
		}

        final ByteBuffer2 getContent()
		{
			return content;
		}

		final void setContent(ByteBuffer2 content)
		{
			this.content = content;
		}

		/**
		 * Without setBBox, an empty rectangle is written as /BBox.
		 */
		private Rect bbox = Rect.EMPTY;
        private ByteBuffer2 content;
    }
