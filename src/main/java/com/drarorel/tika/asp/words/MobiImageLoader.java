/*
 * Loads a MOBI e-book into a Document. decrypt parses the book, runs its text through the HTML
 * converter, then appends images named by EXTH records and copies author and subject into the
 * built-in properties. During conversion the converter asks resourceLoading for each resource,
 * which serves book records by number. mBook is set only in decrypt, so every other use of it
 * depends on decrypt having run first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class MobiImageLoader implements IResourceLoadingCallback, Encryptable
{
	MobiImageLoader(com.drarorel.tika.asp.words.internal.InputSource dataStream, Document document)
	{
		mDataStream = dataStream;
		mDoc = document;
	}

	public final void decrypt() throws Exception
	{
		// The book must be parsed before its text and headers are read, and the text is rewound so
		// conversion reads it from the beginning.
		mBook = new MobiBook(mDataStream);
		mBook.parse();
		mBook.getText().setPosition(0L);

		// This object is the loading callback, so resources referenced in the text come back to
		// resourceLoading.
		ResourceLoader resourceLoader = new ResourceLoader(this, mDoc.getWarningCallback());
		HtmlFlowConverter htmlConverter = new HtmlFlowConverter(new HtmlLoadOptions(),
			50, resourceLoader);
		
		htmlConverter.loadDocument(mBook.getText(), Encodings.getEncoding(mBook.getMobiHeader().textEncoding), mDoc);

        for (ExthRecord record : mBook.getExtraHeader().records)
        {
            switch (record.type)
            {
                // Each type 201 record adds one image and a page break after the converted text.
                case 201:
					insertImageRecord(record);
					break;
			}
		}

		applyDocumentProperties();
	}

	public final boolean isEncrypted() { return false; }
	public final com.drarorel.tika.asp.words.internal.InputSource getDataStream() { return null; }

	/**
	 * Example: two type 105 records holding A and B give the subject A, a line feed, then B; with
	 * several type 100 records, the last one sets the author.
	 */
	private void applyDocumentProperties()
	{
		StringBuilder subjectBuilder = null;

        for (ExthRecord record : mBook.getExtraHeader().records)
        {
            switch (record.type)
            {
                case 100:
					String author = Encodings.getDefault().getString(record.data);
					mDoc.getBuiltInDocumentProperties().setAuthor(author);
					break;					
				case 105:
					if (subjectBuilder == null)
						subjectBuilder = new StringBuilder();

					if (subjectBuilder.length() > 0)
						NodeUtils.append(subjectBuilder, ControlChar.LF);

					NodeUtils.append(subjectBuilder, Encodings.getDefault().getString(record.data));
					break;				
			}
        }

		if (subjectBuilder != null && subjectBuilder.length() > 0)
			mDoc.getBuiltInDocumentProperties().setSubject(subjectBuilder.toString());
	}

	private void insertImageRecord(ExthRecord record) throws Exception
	{
		// A new builder is made for each image.
		DocumentBuilder builder = new DocumentBuilder(mDoc);
		
		// The record number stored in the EXTH entry is offset by one.
		int offset = record.getIntValue() + 1;
		
		// Example: a stored value of 3 loads record 4.
		builder.insertImage(mBook.getRecord(offset));
		builder.insertBreak(BreakType.PAGE_BREAK);
	}

	public final int resourceLoading(ResourceLoadingArgs e) throws Exception
	{
		// Resources whose URI starts with kindle: are skipped.
		if (e.getOriginalUri().startsWith("kindle:"))
            return ResourceLoadingAction.SKIP;

		// A URI that parses as a number is read as a record index; the code treats
		// Integer.MIN_VALUE as no number.
		int number = com.drarorel.tika.asp.words.internal.IntParser.tryParse(e.getOriginalUri());
		
		if (number != Integer.MIN_VALUE)
		{
			e.setData(mBook.getRecord(number));

            return ResourceLoadingAction.USER_PROVIDED;
        }

		// Any other URI stops the load with an IllegalStateException that names the URI.
		throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Unknown resource in MOBI '{0}'."
			, e.getOriginalUri()));
	}

	private com.drarorel.tika.asp.words.internal.InputSource mDataStream;
	private Document mDoc;
	private MobiBook mBook;
}
