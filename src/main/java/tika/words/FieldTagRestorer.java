package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps track of fields and replaces each of them with its tag text when
 * restoreFieldTags is called.
 */
final class FieldTagRestorer implements NodeListener
{
    FieldTagRestorer(Document document)
    {
        this.document = document;
    }

    /**
     * Entries keyed by field start node.
     */
    private HashMap<Node, FieldEntry> fieldsByStart;
    private Document document;

    final void registerFields(ArrayList<FieldMarker> collection)
    {
        // Each call replaces any earlier registration. Every entry starts with its marker's start
        // node and is keyed by that node.
        fieldsByStart = new HashMap<>(collection.size());
        for (FieldMarker fieldMarker : collection)
        {
            FieldEntry entry = new FieldEntry(fieldMarker.getTag());
            entry.getStarts().add(fieldMarker.getStart());
            fieldsByStart.put(fieldMarker.getStart(), entry);
        }
    }

    final void restoreFieldTags() throws Exception
    {
        DocumentBuilder builder = new DocumentBuilder(document);
        for (FieldEntry entry : fieldsByStart.values())
        {
            // An entry can hold several starts, because copies of a registered start are added
            // through nodeInserted.
            for (FieldStart fieldStart : entry.getStarts())
            {
                // Skip field starts that are no longer in the document.
                if (fieldStart.isOutsideDocument())
                    continue;

                Field field = fieldStart.getField();
                // The tag text is written at the field and the field is then removed, so only the
                // tag remains.
                builder.moveToField(field, false);
                builder.write(entry.getTag());
                field.remove();
            }
        }

        // registerFields must be called again before another restore.
        fieldsByStart = null;
    }

    //// INodeListener

    /** Adds the new node to the entry of the registered field start it was made from. */
    @Override
    public final void nodeInserted(Node sender, Node args)
    {
        // Only senders of node type 22 that were registered count. The new node is cast to
        // FieldStart and restored together with the original.
        if (sender.getNodeType() != 22)
            return;

        FieldEntry entry = CollectionUtil.getOrNull(fieldsByStart, sender);
        if (entry == null)
            return;

        entry.getStarts().add((FieldStart) args);
    }

    //// Helper classes

    /**
     * Keeps track of field's original tag and nodes.
     */
    static final class FieldEntry
    {
        /**
         * Initializes a new instance of the {@link FieldEntry} class.
         */
        FieldEntry(String tag)
        {
            this.tag = tag;
            this.starts = new ArrayList<FieldStart>();
        }

        private String tag;
        private ArrayList<FieldStart> starts;

        /**
         * The field tag.
         */
        final String getTag() { return this.tag; }

        /**
         * The field start nodes.
         */
        final ArrayList<FieldStart> getStarts() { return this.starts; }
    }
}
