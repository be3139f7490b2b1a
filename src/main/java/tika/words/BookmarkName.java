package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Bookmark end. The name is null only for an unnamed placeholder, since setName rejects null.
 */
final class BookmarkName
{

    BookmarkName()
    {
    }

    BookmarkName(String name)
    {
        CollectionUtil.requireNonNull((Object) name, "name");
        this.name = name;
    }

    final String getName()
    {
        return name;
    }

    final void setName(String value)
    {
        CollectionUtil.requireNonNull((Object) value, "value");
        this.name = value;
    }

    private String name;
}
