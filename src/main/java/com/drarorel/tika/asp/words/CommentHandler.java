/*
 * Builds Comment objects while the RTF reader walks an annotation group and routes that group's
 * value words back to this handler. beginElement creates the comment and inserts it into the
 * content sink, and endElement closes it. currentComment links the two, so value words only take
 * effect between them. A reply reference resolves a negative offset against the sink's comment
 * list to set the parent id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

final class CommentHandler extends BodyElementHandler
{
    private Comment currentComment;
    
	CommentHandler(RtfReaderState readerState)
	{
		super(readerState);
	}

	@Override
	final void beginElement(RtfToken token) throws Exception
	{
		switch (getCurrentKey().getType())
		{
			// Type 72 starts a comment, using the reader's prefix as initials and its suffix as
			// author. The comment is added to the sink's list before insertComment.
			case 72:
				// The new comment takes its run properties from the element currently on top of
				// the reader's stack.
				currentComment = new Comment(this.getDocument(), this.readerState.getElementStack().getCurrent().getRunProperties());
				this.getContentSink().comments.add(currentComment);
				currentComment.setInitial(this.readerState.getPrefix());
				currentComment.setAuthor(this.readerState.getSuffix());
				this.getContentSink().insertComment(currentComment);
				break;
			default:
				super.beginElement(token);
				break;
		}
	}
	
	@Override
	final void endElement() throws Exception
	{
		switch (getCurrentKey().getType())
		{
			case 72:
				this.getContentSink().endComment();
				// Clearing the field makes value words that arrive after the end be ignored.
				currentComment = null;
				break;
			default:
				super.endElement();
				break;
		}
	}
	
	@Override
	final void handleValue(RtfToken token) throws Exception
	{
		int param;

		switch (getCurrentKey().getType())
		{
			case 76:
				if (currentComment != null)
				{
					// IntParser.tryParse signals a failed parse with Integer.MIN_VALUE, and such
					// values are skipped.
					if ((param = IntParser.tryParse(token.getText())) != Integer.MIN_VALUE)
					{
						currentComment.setDateTimeRaw(RtfUtils.unpackDate(param));
					}
				}
				break;
			case 75:
				if (currentComment != null)
				{
					if ((param = IntParser.tryParse(token.getText())) != Integer.MIN_VALUE)
					{
						getContentSink().changeCommentId(currentComment, param);
					}
				}
				break;
			case 260:
				readerState.warnUnsupportedElement("\\atnicn");
				break;
			case 259:
				if (currentComment != null)
				{
					// a negative value refers back to an earlier comment
					if ((param = IntParser.tryParse(token.getText())) < 0)
					{
						// The current comment is already last in the list, so with 3 comments and
						// param -1 the index is 1, the one just before it.
						int paramIndex = this.getContentSink().comments.size() + param - 1;
						if (paramIndex >= 0)
						{
							Comment comment = this.getContentSink().comments.get(paramIndex);
							currentComment.setParentId(comment.getId());
						}
					}
				}
				break;
			default:
				super.handleValue(token);
				break;
		}
	}
	
	@Override
	final ElementHandler createChildHandler(HandlerKey key) throws Exception 
	{
		switch (key.getType())
		{
			case 75:
			case 76:
			case 259:
			case 260:
				// Returning this sends these keys' values to handleValue here instead of a new
				// handler.
				return this;
			default:
				return super.createChildHandler(key);
		}
	}
	
}
