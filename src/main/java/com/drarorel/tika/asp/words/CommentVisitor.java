/*
 * Writes each comment as an annotation during export, with one call at the comment's start and one
 * at its end. The start call sets the context's in-header flag, and the end call clears it. In
 * text mode the start only writes the comment's style. In mode 1 it opens a span and an
 * office:annotation element carrying the author, and the end call closes both.
 */
package com.drarorel.tika.asp.words;

final class CommentVisitor
{
	CommentVisitor(OdtWriter context) throws Exception
	{
		mContext = context;
		mInlineExporter = new InlineExporter(mContext);
		mCommentTextWriter = new StyleTracker(mContext);
	}

	final int visitCommentStart(Comment comment)
	{
		// A comment inside an OfficeMath returns 1 unless the context is already in math, and the
		// header flag stays unset.
		if ((comment.getParentNode() instanceof OfficeMath) && !mContext.isInMath())
		{
			return 1;
		}

		mContext.setInHeader(true);

		if (mContext.isTextMode())
		{
			mCommentTextWriter.writeCommentStyle(comment);
		}
		else if (mContext.getMode() == 1)
		{
			OdtRevisionWriter revisionWriter = new OdtRevisionWriter(mContext);

			// When the change is written as marked, the method returns 1 and no annotation is
			// opened.
			if (revisionWriter.writeChangeIfMarked(comment))
			{
				return 1;
			}

			revisionWriter.writeChangeStart(comment);

			mContext.setRunCount(0);
			mInlineExporter.openSpan();

			mContext.getXmlWriter().writeStartElement("office:annotation");
			mContext.getXmlWriter().writeAttributeIfNotEmpty("dc:creator", comment.getAuthor());

			revisionWriter.writeChangeEnd(comment);
		}

		return 0;
	}

	final int visitCommentEnd()
	{
		if (mContext.getMode() == 1)
		{
			mContext.getXmlWriter().closeElementNamed("office:annotation");
			mInlineExporter.closeSpan();
		}

		mContext.setInHeader(false);

		return 0;
	}

	private StyleTracker mCommentTextWriter;
	private InlineExporter mInlineExporter;
	private OdtWriter mContext;
}
