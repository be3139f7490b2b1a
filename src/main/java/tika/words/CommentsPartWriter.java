/*
 * Writes comments.xml and, depending on compliance and compatibility level, the companion
 * commentsExtended, commentsIds and commentsExtensible parts. The constructor opens every part and
 * writes its root element. writeComment then writes one entry per comment in each companion part
 * and starts the w:comment element, pushing its writer so the comment body goes into it.
 * finishComments ends that element and pops the writer, and close ends each opened part. The
 * paragraph id of a comment's last paragraph links its entries across parts, and the durable id
 * links the ids and extensible parts.
 */
package tika.words;

import tika.words.internal.ChangeSet;
import tika.words.internal.DateTimeValue;
import tika.words.internal.RandomUtil;

// Writer for comments, comments extended, comments ids and comments extensible parts.
final class CommentsPartWriter
{
    // Initialize comments part and the optional comments extended, ids and extensible parts.
    CommentsPartWriter(DocxWriter writer) throws Exception
    {
        this.docxWriter = writer;

        // With a compliance of 0 only comments.xml is written; otherwise commentsExtended is
        // added, commentsIds from level 16 and commentsExtensible from level 17, so level 16
        // yields three parts.
        if (docxWriter.getCompliance() != 0)
        {
            extendedWriter = docxWriter.createPartWriter("commentsExtended.xml",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.commentsExtended+xml",
                docxWriter.getDocumentOptions().commentsExtendedRef());
            extendedWriter.writeWordDocumentRoot("w15:commentsEx");
            if (docxWriter.getCompatibilityLevel() >= 16)
            {
                idsWriter = docxWriter.createPartWriter("commentsIds.xml",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.commentsIds+xml",
                    docxWriter.getDocumentOptions().commentsIdsRef());
                idsWriter.writeWordDocumentRoot("w16cid:commentsIds");
            }
            if (docxWriter.getCompatibilityLevel() >= 17)
            {
                extensibleWriter = docxWriter.createPartWriter("commentsExtensible.xml",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.commentsExtensible+xml",
                    docxWriter.getDocumentOptions().commentsExtensibleRef());
                extensibleWriter.writeWordDocumentRoot("w16cex:commentsExtensible");
            }
        }

        commentsWriter = docxWriter.createPartWriter("comments.xml",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml",
            docxWriter.getDocumentOptions().getComments());
        commentsWriter.writeWordDocumentRoot("w:comments");
    }

    final void writeComment(Comment comment, int commentId)
    {
        // Order matters: the paragraph id is recorded in changeSet before the extended entry
        // resolves parent links, and writeCommentId assigns any missing durable id before
        // writeCommentExtensible writes it.
        int paraId = allocateParaId(comment);
        writeCommentEx(comment, paraId);
        writeCommentId(comment, paraId);
        writeCommentExtensible(comment);

        commentsWriter.startElement("w:comment");
        commentsWriter.writeIntAttribute("w:id", commentId);
        commentsWriter.writeAttribute("w:author", comment.getAuthor());

        if (!DateTimeValue.isEqual(comment.getRawDateTime(), DateTimeValue.DEFAULT_VALUE))
            commentsWriter.writeDateAttribute("w:date", comment.getRawDateTime(), 0L);
        commentsWriter.writeAttribute("w:initials", comment.getInitial());
        // Later writes go to comments.xml until finishComments pops this writer, so each
        // writeComment must be matched by one finishComments call.
        docxWriter.pushWriter(commentsWriter);
    }

    final void finishComments()
    {
        commentsWriter.endElement();
        docxWriter.popWriter();
    }

    final void close()
    {
        commentsWriter.endDocument();
        // A companion writer is null when the constructor did not create it, so only the parts
        // that were opened are ended.
        if (extendedWriter != null)
            extendedWriter.endDocument();
        if (idsWriter != null)
            idsWriter.endDocument();
        if (extensibleWriter != null)
            extensibleWriter.endDocument();
    }

