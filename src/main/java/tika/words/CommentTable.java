/*
 * Reads and writes a document's comment tables: author names, comment info records, flags, anchor
 * references, note ranges and comment ids. The reading constructor loads each list from the offset
 * and length pairs in documentModel's options and builds commentIndexMap from reference values to
 * positions. For writing, addComment, addRef and mapId fill the lists and idMap, and export writes
 * each list and stores its offset and length back into the same option fields.
 */
package tika.words;

import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.IndexSource;
import tika.words.internal.IntList2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

import java.util.ArrayList;

final class CommentTable
{
    private ChangeSet commentIndexMap;
    private ChangeSet idMap;

    CommentTable(ShapeSaver context)
    {
        idMap = new ChangeSet();
        this.context = context;
    }

    CommentTable(DocumentModel documentModel, StreamReader bs) throws Exception
    {
        commentIndexMap = new ChangeSet();

        // Authors are stored back to back from authorsRef.first for authorsRef.second bytes, so
        // strings are read until the stream position reaches that end.
        bs.getBaseStream().seek(documentModel.documentOptions.authorsRef.first);

        int end = documentModel.documentOptions.authorsRef.first + documentModel.documentOptions.authorsRef.second;
        while (bs.getBaseStream().getPosition() < end)
        {
            CollectionUtil.add(authors, NodeUtils.readString(bs, true, false));
        }

        // commentInfos is filled in two passes: the base records first, then the extended items
        // whose location comes from the tool data.
        commentInfos.read(bs, documentModel.documentOptions.commentInfosRef);
        commentInfos.readItems(bs, documentModel.toolData.commentInfoExtRef.first, documentModel.toolData.commentInfoExtRef.second);
        commentFlags.read(bs, documentModel.documentOptions.commentFlagsRef);
        commentRefs.read(bs, documentModel.documentOptions.commentRefsRef);
        commentNotes.read(bs, documentModel.documentOptions.commentNotesRef);
        commentIds.readEntries(bs, documentModel.documentOptions.commentIdsRef.first, documentModel.documentOptions.commentIdsRef.second);

        // Non-empty reference and note lists get their limit raised to Integer.MAX_VALUE; empty
        // ones are left as read.
        clearIndex(commentRefs);
        clearIndex(commentNotes);
        rebuildIndexMap();
    }

    private static void clearIndex(IndexSource source)
    {
        if (source.count() > 0)
        {
            source.setLimit(Integer.MAX_VALUE);
        }
    }

    /**
     * getIndex relies on this map from each reference record's first value to that record's
     * position in commentRefs.
     */
    private void rebuildIndexMap()
    {
        for (int i = 0; i < commentRefs.size(); i++)
        {
            ShortPairRecordB record = commentRefs.get(i);
            commentIndexMap.set(record.first, i);
        }
    }

    final void export(DocumentModel documentModel, final StreamWriter stream) throws Exception
    {
        // Each block records its start offset before writing and its byte length after, so when
        // export returns the option fields describe this stream.
        documentModel.documentOptions.authorsRef.first = (int) stream.getBaseStream().getPosition();
        for (final String s : authors)
        {
            NodeUtils.writeString(s, 55, stream, true, false);
        }

        documentModel.documentOptions.authorsRef.second = (int) stream.getBaseStream().getPosition() - documentModel.documentOptions.authorsRef.first;

        documentModel.documentOptions.commentInfosRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.commentInfosRef.second = commentInfos.writeLength(stream);
        documentModel.toolData.commentInfoExtRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.toolData.commentInfoExtRef.second = commentInfos.writeItems(stream);

        documentModel.documentOptions.commentFlagsRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.commentFlagsRef.second = commentFlags.writeLength(stream);

        // Must run before commentRefs is written, because it overwrites each reference's first
        // value with the note index that mapId stored for that reference's comment id.
        resolveIndexes();

        documentModel.documentOptions.commentRefsRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.commentRefsRef.second = commentRefs.writeLength(stream);

        documentModel.documentOptions.commentNotesRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.commentNotesRef.second = commentNotes.writeLength(stream);

        documentModel.documentOptions.commentIdsRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.commentIdsRef.second = commentIds.writeEntries(stream, false);
    }

