/*
 * Builds Comment nodes from the comments part and, during body reading, inserts comment range
 * start and end markers. readComments turns each comment element into a CommentInfo and copies its
 * id, author, initials and date onto a new Comment. It then lets runWithComposite read the content
 * into that Comment and registers it with addComment. The range readers act only when an id
 * attribute is present and copy the displacedByCustomXml value onto the marker.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class CommentsReader
{

	static void readComments(AbstractDocumentReader CommentsReader) throws Exception
	{
		XmlReader reader;
		if ((reader = CommentsReader.openReader(CommentsReader.getResourceCache().getComments())) == null)
			return;

		while (reader.moveToNextChild("comments"))
		{
			switch (elementLookup.indexOf(
				reader.getLocalName()))
			{
				case 0 /* comment */:
				{
					CommentInfo comment = new CommentInfo(reader);

					Comment doc = new Comment(
						CommentsReader.getDocument(),
						new RunAttrCollection());
					doc.setIdInternal(comment.getId());
					doc.setAuthor(comment.getAuthor());
					doc.setInitial(comment.getInitials());
					// DateValue.MIN_VALUE means no date was read, so the raw date stays unset. Any
					// other date is stored with kind 2.
					if (!DateValue.areEqual(comment.getDate(), DateValue.MIN_VALUE))
					{
						doc.setDateTimeRaw(DateValue.withKind(comment.getDate(), 2L));
					}

					DocumentReaderFactory.getParagraphSink();
					// The content is read into doc before addComment registers it.
					CommentsReader.runWithComposite(doc);
					CommentsReader.addComment(doc);
					break;
				}
				default:
				{
					reader.skipElement();
					break;
				}
			}
		}

		CommentsReader.popReader();
	}

	static void readCommentRangeStart(XmlDocumentReaderBase DocumentBuilder)
		throws Exception
	{
		XmlReader reader;
		reader = DocumentBuilder.getNodeBuilder();
		String id;
		// A missing or empty id creates no marker, so nothing is inserted for that element.
		if (StringUtil2.isNotEmpty(id = reader.getAttribute("id", null)))
		{
			CommentRangeStart commentStart = new CommentRangeStart(
				DocumentBuilder.getDocument(), IntParser.parseInt(id));
			commentStart.setDisplacedByCustomXmlValue(parseDisplacedBy(reader));
			DocumentBuilder.insertNode(commentStart);
		}
	}

	static void readCommentRangeEnd(XmlDocumentReaderBase DocumentBuilder)
		throws Exception
	{
		XmlReader reader;
		reader = DocumentBuilder.getNodeBuilder();
		String id;
		// Mirrors readCommentRangeStart, but builds a CommentRangeEnd.
		if (StringUtil2.isNotEmpty(id = reader.getAttribute("id", null)))
		{
			CommentRangeEnd commentStart = new CommentRangeEnd(
				DocumentBuilder.getDocument(), IntParser.parseInt(id));
			commentStart.setDisplacedByCustomXmlValue(parseDisplacedBy(reader));
			DocumentBuilder.insertNode(commentStart);
		}
	}

	private static int parseDisplacedBy(XmlReader reader)
	{
		// A missing attribute yields null, which goes to
		// DocumentSettingsMapper.parseNavigationDirection unchanged.
		String displacedBy = reader.getAttribute("displacedByCustomXml", null);
		return DocumentSettingsMapper.parseNavigationDirection(displacedBy);
	}

	private static final KeywordTable elementLookup = new KeywordTable(
		"comment");
}