    private void writeCommentEx(Comment comment, int paraId)
    {
        if (extendedWriter == null)
            return;

        extendedWriter.startElement("w15:commentEx");
        extendedWriter.writeAttribute("w15:paraId", StyleValues.formatIntegerValue(paraId));
        // A parent link is written only when the parent comment already passed through
        // allocateParaId; a parent written later gets no paraIdParent.
        if (comment.getParentId() != -1 && changeSet.containsKey(comment.getParentId()))
            extendedWriter.writeAttribute("w15:paraIdParent", StyleValues.formatIntegerValue(changeSet.get(comment.getParentId())));

        extendedWriter.writeBooleanElement("w15:done", comment.getDone());

        extendedWriter.endElement();
    }

    private int allocateParaId(Comment comment)
    {
        // An existing paragraph id is reused; 0 means the paragraph has none, so a unique id is
        // allocated for its story type.
        int paraId = comment.getLastParagraph().getParaId();
        if (paraId == 0)
            paraId = docxWriter.allocateUniqueId(comment.getLastParagraph().getParentStory().getStoryType());

        // Records the chosen id against the paragraph in the writer's paragraph flags.
        docxWriter.getParagraphFlags().setParaId(comment.getLastParagraph(), paraId);

        // Maps the comment id to its paragraph id so that later replies can resolve their parent
        // in writeCommentEx.
        changeSet.put(comment.getId(), paraId);

        return paraId;
    }

    private void writeCommentId(Comment comment, int paraId)
    {
        if (idsWriter == null)
            return;

        idsWriter.startElement("w16cid:commentId");
        idsWriter.writeAttribute("w16cid:paraId", StyleValues.formatIntegerValue(paraId));
        int durableId = comment.getSourceId();
        // A source id of 0 means the comment has none; the generated value is stored back on the
        // comment, which is why writeCommentExtensible can read it afterwards.
        if (durableId == 0)
            comment.setSourceId(generateDurableId());
        idsWriter.writeAttribute("w16cid:durableId", StyleValues.formatIntegerValue(comment.getSourceId()));
        idsWriter.endElement();
    }

    private int generateDurableId()
    {
        int durableId;

        for (;;)
        {
            // Derive a number in the range of 1..0x7FFFFFFF from a hash code.
            durableId = RandomUtil.emptyResult().hashCode();
            // Clearing the sign bit makes the value non-negative, for example a hash of 0xFFFFFFFB
            // becomes 0x7FFFFFFB; zero and ids already in usedIds are retried.
            durableId &= 0x7FFFFFFF;
            if (durableId == 0)
                continue;
            // Check if the durable ID is unique within the document
            if (!docxWriter.getWriter().usedIds.contains(durableId))
                break;
        }

        // Registering the id stops later calls from returning it again.
        docxWriter.getWriter().usedIds.add(durableId);

        return durableId;
    }

    private void writeCommentExtensible(Comment comment)
    {
        // An entry is written only when the comment has an original date or is hidden; a comment
        // with neither gets nothing in this part.
        if (extensibleWriter == null || (DateTimeValue.isEqual(comment.getOriginalDateTime(),
           DateTimeValue.DEFAULT_VALUE) && !comment.isHidden()))
            return;

        extensibleWriter.startElement("w16cex:commentExtensible");
        int durableId = comment.getSourceId();
        extensibleWriter.writeAttribute("w16cex:durableId", StyleValues.formatIntegerValue(comment.getSourceId()));
        if (!DateTimeValue.isEqual(comment.getOriginalDateTime(), DateTimeValue.DEFAULT_VALUE))
            extensibleWriter.writeRawValue("w16cex:dateUtc", comment.getOriginalDateTime());
        if (comment.isHidden())
            extensibleWriter.writeAttribute("w16cex:intelligentPlaceholder", "1");

        extensibleWriter.endElement();
    }

    private DocxWriter docxWriter;
    private DocxPartWriter commentsWriter;
    private DocxPartWriter extendedWriter;
    private DocxPartWriter idsWriter;
    private DocxPartWriter extensibleWriter;
    /**
     * Maps comment ids to the paragraph ids allocated for them and is filled as each comment is
     * written.
     */
    private ChangeSet changeSet = new ChangeSet();
}
