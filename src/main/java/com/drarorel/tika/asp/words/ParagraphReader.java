/*
 * Turns a paragraph element into a Paragraph node. It pushes the node as the current composite and
 * flushes pending nodes. It then applies run and section state carried over in the builder and
 * reads hex identifier attributes, unless document mode is on. Next it walks the children, sending
 * pPr to the change reader and every other child to ContentHandler.endElement. Finally it resets
 * the reader level, finishes the paragraph and pops it.
 */
package com.drarorel.tika.asp.words;

final class ParagraphReader extends ParagraphElementReader
{
	ParagraphReader(ParagraphPropertiesChangeReader paragraphChangeReader, ContentHandler fieldWriter)
	{
		this.paragraphChangeReader = paragraphChangeReader;
		this.elementContext = fieldWriter;
	}

	@Override
	final boolean matches(XmlDocumentReaderBase builder) throws Exception
	{
		// Stays false unless a pPr child is read; with several pPr children, the last one decides.
		boolean result = false;
		Paragraph paragraph = new Paragraph(builder.getDocument());
		builder.pushCompositeNode(paragraph);
		builder.flushParagraphNodes();
		builder.flushPendingNodes();
		builder.trackNode(paragraph);
		// Carried-over state is copied into the paragraph and break-run properties, then cleared
		// so it applies only to this paragraph.
		if (builder.sectionState.getCount() > 0)
		{
			builder.sectionState.copyAllWithDefaultsTo(paragraph.getParagraphProperties());
			builder.runState.copyAllWithDefaultsTo(paragraph.getParagraphBreakRunProperties());
			builder.sectionState.clear();
			builder.runState.clear();
		}
		if (!builder.getLoadOptions().hasDocumentMode())
			readParagraphProperties(builder, paragraph);
		XmlReader reader = builder.getNodeBuilder();
		reader.moveToContent();
		while (reader.moveToNextChild("p"))
			switch (tagNames.indexOf(reader.getLocalName()))
			{
				case 0:
					result = paragraphChangeReader.readChange(builder, paragraph.getParagraphProperties(), paragraph.getParagraphBreakRunProperties());
					break;
				default:
					elementContext.endElement(builder);
					break;
			}
		// Clears any level taken from the rsidRDefault attribute.
		reader.setLevel(0);
		builder.getCurrentComposite();
		reader.setCurrentNode(builder.getCurrentComposite());
		NodeUtils.finishParagraph((Paragraph) builder.getCurrentComposite());
		builder.popNodeOfType(NodeType.PARAGRAPH);
		return result;
	}

	/**
	 * Each value goes through SdtLockMode.parseHex, where Integer.MIN_VALUE marks a failed parse.
	 * That value is skipped for the rsid attributes but stored as-is for paraId and textId.
	 * rsidDel has no case and is ignored.
	 */
	private static void readParagraphProperties(XmlDocumentReaderBase builder, Paragraph paragraph)
	{
		XmlReader reader = builder.getNodeBuilder();
		while (reader.moveToNextAttribute())
			switch (tagNames.indexOf(reader.getLocalName()))
			{
				case 1:
					int value = SdtLockMode.parseHex(reader.getValue());
					paragraph.setParaId(value);
					// A paraId is queued in pendingParagraphs only inside a comment, and only when
					// the id is already known in pendingFootnotes or the run attribute map.
					if (value != Integer.MIN_VALUE)
						if ((builder.pendingFootnotes.containsKey(value) || builder.getRunAttrMap().containsKey(value))
							&& paragraph.getAncestor(NodeType.COMMENT) != null)
							builder.pendingParagraphs.add(value, paragraph);
					break;
				case 2:
					paragraph.setTextId(SdtLockMode.parseHex(reader.getValue()));
					break;
				case 4:
					if ((value = SdtLockMode.parseHex(reader.getValue())) != Integer.MIN_VALUE)
						paragraph.getParagraphProperties().setLocal(1580, value);
					break;
				case 5:
					if ((value = SdtLockMode.parseHex(reader.getValue())) != Integer.MIN_VALUE)
						paragraph.getParagraphBreakRunProperties().setLocal(40, value);
					break;
				case 6:
					if ((value = SdtLockMode.parseHex(reader.getValue())) != Integer.MIN_VALUE)
						reader.setLevel(value);
					break;
				case 7:
					if ((value = SdtLockMode.parseHex(reader.getValue())) != Integer.MIN_VALUE)
						paragraph.getParagraphBreakRunProperties().setLocal(30, value);
					break;
				default:
					break;
			}
	}

	private ParagraphPropertiesChangeReader paragraphChangeReader;
	private ContentHandler elementContext;
	/**
	 * Switch cases index into this list, so the order must stay fixed.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable tagNames = new com.drarorel.tika.asp.words.internal.KeywordTable("pPr", "paraId", "textId", "rsidDel", "rsidP", "rsidR", "rsidRDefault", "rsidRPr");
}
