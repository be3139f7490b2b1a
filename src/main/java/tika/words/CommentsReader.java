/*
 * Reads comments.xml into Comment objects and reads the comment range start and end markers inside
 * a story. The attributes of each comment element are gathered into a CommentInfo and copied onto
 * a new Comment. The reader then reads the comment's child content into it and adds it to the
 * document. The range readers build start or end nodes that carry the numeric comment id and a
 * displaced-by-custom-XML value, and add them to the tag.
 */
package tika.words;

import tika.words.internal.DateTimeValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

// Reader for comments.xml part.
final class CommentsReader
{
    // Read comments from comments part.
    static void readComments(DocumentReaderBase reader) throws Exception
    {
        XmlReader wReader = reader.openPart(reader.getDocumentOptions().getComments());
        if (wReader == null)
            return;

        while (wReader.isAtElement("comments"))
        {
            switch (commentNames.indexOf(wReader.getLocalName()))
            {
            case 0:
                CommentInfo c = new CommentInfo(wReader);

                // Convert to Comment object.
                Comment comment = new Comment(reader.getDocument(), new RunProperties2());
                comment.setIdInternal(c.getId());
                comment.setAuthor(c.getAuthor());
                comment.setInitial(c.getInitials());
                // The date is converted only when it differs from the default value; otherwise the
                // comment keeps the date it was constructed with.
                if (!DateTimeValue.isEqual(c.getDate(), DateTimeValue.DEFAULT_VALUE))
                    comment.setRawDateTime(DateTimeValue.ofTicks(c.getDate(), 2L));
                BodyReader tableReader = ServiceLocator.getTableReader();
                Element2 element = reader;
                // The comment's child content is read into it before the comment is added to the
                // reader.
                element.readChildNodes(comment);
                reader.addComment(comment);
                break;

            default:
                wReader.skipElement();
                break;
            }
        }

        reader.popReader();
    }

    // Read comment start object.
    static void readCommentRangeStart(Element2 tag) throws Exception
    {
        XmlReader reader = tag.getNodeWriter();

        String strId;
        // A marker without an id, or with an empty one, is dropped and no node is added.
        if (!StringUtil.hasValue(strId = reader.getAttribute("id", null)))
            return;

        // The id string is parsed as an integer, which pairs this marker with the comment of the
        // same id.
        CommentRangeStart commentStart = new CommentRangeStart(tag.getDocument(), NumberParser.parseInt(strId));
        commentStart.setDisplacedCustomXmlInternal(parseDisplaced(reader));
        tag.addNode(commentStart);
    }

    // Read comment end object.
    static void readCommentRangeEnd(Element2 tag) throws Exception
    {
        XmlReader reader = tag.getNodeWriter();

        String strId;
        if (!StringUtil.hasValue(strId = reader.getAttribute("id", null)))
            return;

        CommentRangeEnd commentEnd = new CommentRangeEnd(tag.getDocument(), NumberParser.parseInt(strId));
        commentEnd.setDisplacedCustomXmlInternal(parseDisplaced(reader));

        tag.addNode(commentEnd);
    }

    private static int parseDisplaced(XmlReader wReader)
    {
        // A missing attribute passes null to the parser.
        return OptionCodes.parseNavigationDirection(wReader.getAttribute("displacedByCustomXml", null));
    }

    private static final KeywordTable commentNames = new KeywordTable("comment");
}
