/*
 * Gathers a document's tracked changes into three lists (node, property and style revisions) by
 * walking the node tree, child shapes and styles. It rebuilds those lists whenever the document's
 * modification count differs from the cached one. Counting, indexing and iteration see node
 * revisions first and then style revisions. Property revisions are reached only by acceptAll and
 * rejectAll, which pass every revision through one shared tracker, clean bookmarks, and then apply
 * the tracker to the whole document. A private version counter rises on every change to the lists,
 * and iterators check it so that they stop once the collection changes under them.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;
import com.drarorel.tika.asp.words.internal.GenericEnumerator;

public class RevisionCollection implements Iterable<Revision>
{
    // Represents a collection of revisions in a document.
    // Revision types used here: 0 insert, 1 delete, 2 format, 3 style, 4 move.

    // Incremented whenever the collection changes.
    private int mVersion;
    private DocumentBase mDocument;
    /**
     * Holds the document's modification count from the last time the lists were built;
     * ensureUpToDate compares against it to decide whether to rebuild.
     */
    private int mCachedDocumentVersion;
    private ArrayList<Revision> mNodeRevisions = new ArrayList<>();
    /**
     * Holds pending format revisions. getCount, get and iteration leave them out, and only
     * acceptAll and rejectAll apply them.
     */
    private ArrayList<Revision> mPropertyRevisions = new ArrayList<>();
    private ArrayList<Revision> mStyleRevisions = new ArrayList<>();
    /**
     * This field is static, so every collection shares one filter instance.
     */
    private static RevisedNodeFilter nodeVisitor = new RevisedNodeFilter();

    RevisionCollection(DocumentBase document)
    {
        mDocument = document;
        // The lists are filled here, at construction. Later reads rebuild them only when the
        // document's modification count changes.
        collectRevisions();
    }

    /**
     * Accepts all revisions in the document.
     */
    @SuppressWarnings("unchecked")
    public void acceptAll() throws Exception {
        try
        {
            DocumentScope scope = new DocumentScope(mDocument);
            try
            {
                // Take a copy of the revision list.
                ArrayList<Revision> revisions = getAllRevisions();

                // The tracker is built from the full list, so all revisions are decided together.
                // Each applyChange gets false, so the loop never removes entries from the
                // collection while it runs.
                RevisionTracker tracker = new RevisionTracker(revisions, true);
                for (Revision revision : revisions)
                {
                    revision.applyChange(false, tracker);
                }

                // Bookmarks are cleaned with the same tracker after every revision has been
                // applied and before the document-wide pass.
                BookmarkCleaner.clean(mDocument, tracker);

                RevisionResolver.applyToDocument(tracker, mDocument);

                // The lists are emptied directly rather than rebuilt, and the cached group
                // collection is dropped.
                clearRevisions();
            }
            finally
            {
                // The scope is disposed even when a step above throws.
                scope.dispose();
            }
        }
        finally
        {
            // The version rises even after a failure, so any open iterator throws on its next
            // call.
            mVersion++;
        }
    }

    /**
     * Rejects all revisions in the document.
     */
    @SuppressWarnings("unchecked")
    public void rejectAll() throws Exception {
        try
        {
            DocumentScope scope = new DocumentScope(mDocument);
            try
            {
                // Take a copy of the revision list.
                ArrayList<Revision> revisions = getAllRevisions();

                // Follows the same sequence as acceptAll, but with a tracker that rejects.
                RevisionTracker tracker = new RevisionTracker(revisions, false);
                for (Revision revision : revisions)
                {
                    revision.applyChange(false, tracker);
                }

                BookmarkCleaner.clean(mDocument, tracker);

                RevisionResolver.applyToDocument(tracker, mDocument);

                clearRevisions();
            }
            finally
            {
                scope.dispose();
            }
        }
        finally
        {
            mVersion++;
        }
    }

    /**
     * Returns the number of revisions in the collection.
     */
    public int getCount()
    {
        ensureUpToDate();
        // Property revisions are not counted, so this can be smaller than the number of revisions
        // acceptAll or rejectAll processes.
        return mNodeRevisions.size() + mStyleRevisions.size();
    }

    /**
     * Gets the revision at the specified index.
     */
    public Revision get(int index) {
        ensureUpToDate();

        // Node revisions come first, followed by style revisions.
        if (index < mNodeRevisions.size()) {
            return mNodeRevisions.get(index);
        }
        // Example: with 3 node revisions and 2 style revisions, index 4 becomes 1 and returns the
        // second style revision, while index 5 becomes 2 and throws. A negative index takes the
        // first branch, where ArrayList.get throws IndexOutOfBoundsException.
        index -= mNodeRevisions.size();
        if (index < mStyleRevisions.size()) {
            return mStyleRevisions.get(index);
        }
        throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: index");
    }

    final void removeRevision(Revision revision)
    {
        // The list is chosen by type because style revisions always carry type 3. Revision does
        // not override equals, so remove matches by identity. The version rises even if nothing
        // was removed.
        if (revision.getRevisionType() != 3)
            mNodeRevisions.remove(revision);
        else
            mStyleRevisions.remove(revision);

        mVersion++;
    }

    private void clearRevisions()
    {
        mNodeRevisions.clear();
        mStyleRevisions.clear();
        mPropertyRevisions.clear();
        mGroupCollection = null;
        mVersion++;
    }

    /**
     * Removes at most one entry, the first whose style index matches. A style can hold two entries
     * (one for run properties, one for paragraph properties), so a second entry for the same style
     * stays in the list.
     */
    final void removeStyleRevision(Style style)
    {
        Revision removed = null;
        for (Revision revision : mStyleRevisions)
        {
            if (revision.getParentStyle().getIndex() == style.getIndex())
            {
                removed = revision;
                break;
            }
        }

        if (removed != null)
        {
            mStyleRevisions.remove(removed);
            mVersion++;
        }
    }

    /**
     * Adds up to two type-3 entries for a style, one for run and one for paragraph properties, and
     * each addition raises the version.
     */
    final void addStyleRevisions(Style style)
    {
        if (style.getRunProps().hasAttrCollection())
            addStyleEntry(mStyleRevisions, style.getRunProps().getAttrCollection(), style, true);
        if (style.getParagraphProps().hasAttrCollection())
            addStyleEntry(mStyleRevisions, style.getParagraphProps().getAttrCollection(), style, true);
    }

    /**
     * Scans the groups in order, matching on revision type and on whether the group's nodes
     * contain the revision's parent node. A style revision would throw in getParentNode here, but
     * Revision.getGroup returns null for type 3 before reaching this call.
     */
    final RevisionGroup findGroup(Revision revision)
    {
        for (RevisionGroup group : getGroups())
        {
            if (group.getRevisionType() == revision.getRevisionType() &&
                    group.getNodes().contains(revision.getParentNode()))
                return group;
        }

        return null;
    }

    final int getVersion()
    {
        return mVersion;
    }

    private RevisionGroupCollection mGroupCollection;

    /**
     * Represents a collection of groups of related revisions in the associated document.
     */
    public RevisionGroupCollection getGroups()
    {
        // The group collection is built lazily on first use and kept until clearRevisions sets it
        // back to null.
        if (mGroupCollection == null)
            mGroupCollection = new RevisionGroupCollection(mDocument);

        return mGroupCollection;
    }

    private void collectRevisions()
    {
        mNodeRevisions.clear();
        mStyleRevisions.clear();
        mPropertyRevisions.clear();

        // The modification count is recorded before the walk; ensureUpToDate triggers a rebuild
        // whenever it differs.
        mCachedDocumentVersion = getDocumentVersion();

        // Walks the document's nodes deeply, filtered by the shared node filter.
        NodeCollection visitor = new NodeCollection<>(mDocument, nodeVisitor, true);
        ArrayList<Node> list = visitor.toList();

        // Also collect revisions inside shapes.
        Iterator iterator = mDocument.getChildNodes(NodeType.SHAPE, true).iterator();
        while (iterator.hasNext())
        {
            ShapeBase shape = (ShapeBase) iterator.next();

            // Only shapes that have a first child shape are walked again, starting from that
            // child.
            if (shape.getFirstChildShape() != null)
            {
                NodeCollection visitor2 = new NodeCollection<>(shape.getFirstChildShape(), nodeVisitor, true);
                com.drarorel.tika.asp.words.internal.NodeUtils.addAll(list, visitor2.toList());
            }
        }

        // One node can add several revisions: those from its run attributes, then from its
        // paragraph properties if it is a paragraph, then from its end-character attributes if it
        // is a structured document tag.
        for (Node node : list) {
            // Attributes
            WordAttrCollection runProps = RevisionResolver.getWordAttrCollection(node);
            if (runProps != null) {
                addAttrRevisions(runProps, node);
            }

            // Paragraph
            Paragraph paragraph = com.drarorel.tika.asp.words.internal.NodeUtils.cast(node, Paragraph.class);
            if (paragraph != null) {
                addAttrRevisions(paragraph.getParagraphProperties(), paragraph);
            }

            // End character attributes of structured document tags
            StructuredDocumentTag sdt = com.drarorel.tika.asp.words.internal.NodeUtils.cast(node, StructuredDocumentTag.class);
            if (sdt != null) {
                addAttrRevisions(sdt.getEndCharacterAttrs(), sdt);
            }
        }

        // Styles.
        for (Style style : mDocument.getStyles())
        {
            // A style can contribute both type-3 entries to the style list and pending entries to
            // the property list.
            if (style.hasRevisions())
                addStyleRevisions(style);
            if (style.hasPendingRevisions())
                addFormatRevisions(style);
        }

        // The version gets a final bump even when no revisions were found, so a rebuild always
        // invalidates existing iterators.
        mVersion++;
    }

    private int getDocumentVersion()
    {
        if (mDocument != null)
        {
            return mDocument.getModificationCount();
        }
        return 0;
    }

    private void ensureUpToDate()
    {
        if (mCachedDocumentVersion != getDocumentVersion())
        {
            collectRevisions();
        }
    }

    private void addFormatRevisions(Style style)
    {
        if (style.getRunProps().isCollectionPending())
            addStyleEntry(mPropertyRevisions, style.getRunProps().getAttrCollection(), style, false);
        if (style.getParagraphProps().isCollectionPending())
            addStyleEntry(mPropertyRevisions, style.getParagraphProps().getAttrCollection(), style, false);
    }

    private void addAttrRevisions(WordAttrCollection attrs, Node node){
        // Each revision container present becomes its own entry. Move-from and move-to both use
        // type 4, so one node can carry two type-4 entries.
        if (attrs.hasInsertRevision())
            addNodeRevision(mNodeRevisions, 0, attrs.getInsertRevision(), node, true);
        if (attrs.hasDeleteRevision())
            addNodeRevision(mNodeRevisions, 1, attrs.getDeleteRevision(), node, true);
        if (attrs.hasAttrCollection())
            addNodeRevision(mNodeRevisions, 2, attrs.getAttrCollection(), node, true);
        if (attrs.hasMoveFromRevision())
            addNodeRevision(mNodeRevisions, 4, attrs.getMoveFromRevision(), node, true);
        if (attrs.hasMoveToRevision())
            addNodeRevision(mNodeRevisions, 4, attrs.getMoveToRevision(), node, true);

        // This reuses the same format RevisionContainer as the type-2 entry above. It goes to the
        // property list without bumping the version.
        if (attrs.isCollectionPending())
            addNodeRevision(mPropertyRevisions, 2, attrs.getAttrCollection(), node, false);

        // collect list format revision
        ParagraphAttrCollection paraProps = com.drarorel.tika.asp.words.internal.NodeUtils.cast(attrs, ParagraphAttrCollection.class);
        // A list-format change is recorded as another type-2 revision on the same node, but only
        // for paragraph attribute collections.
        if (paraProps != null && paraProps.hasListFormat())
            addNodeRevision(mNodeRevisions, 2, paraProps.getListFormat(), node, true);
    }

    private void addNodeRevision(ArrayList<Revision> list, int type, RevisionContainer revBase, Node parent, boolean apply)
    {
        list.add(new Revision(type, revBase, parent, this));
        // The flag is false only for property revisions, so adding those leaves the version
        // unchanged.
        incrementVersionIf(apply);
    }

    private void addStyleEntry(ArrayList<Revision> list, RevisionContainer revBase, Style parent, boolean apply) {
        list.add(new Revision(3, revBase, parent, this));
        incrementVersionIf(apply);
    }

    private void incrementVersionIf(boolean val)
    {
        if (val)
        {
            mVersion++;
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Revision> getAllRevisions() {
        ArrayList<Revision> revisions = new ArrayList<>();

        for (Revision i : this) {
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(revisions, i);
        }
        com.drarorel.tika.asp.words.internal.NodeUtils.addAll(revisions, mPropertyRevisions);
        return revisions;
    }

    /**
     * Gets an enumerator that iterates over the revisions in the collection.
     */
    @Override
    public Iterator<Revision> iterator()
    {
        return new RevisionIterator(this);
    }
    
    static final class RevisionIterator implements Iterator
    {
        RevisionIterator(RevisionCollection collection)
        {
            // The rebuild must come before the version is read, because a rebuild raises the
            // version; in the other order, a fresh iterator would throw on its first call.
            collection.ensureUpToDate();

            mCollection = collection;
            mExpectedVersion = collection.getVersion();
            // This holds the live node list, not a copy, while the style enumerator is created at
            // this moment.
            mNodeRevisions = collection.mNodeRevisions;
            mSourceEnumerator = new GenericEnumerator<>(collection.mStyleRevisions.iterator());
            reset();
        }

        private RevisionCollection mCollection;
        private ArrayList<Revision> mNodeRevisions;
        private int mExpectedVersion;
        private GenericEnumerator<Revision> mSourceEnumerator;

        private int mIndex; // enumerator is positioned before the first element
        private Revision mCurrent;

        private Revision currentChecked()
        {
            if (mExpectedVersion != mCollection.getVersion())
                throw new IllegalStateException(
                        "RevisionCollection was modified by Accept/Reject operation; enumeration operation may not execute.");

            return mCurrent;
        }

        @Override
        public final boolean hasNext()
        {
            // hasNext both checks and advances: it loads the next revision into mCurrent. Each
            // next must therefore follow exactly one hasNext, and repeated hasNext calls skip
            // items.
            if (mExpectedVersion != mCollection.getVersion())
                throw new IllegalStateException(
                        "RevisionCollection was modified by Accept/Reject operation; enumeration operation may not execute.");

            if (mIndex < mNodeRevisions.size())
            {
                mCurrent = mNodeRevisions.get(mIndex);
                mIndex++;
                return true;
            }
            else
            {
                // Once the node revisions run out, style revisions follow from the enumerator.
                if (mSourceEnumerator.moveNext())
                {
                    mCurrent = mSourceEnumerator.getCurrent();
                    return true;
                }
            }

            mCurrent = null;

            return false;
        }

        private void reset()
        {
            mIndex = 0;
            mCurrent = null;
            // Rebases the expected version onto the collection's current version.
            mExpectedVersion = mCollection.getVersion();
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next()
        {
            // Returns mCurrent after the version check; the result is null if hasNext was not
            // called or returned false.
            return currentChecked();
        }
    }
}
