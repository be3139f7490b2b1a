/*
 * Bundles per-document state so callers reach listeners, resolver items, caches and the change
 * tracker through one holder; each getter returns the same instance on every call, so changes made
 * through it are seen by every user of the holder.
 */
package tika.words;

/**
 * 一个上下文容器
 */
final class ContextHolder2 {
    private ListenerRegistry settings = new ListenerRegistry();
    private ItemSet items = new ItemSet();
    private InlineFlagCache context = new InlineFlagCache();
    private StringKeyedCache cursor = new StringKeyedCache();
    private ChangeTracker walker;
    private FieldStartCache formatter;

    /**
     * Only the change tracker is built from the document; the other members need no input.
     */
    ContextHolder2(Document document)
    {
        walker = new ChangeTracker(document);
        formatter = new FieldStartCache();
    }

    //listeners data
    final ListenerRegistry getSettings()
    {
        return settings;
    }

    final ItemSet getItems() {
        return items;
    }

    final InlineFlagCache getContext()
    {
        return context;
    }

    //cursor data
    final StringKeyedCache getCursor()
    {
        return cursor;
    }

    final ChangeTracker getWalker() {
        return walker;
    }

    final FieldStartCache getFormatter() {
        return formatter;
    }
}
