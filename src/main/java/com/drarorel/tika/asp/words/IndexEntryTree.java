/*
 * Builds a sorted tree of index entries from the XE fields found in a whole document or in one
 * cursor range. A Builder visits the nodes and keeps only type-4 fields whose entry passes the
 * IndexSettings filters. It splits each entry's text at unescaped colons into levels, walks down
 * from the root, and creates one child per level keyed by that text. Children are ordered by
 * KeyComparator, at most seven levels are created, and the field is recorded on the deepest node
 * reached.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Comparator;

import com.drarorel.tika.asp.words.internal.CaseChar;
import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.CharCursor;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringComparisons;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.TextBuffer;

final class IndexEntryTree {
	
	/**
     * create tree that will contain all index field data
     */
    static IndexEntryTree build(IndexSettings settings, DocumentBase doc) {
        IndexEntryTree root = new IndexEntryTree();
        root.initFromDocument(settings, doc);
        return root;
    }
    
    /**
     * used for building trees rooted from a particular index range
     */
    static IndexEntryTree build(IndexSettings settings, CursorRange range) throws Exception {
        IndexEntryTree root = new IndexEntryTree();
        root.initFromRange(settings, range);
        return root;
    }

    
    /**
     * Creates an empty tree
     */
    private IndexEntryTree() { this(null, null); }
    /**
     * Keeps only the range; the children map and fields list stay null until the first child or
     * field is added, which is what hasChildren and hasFields test.
     */
    private IndexEntryTree(XeIndexEntry parentNode, CursorRange range) {
        this.range = range;
    }

    /* building and modifying tree */

    private void initFromDocument(IndexSettings settings, DocumentBase doc) {
        Builder builder = new Builder(settings, this);
        builder.acceptNode(doc);
    }

    /**
     * Creates a new tree out of only a subregion in the document
     */
    private void initFromRange(IndexSettings settings, CursorRange range) throws Exception {
        Builder builder = new Builder(settings, this);
        builder.walkRange(range);
    }

    /**
     * Once any added entry has a page number replacement, hasPageNumber stays true for this node.
     */
    private void addField(FieldXE xe, XeIndexEntry indexEntry) throws Exception {
        if (!hasFields()) fields = new ArrayList<>();
        NodeUtils.addTo(fields, FieldEntry.create(xe, indexEntry));
        if (indexEntry.hasPageNumberReplacement()) {
            hasPageNumber = true;
        }
    }
        
    /**
     * Entries with equal level text share one node, so the first entry to create a child fixes its
     * range and later matches reuse it unchanged. The map is created with KeyComparator on first
     * use, so keys stay ordered.
     */
    private IndexEntryTree getOrCreateChild(String key, XeIndexEntry parentNode, CursorRange childRange) {
    	
        IndexEntryTree result = null;
        if (hasChildren()) {
            result = NodeUtils.lookup(children, key);
        } else {
            children = new ChangeMap<>(KeyComparator.INSTANCE);
        }
        
        if (result == null) {
            result = new IndexEntryTree(parentNode, childRange);
            children.put(key, result);
        }
        
        return result;
    }
    
    /* public properties */
    final String getKey(int index) {
        // Keys and children are parallel lists in comparator order, so getKey(i) names
        // getChild(i); both need hasChildren to be true.
        return children.getKeyList().get(index);
    }

    final IndexEntryTree getChild(int index) {
        return children.getValueList().get(index);
    }

    final int getChildCount() {
        return hasChildren() ? children.size() : 0;
    }

    final boolean hasChildren() { return children != null; }

    final CursorRange getRange() { return range; }

    final ArrayList<FieldEntry> getFields() { return fields; }
    final boolean hasFields() { return fields != null; }
    final boolean hasPageNumber() { return hasPageNumber; }

    /* fields and properties */
    private ChangeMap<String, IndexEntryTree> children;
    private ArrayList<FieldEntry> fields;
    private CursorRange range;
    private boolean hasPageNumber;
    /* builder classes */

    /**
     * 构造索引树
     *
     */
    static final class Builder extends FieldMatchingVisitor {

        Builder(IndexSettings settings, IndexEntryTree root) {
            this.settings = settings;
            this.root = root;
        }

        @Override
        protected final void onFieldMatched() throws Exception {
            // Only fields of type 4 are indexed; any other field is ignored before the cast to
            // FieldXE.
            if (getCurrentFieldType() != 4) return;
            FieldXE fieldXE = (FieldXE) getCurrentField();
            XeIndexEntry indexEntry = new XeIndexEntry(fieldXE);
            if (matchesSettings(fieldXE, indexEntry)) {
                processMatch(fieldXE, indexEntry);
            }
        }

        /**
         * Rejects an entry that is not valid for its field, whose entry type differs from the
         * settings, or whose heading key falls outside a set letter range. The range is inclusive:
         * with letters 'a' and 'c', an initial of 'b' or 'c' passes and 'd' fails.
         */
        private boolean matchesSettings(FieldXE fieldXE, XeIndexEntry indexEntry) throws Exception {
            if (!fieldXE.isValidFor(indexEntry)) return false;
            if (settings.getEntryTypeCore() != indexEntry.getEntryTypeCore()) return false;
            if (settings.hasLetterRange()) {
                int letterIndex = StringUtil2.findIndexKey(indexEntry.getText());
                char initialChar = StreamUtil.headingKey(indexEntry.getText().charAt(letterIndex));
                if (initialChar < settings.getLetterRange().charAt(0) || initialChar > settings.getLetterRange().charAt(1)) {
                    return false;
                }
            }

            return true;
        }

        private void processMatch(FieldXE fieldXE, XeIndexEntry indexEntry) throws Exception {
            // Each field starts again from the root at depth 1, so one entry's levels never
            // continue another entry's path.
            current = root;
            depth = 1;
            if (indexEntry.getText().indexOf(':') == -1) {
                pushChild(indexEntry.getText(), indexEntry, indexEntry.getRange());
            } else {
                // need to parse out subentries (split by :)
                RangeTextCollector collector = new RangeTextCollector(this, indexEntry);
                // The shading visitor drives the collector over the entry range, which pushes one
                // level per colon; emitTail then pushes the text after the last colon, so "a:b"
                // yields two levels.
                RangeShadingVisitor rsv = new RangeShadingVisitor(indexEntry.getRange(), collector);
                rsv.runVisit();

                collector.emitTail();
            }

            // The field is stored on the deepest node the pushes reached, not on the root.
            if (current != root) {
                current.addField(fieldXE, indexEntry);
            }
        }

        private void pushChild(String text, XeIndexEntry indexEntry, CursorRange range) {
            // Levels one to seven are created; any deeper level is dropped, so "a:b:c:d:e:f:g:h"
            // attaches the field to node g.
            if (depth > 7) return;
            current = current.getOrCreateChild(text, indexEntry, range);
            depth++;
        }

        /**
         * Collects all of the text
         */
        static final class RangeTextCollector extends FieldAwareNodeVisitor {
            /**
             * The collector pushes segments into its owning Builder, so it relies on processMatch
             * having reset current and depth first.
             */
            private Builder owner;
            private XeIndexEntry entry;
            private StringBuilder textBuffer = new StringBuilder();
            private Node lastNode;
            private NodeCursor startCursor;

            RangeTextCollector(Builder outer, XeIndexEntry entry) {
                super(entry.getRange(), true);
                owner = outer;
                this.entry = entry;
            }

            @Override
            protected final boolean shouldProcess(Node prevNode, Node node) {
                boolean shouldProcess = super.shouldProcess(prevNode, node);
                // Remembers the run preceding the node being entered, outside field code, so a
                // colon's offset can be placed in that run.
                if (shouldProcess && !isInFieldCode() && prevNode.getNodeType() == NodeType.RUN) {
                    lastNode = prevNode;
                }

                return shouldProcess;
            }

            @Override
            protected final TextBuffer appendChar(TextBuffer lastLine, CharCursor cursor, int unusedIdx) {
                // Characters inside field code are skipped; the method always returns null, so
                // text is gathered only in textBuffer.
                if (isInFieldCode()) return null;
                CaseChar ch = (CaseChar) cursor;
                if (ch.getChar2() == ':' && !isEscapePending()) {
                    // The local start is read before the field moves past the colon, so the
                    // emitted segment runs from the previous start to the colon and the next
                    // begins one character after it.
                    NodeCursor startCursor = currentStart();
                    int idx = unusedIdx;
                    // In the run where the range starts, the range's start offset is added: an
                    // index of 2 with a start offset of 5 ends the segment at 7 and starts the
                    // next at 8.
                    if (lastNode == entry.getRange().getStartPosition().getNode()) {
                        idx += entry.getRange().getStartPosition().getOffset();
                    }

                    this.startCursor = new NodeCursor(lastNode, idx + 1);
                    emit(startCursor, new NodeCursor(lastNode, idx));
                } else {
                    textBuffer.append(ch.getChar2());
                }

                return null;
            }

            private NodeCursor currentStart() {
                // Before any colon, a segment starts at a copy of the entry range's start.
                if (startCursor != null) return startCursor;
                return entry.getRange().getStartPosition().copy();
            }

            private void emit(NodeCursor startCursor, NodeCursor endCursor) {
                String text = textBuffer.toString();
                // Clearing the buffer keeps each level's key to its own segment.
                textBuffer.setLength(0);
                CursorRange range = new CursorRange(startCursor, endCursor);
                owner.pushChild(text, entry, range);
            }

            final void emitTail() {
                // Pushes the last segment, from after the final colon, or from the range start, up
                // to the range end.
                emit(currentStart(), entry.getRange().getEndPosition().copy());
            }
        }

        /* fields and properties */
        private IndexSettings settings;
        private IndexEntryTree root;
        private IndexEntryTree current;
        private int depth;
    }
    
    /**
     * Equal strings compare as 0; otherwise a culture-aware comparison decides, and only its ties
     * fall back to the plain comparison, so keys it treats as equal still get a fixed order.
     */
    static final class KeyComparator implements Comparator {

        static KeyComparator INSTANCE = new KeyComparator();

        private KeyComparator() {}

        private static int compareKeys(String a, String b) {
            if (NodeUtils.areEqual(a, b)) return 0;
            int result = MessageFormatter.compareWithCulture(
                     a,
                     b,
                    StringComparisons.CURRENT_CULTURE);
            if (result != 0) return result;
            return MessageFormatter.compare(a, b);
        }

        @Override
        public final int compare(Object a, Object b) {
            return compareKeys((String)a, (String)b);
        }

    }
    

}
