/*
 * Builds the page layout of a document and answers queries on it. build lays out the separator
 * stories, then the main story, then finishes the document, all into a fresh DocumentLayout, and
 * it drops the page and linked-shape caches of any earlier build. Until build has run, the counts
 * are zero and the finders return null. Pages are wrapped in CommentBalloonLayout objects on first
 * request and cached by index. The shape lookups and the linked text box map walk the main story
 * with a copied cursor, and they recurse only into the stories that shape nodes own.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The page layout of a document (Document.getPageLayout): built on demand from the document and
 * its layout settings, it holds the layout tree (DocumentLayout) and gives the laid-out pages,
 * and the layout nodes of fields, bookmarks and shapes.
 */
final class DocumentPageLayout
{
    /** getStatus: the layout was not built yet. */
    static final int STATUS_NONE = 0;
    /** getStatus: the layout is being built; a second build meanwhile is refused. */
    static final int STATUS_BUILDING = 1;
    /** getStatus: the layout was built. */
    static final int STATUS_BUILT = 2;

    DocumentPageLayout(Document document, DocumentLayoutSettings settings)
    {
        this.document = document;
        this.settings = settings;
    }

    /**
     * Lays the document out: the note separator stories, the main text, then the document as a whole (stories
     * finished, bookmark and field references collected).
     */
    final void build() throws Exception
    {
        // The status check, together with the status being set before any work, makes a build
        // started while another is running fail instead of replacing the layout partway through.
        if (status == STATUS_BUILDING)
            throw new IllegalStateException("Page layout build is running");

        status = STATUS_BUILDING;
        // Pages and the linked-shape map both belong to one layout tree, so both caches are
        // emptied here. linkedShapes is refilled on demand by getLinkedShapes.
        pages = new HashMap<Integer, CommentBalloonLayout>();
        linkedShapes = null;
        layout = new DocumentLayout(document);
        layout.setStyleSheetRef(settings);
        // Separator stories are laid out before the main story, because the note areas of the
        // pages copy their parts from them.
        layout.layoutStories(document, layout.getStoryLayout());
        layout.layoutMainStory(document, layout.getStoryLayout());
        layout.layoutDocument();
        status = STATUS_BUILT;
    }

    /** STATUS_NONE, STATUS_BUILDING or STATUS_BUILT. */
    final int getStatus()
    {
        return status;
    }

    /**
     * Number of laid-out pages.
     */
    final int getCount()
    {
        if (layout == null)
            return 0;
        // Each node in the main story's node list is one page.
        return layout.getMainStory().getNodeList().getCount();
    }

    /**
     * The page at the zero-based index, made once and reused.
     */
    final CommentBalloonLayout getPage(int index)
    {
        // Before a build getCount is 0, so every index throws here.
        if (index < 0 || index >= getCount())
            throw new IndexOutOfBoundsException("Page index " + index + " is out of range (page count " + getCount() + ").");

        // Repeat calls return the cached wrapper, so all callers asking for one index share one
        // CommentBalloonLayout until the next build.
        CommentBalloonLayout page = pages.get(index);
        if (page == null)
        {
            page = new CommentBalloonLayout(document, layout.getMainStory().getNodeList().get(index));
            pages.put(index, page);
        }
        return page;
    }

    /**
     * Number of text lines in the main story: the distinct line boxes its layout nodes sit on.
     */
    final int getLineCount() throws Exception
    {
        if (layout == null)
            return 0;

        // Several layout nodes can sit on one line box, and the set counts each line box only
        // once. For example, three runs spread over two lines give 2.
        HashSet<LineBoxNode> lines = new HashSet<LineBoxNode>();
        StoryRangeBase story = layout.getMainStory();
        if (story.getRangeCursor().isEmpty())
            return 0;

        // The loop walks a copy of the story's cursor, reset to its start, so the count always
        // covers the whole story.
        ListCursor cursor = story.getRangeCursor().copy();
        cursor.reset();
        while (cursor.moveNext())
        {
            DocumentNode node = (DocumentNode) cursor.getCurrentSkipped();
            LineBoxNode line = node.getLineBox();
            if (line != null)
                lines.add(line);
        }
        return lines.size();
    }

    /** The layout tree, as LayoutWriter writes it out. */
    final DocumentLayout getLayoutStream()
    {
        return layout;
    }

    /** The root of the layout tree. */
    final DocumentLayout getLayoutRoot()
    {
        return layout;
    }

    /** The layout tree the page layout was built into. */
    final DocumentLayout getLayoutModel()
    {
        return layout;
    }

    /**
     * The field handler of a field update that runs on this layout: fields whose results depend
     * on the layout are updated in the layout itself.
     */
    final FieldHandler createHandler(FieldUpdateEnvironment environment)
    {
        return new ChildFieldScope(this, environment);
    }

    /**
     * Finishes the story layouts that field updates left pending.
     */
    final void flush() throws Exception
    {
        if (layout != null)
            layout.getStoryLayout().flushLayouts();
    }