    /**
     * Throws IllegalStateException when a reference's comment id was never passed to mapId; for
     * example addRef(a, 7) without mapId(s, 7) stops the export.
     */
    private void resolveIndexes()
    {
        for (int i = 0; i < commentRefs.size(); i++)
        {
            ShortPairRecordB record = commentRefs.get(i);
            int value = 0;
            if (ChangeSet.isMissing(value = idMap.get(getIdAt(i))))
            {
                throw new IllegalStateException();
            }

            record.first = value;
        }
    }

    final String getAuthor(int index)
    {
        // Out-of-range indexes, negative ones included, give an empty string instead of throwing.
        return index >= 0 && index < authors.size() ? authors.get(index) : "";
    }

    final void addComment(int index, final Comment comment)
    {
        RecordEntry entry = new RecordEntry();
        entry.name = comment.getInitial();
        entry.brush = comment.getRawDateTime();
        // An unknown author is appended, so its index is the old list size; with authors [A, B], a
        // new author C gets type 2.
        entry.type = authors.indexOf(comment.getAuthor());
        if (entry.type < 0)
        {
            entry.type = authors.size();
            CollectionUtil.add(authors, comment.getAuthor());
        }

        // The real id is written only when the saver context contains the comment; otherwise -1 is
        // stored.
        entry.size = context.containsComment(comment) ? comment.getId() : -1;
        commentIdList.add(comment.getId());
        if (comment.getParentId() != -1)
        {
            int parentIndex;
            // With ids [4, 9, 12] after adding 12 whose parent is 4, parentIndex is 0 and the
            // count is 3, so top becomes 0 - 2 = -2.
            if ((parentIndex = commentIdList.indexOf(comment.getParentId())) >= 0)
            {
                // Parent is referenced relative to the last added comment
                entry.top = parentIndex - (commentIdList.getCount() - 1);
                entry.left = 1;
            }
            else
            {
                // A parent not added earlier leaves top and left unset and only emits a warning;
                // the comment itself is still stored.
                context.document.emitWarning(1, 10, MessageFormatter.format("Unable to write parent reference for comment id: {0}.", comment.getId()));
            }
        }

        commentInfos.put(index, entry);
    }

    final void clearFlag(int index)
    {
        commentFlags.put(index, null);
    }

    final void addRef(int anchorIndex, int commentId)
    {
        // Each anchor adds an empty reference record and appends its comment id in the same order,
        // so reference i and getIdAt(i) belong to the same comment.
        commentRefs.put(anchorIndex, new ShortPairRecordB());
        commentIds.add(commentId);
    }

    final void mapId(int startIndex, int id)
    {
        // The position returned by put becomes the note index stored in idMap for this id.
        int index = commentNotes.put(startIndex, null);
        idMap.set(id, index);
    }

    final EntryList getCommentInfos()
    {
        return commentInfos;
    }

    final ZeroCountList getCommentFlags()
    {
        return commentFlags;
    }

    final RunList getCommentRefs()
    {
        return commentRefs;
    }

    final RangeList getCommentNotes()
    {
        return commentNotes;
    }

    final int getIdAt(int index)
    {
        return commentIds.get(index);
    }

    /**
     * Finds the position of the reference whose first value is id and returns the comment id at
     * that position; an unknown id throws IllegalArgumentException.
     */
    final int getIndex(int id)
    {
        int value = 0;
        if (ChangeSet.isMissing(value = commentIndexMap.get(id)))
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: endIndex");
        }

        return getIdAt(value);
    }

    private EntryList commentInfos = new EntryList();
    private ZeroCountList commentFlags = new ZeroCountList();
    private ArrayList<String> authors = new ArrayList<String>();
    private RunList commentRefs = new RunList();
    private RangeList commentNotes = new RangeList(0);
    private IntPairList commentIds = new IntPairList();
    private IntList2 commentIdList = new IntList2();
    private ShapeSaver context;
}
