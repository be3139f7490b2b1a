/*
 * Writes comments to the comments part. Unless compliance is ECMA_376_2006, it also writes the
 * commentsExtended part, plus commentsIds at compatibility mode 16 or higher and
 * commentsExtensible at 17 or higher. For each comment, writeComment resolves a paragraph id,
 * writes the side entries, opens a w:comment element and pushes the comments writer so the caller
 * can write the body. finish must then end that element and pop the writer, and close ends every
 * document that was created. idMap links comment ids to paragraph ids so that replies can name
 * their parent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.SecureRandomUtils;

final class CommentsWriter
{
	CommentsWriter(OoxmlExportVisitor context) throws Exception
	{
		this.context = context;

		if (context.getCompliance() != OoxmlCompliance.ECMA_376_2006)
		{
			commentsExtendedPart = this.context.createPart(
				"commentsExtended.xml",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.commentsExtended+xml",
				context.getNameProvider().getCommentsExtendedName());
			commentsExtendedPart.writeDocumentRoot("w15:commentsEx");

			if (this.context.getCompatibilityMode() >= 16)
			{
				commentsIdsPart = this.context.createPart(
					"commentsIds.xml",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.commentsIds+xml",
					context.getNameProvider().getCommentsIdsName());
				commentsIdsPart.writeDocumentRoot("w16cid:commentsIds");
			}

			if (this.context.getCompatibilityMode() >= 17)
			{
				commentsExtensiblePart = this.context.createPart(
					"commentsExtensible.xml",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.commentsExtensible+xml",
					context.getNameProvider().getCommentsExtensibleName());
				commentsExtensiblePart.writeDocumentRoot("w16cex:commentsExtensible");
			}
		}

		commentsPart = this.context.createPart(
			"comments.xml",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml",
			context.getNameProvider().getComments());
		commentsPart.writeDocumentRoot("w:comments");
	}

	final void writeComment(Comment comment, int relationshipId)
	{
		// Resolving first fills idMap and gives commentsExtended and commentsIds the same
		// paragraph id. writeCommentId runs before writeCommentExtensible, so a durable id it
		// generates is what the extensible entry writes.
		int paraId = this.resolveParagraphId(comment);
		this.writeCommentEx(comment, paraId);
		this.writeCommentId(comment, paraId);
		this.writeCommentExtensible(comment);

		commentsPart.writeStartElement("w:comment");
		commentsPart.writeIntAttribute("w:id", relationshipId);
		commentsPart.writeAttributeIfNotEmpty("w:author", comment.getAuthor());

		// An unset date (MIN_VALUE) omits w:date entirely.
		if (!DateValue.areEqual(comment.getDateTimeRaw(), DateValue.MIN_VALUE))
			commentsPart.writeDateOrZero("w:date", comment.getDateTimeRaw(), 0L);

		commentsPart.writeAttributeIfNotEmpty("w:initials", comment.getInitial());

		// The comments writer stays current until finish pops it, so each writeComment call needs
		// exactly one finish.
		context.pushWriter(commentsPart);
	}

	final void finish()
	{
		this.commentsPart.endElement();
		context.popWriter();
	}

	final void close()
	{
		this.commentsPart.endDocument();

		// The extra parts are null when compliance or compatibility mode left them out, so only
		// created parts are ended.
		if (this.commentsExtendedPart != null)
			this.commentsExtendedPart.endDocument();

		if (this.commentsIdsPart != null)
			this.commentsIdsPart.endDocument();

		if (this.commentsExtensiblePart != null)
			this.commentsExtensiblePart.endDocument();
	}

	private void writeCommentEx(Comment comment, int paraId)
	{
		if (this.commentsExtendedPart == null)
			return;

		commentsExtendedPart.writeStartElement("w15:commentEx");
		commentsExtendedPart.writeAttributeIfNotEmpty("w15:paraId", SdtLockMode.toHexString(paraId));

		// A parent is named only if its comment was resolved earlier in this writer, because idMap
		// holds only ids seen so far. A parent written later yields no paraIdParent.
		if (comment.getParentId() != -1 && idMap.containsKey(comment.getParentId()))
			commentsExtendedPart.writeAttributeIfNotEmpty("w15:paraIdParent", SdtLockMode.toHexString(idMap.get(comment.getParentId())));

		commentsExtendedPart.writeBooleanAttribute("w15:done", comment.getDone());
		commentsExtendedPart.endElement();
	}

	private int resolveParagraphId(Comment c)
	{
		// A last paragraph with id 0 gets a new id generated for its story type. Either way, the
		// id is stored in the paragraph set and in idMap.
		int paraId = c.getLastParagraph().getParaId();

		if (paraId == 0)
			paraId = context.generateUniqueId(c.getLastParagraph().getParentStory().getStoryType());
		context.getParagraphSet().set(c.getLastParagraph(), paraId);
		idMap.put(c.getId(), paraId);

		return paraId;
	}

	private void writeCommentId(Comment c, int paraId)
	{
		if (this.commentsIdsPart == null)
			return;

		commentsIdsPart.writeStartElement("w16cid:commentId");
		commentsIdsPart.writeAttributeIfNotEmpty("w16cid:paraId", SdtLockMode.toHexString(paraId));

		// Level 0 means no durable id yet. A generated one is stored with setLevel, so
		// writeCommentExtensible, called next, writes the same value.
		if (c.getLevel()==0)
		{
			int durableId = this.generateDurableId();
			c.setLevel(durableId);
		}

		commentsIdsPart.writeAttributeIfNotEmpty("w16cid:durableId", SdtLockMode.toHexString(c.getLevel()));
		commentsIdsPart.endElement();
	}

	private int generateDurableId()
	{

		int value;
		// Draw random positive values until one is non-zero and not yet used
		do
		{
			// The mask clears the sign bit so values are non-negative, for example a hash of -1
			// becomes 2147483647.
			value =  (ClassId.newId()
				.hashCode() & 0x7FFFFFFF);
		} while (value == 0 || context.getFileOptions().usedDurableIds.contains(
			value));

		// Recording the value in usedDurableIds keeps later calls from reusing it.
		context.getFileOptions().usedDurableIds.add(value);
		return value;
	}

	private void writeCommentExtensible(Comment c)
	{
		// Writes nothing when the part is absent, or when the comment has no UTC date and is not
		// resolved.
		if (this.commentsExtensiblePart == null ||
			(DateValue.areEqual(c.getUtcDateTimeRaw(), DateValue.MIN_VALUE) && !c.isResolved()))
			return;

		commentsExtensiblePart.writeStartElement("w16cex:commentExtensible");

		c.getLevel();

		commentsExtensiblePart
			.writeAttributeIfNotEmpty("w16cex:durableId", SdtLockMode.toHexString(c.getLevel()));

		if (!DateValue.areEqual(c.getUtcDateTimeRaw(), DateValue.MIN_VALUE))
			commentsExtensiblePart.writeDateAttribute("w16cex:dateUtc",
				c.getUtcDateTimeRaw());

		// The intelligentPlaceholder attribute appears only when the comment is resolved, so it is
		// never written as false.
		if (c.isResolved())
		{
			commentsExtensiblePart.writeBooleanAttribute("w16cex:intelligentPlaceholder",
				c.isResolved());
		}

		commentsExtensiblePart.endElement();
	}

	// The comment context
	private OoxmlExportVisitor context;

	// The stream writer for the comments part
	private XmlWriter commentsPart;

	// The stream writer for the comments extended part
	private XmlWriter commentsExtendedPart;

	// The stream writer for the comments IDs part
	private XmlWriter commentsIdsPart;

	/**
	 * The stream writer for the commentsExtensible part. It is null below compatibility mode 17 or
	 * under ECMA_376_2006 compliance.
	 */
	private XmlWriter commentsExtensiblePart;

	/**
	 * Maps each written comment's id to the paragraph id chosen in resolveParagraphId.
	 */
	private IntMap idMap = new IntMap();

}
