/*
 * Imports a MOBI e-book into a Document. unlock parses the source with MobiReader, rewinds its
 * content and converts it as HTML using the text encoding named in the MOBI header. During that
 * conversion, resourceLoading answers resource requests from the same reader's records. After
 * conversion, each EXTH record 0xc9 appends a record image and a break, and
 * applyDocumentProperties copies author and subject from other EXTH records. The reader field is
 * only set by unlock, so the other methods need unlock to have run first.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OutputSink;
import tika.words.internal.TextEncoding;

final class DocumentImporter implements IResourceLoadingCallback, EncryptedSource {

	private OutputSink source;

	private Document document;

	private MobiReader reader;

	DocumentImporter(OutputSink source, Document document) {
		this.source = source;
		this.document = document;
	}

	@Override
	public void unlock() throws Exception {
		this.reader = new MobiReader(this.source);
		this.reader.parse();
		// Rewinding makes conversion read the content from its first byte, whatever position parse
		// left it at.
		this.reader.getContent().setPosition(0L);
		ResourceResolver resourceResolver = new ResourceResolver(this, document.getWarningCallback());
		HtmlImporter2 importer = new HtmlImporter2(new HtmlLoadOptions(), 50, resourceResolver);
		importer.convert(this.reader.getContent(),
				TextEncoding.getEncoding((int) (long) this.reader.getMobiHeader().textEncoding), this.document);

		for (ExthRecord exthRecord : this.reader.getExthHeader().records) {
			switch (exthRecord.identifier) {
			case 0xc9:
				insertImage(exthRecord);
				break;
			}
		}

		applyDocumentProperties();
	}

	@Override
	public boolean isEncrypted() {
		return false;
	}

	@Override
	public OutputSink openStream() {
		return null;
	}

	/**
	 * Record 100 sets the author, and a later one overwrites an earlier one. Records 105 are
	 * joined with a line feed between non-empty parts; for example, "A" and "B" give "A\nB". The
	 * subject is only set when the joined text is non-empty.
	 */
	private void applyDocumentProperties() {
		StringBuilder subject = null;

		for (ExthRecord exthRecord : this.reader.getExthHeader().records) {
			switch (exthRecord.identifier) {
			case 100:
				this.document.getBuiltInDocumentProperties()
				.setAuthor(TextEncoding.getDefault().getString(exthRecord.data));
				break;

			case 105:
				if (subject == null) {
					subject = new StringBuilder();
				}

				if (subject.length() > 0) {
					CollectionUtil.append(subject, ControlChar.LF);
				}

				CollectionUtil.append(subject, TextEncoding.getDefault().getString(exthRecord.data));
				break;
			}
		}

		if (subject != null && subject.length() > 0) {
			this.document.getBuiltInDocumentProperties().setSubject(subject.toString());
		}
	}

	private void insertImage(ExthRecord exthRecord) throws Exception {
		DocumentBuilder builder = new DocumentBuilder(this.document);
		// The EXTH value is offset by one before the lookup; for example, a value of 3 reads
		// record 4.
		int imageIndex = exthRecord.getIntValue() + 1;
		builder.insertImage(this.reader.getRecord(imageIndex));
		builder.insertBreak(1);
	}

	@Override
	public int resourceLoading(ResourceLoadingArgs arg) throws Exception {
		int recIndex;

		if (arg.getOriginalUri().startsWith("kindle:")) {
			return 1;
		}

		if ((recIndex = NumberParser.tryParseInt(arg.getOriginalUri())) != Integer.MIN_VALUE) {
			arg.setData(this.reader.getRecord(recIndex));
			return 2;
		} else {

			throw new IllegalStateException(MessageFormatter.format("Unknown resource in MOBI '{0}'.", arg.getOriginalUri()));
		}
	}
}
