/*
 * Emits a PDF form XObject whose header adds the form-specific keys after the base content
 * stream's entries. The stream body is copied from a byte buffer that must be supplied through
 * setContent before writing starts.
 */
package com.drarorel.tika.asp.words.internal;

final class FormXObject extends ContentStream
	{
        public FormXObject(DocumentContext context) throws Exception {
            super(context);
        }

        @Override
		final void writeHeaderEntries(PdfOutput writer) throws Exception
		{
			super.writeHeaderEntries(writer);
			writer.writeEntry("/Type", "/XObject");
			writer.writeEntry("/Subtype", "/Form");
			writer.writeIntEntry("/FormType", 1);
			writer.writeValue("/BBox", bbox);
			// Resources come from the context's form-level resources, not from anything held by
			// this object.
			getContext().getAcroForm().writeResources(writer, "/Resources");
		}

		@Override
        protected final void beforeWrite() throws Exception
		{
			// content must be set before writing. Its first length() bytes become the stream
			// body.
			write(arguments.getBuffer(), 0, (int) arguments.length());
		}

		final RectF getBBox()
		{
			return bbox;
		}

		final void setBBox(RectF bbox)
		{
			this.bbox = bbox;
		}

        final ByteBuffer2 getContent()
		{
			return arguments;
		}

		final void setContent(ByteBuffer2 arguments)
		{
			this.arguments = arguments;
		}

		/**
		 * A box that is never set is written as RectF.EMPTY.
		 */
		private RectF bbox = RectF.EMPTY;
        private ByteBuffer2 arguments;
    }