    /**
     * The layout node of a field character (the field start for a field), or null when the
     * field was not laid out.
     */
    final FieldEntity findEntity(FieldChar fieldChar)
    {
        if (layout == null || fieldChar == null)
            return null;
        // The lookup uses the field character itself as the key into the layout's field map. A
        // character with no entry gives null.
        return NodeUtils.as(layout.getFieldsByChar().get(fieldChar), FieldEntity.class);
    }

    /**
     * The layout node of a shape, searched through the laid-out stories (the stories of shapes
     * included), or null when the shape was not laid out.
     */
    final ShapeEntity findEntity(ShapeBase shape) throws Exception
    {
        if (layout == null || shape == null)
            return null;
        return findShape(layout.getMainStory(), shape);
    }

    /** Same as findEntity for a shape. */
    final ShapeEntity findRun(ShapeBase shape) throws Exception
    {
        return findEntity(shape);
    }

    /**
     * The start marker of the named bookmark, or null.
     */
    final BookmarkMarker findBookmarkEntity(String name) throws Exception
    {
        if (layout == null)
            return null;
        // The lookup is by exact name in the layout's bookmark map, which layoutDocument collects.
        return layout.getBookmarks().get(name);
    }

    /**
     * Shapes of linked text box chains, each mapped to the first shape of its chain (the one
     * whose text the chain flows from).
     */
    final Map<ShapeBase, ShapeBase> getLinkedShapes() throws Exception
    {
        // The map is built once per layout. build sets it back to null, so the next call rebuilds
        // it from the new tree. An empty map made before any build is dropped the same way.
        if (linkedShapes == null)
        {
            linkedShapes = new HashMap<ShapeBase, ShapeBase>();
            if (layout != null)
                collectLinkedShapes(layout.getMainStory());
        }
        return linkedShapes;
    }

    /**
     * Brings the layout of the shape's text up to date before the shape is drawn on its own.
     */
    final void layoutShape(ShapeBase shape) throws Exception
    {
        // A shape that was not laid out is left untouched.
        ShapeEntity entity = findEntity(shape);
        if (entity != null)
            entity.ensureUpToDate();
    }

    final Document getDocument()
    {
        return document;
    }

    /**
     * This is a depth-first search. A shape node matches when its document node is the very same
     * ShapeBase instance. Only shape nodes that have a story are descended into, so a shape inside
     * another shape's story is found, but the stories of other nodes are never searched.
     */
    private static ShapeEntity findShape(StoryRangeBase story, ShapeBase shape) throws Exception
    {
        if (story == null || story.getRangeCursor().isEmpty())
            return null;

        ListCursor cursor = story.getRangeCursor().copy();
        cursor.reset();
        while (cursor.moveNext())
        {
            DocumentNode node = (DocumentNode) cursor.getCurrentSkipped();
            if (node instanceof ShapeEntity)
            {
                if (((ShapeEntity) node).getNode() == shape)
                    return (ShapeEntity) node;
                if (node.hasStory())
                {
                    ShapeEntity inner = findShape(node.getStoryRange(false), shape);
                    if (inner != null)
                        return inner;
                }
            }
        }
        return null;
    }

    /**
     * For every shape node in this story, and in the stories of shapes nested in it, this records
     * the head of its linked chain. Chain heads themselves get no entry.
     */
    private void collectLinkedShapes(StoryRangeBase story) throws Exception
    {
        if (story == null || story.getRangeCursor().isEmpty())
            return;

        ListCursor cursor = story.getRangeCursor().copy();
        cursor.reset();
        while (cursor.moveNext())
        {
            DocumentNode node = (DocumentNode) cursor.getCurrentSkipped();
            if (!(node instanceof ShapeEntity))
                continue;

            ShapeEntity entity = (ShapeEntity) node;
            ShapeEntity first = entity;
            // The walk goes backwards through getPreviousLinked. The seen set stops it if the
            // links loop: when A's previous is B and B's previous is A, A ends up mapped to B
            // instead of the walk running forever.
            HashSet<ShapeEntity> seen = new HashSet<ShapeEntity>();
            seen.add(entity);
            while (first.getPreviousLinked() != null && seen.add(first.getPreviousLinked()))
                first = first.getPreviousLinked();

            // Example: in a chain A then B then C, both B and C map to A. A maps to nothing, since
            // it is its own head.
            if (first != entity && entity.getNode() instanceof ShapeBase && first.getNode() instanceof ShapeBase)
                linkedShapes.put((ShapeBase) entity.getNode(), (ShapeBase) first.getNode());

            if (entity.hasStory())
                collectLinkedShapes(entity.getStoryRange(false));
        }
    }

    private final Document document;
    private final DocumentLayoutSettings settings;
    private DocumentLayout layout;
    private int status = STATUS_NONE;
    private HashMap<Integer, CommentBalloonLayout> pages = new HashMap<Integer, CommentBalloonLayout>();
    private HashMap<ShapeBase, ShapeBase> linkedShapes;
}
