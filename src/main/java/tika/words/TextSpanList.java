/*
 * An ordered list of spans whose getText joins all span texts into one string. copy builds new
 * spans with the same text and deep-copied properties, so changes to the copy's formatting never
 * reach the original.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

final class TextSpanList implements Iterable<TextSpan> {
    final TextSpan getSpan(int i) {
        return spans.get(i);
    }

    final void add(TextSpan span) {
        CollectionUtil.addToList(spans, span);
    }

    final TextSpanList copy() {
        TextSpanList list = new TextSpanList();
        for (TextSpan span : spans) {
            TextSpan copy;
            (copy = new TextSpan()).text = span.text;
            PropertyCollection2 runProps;
            copy.runProperties = (PropertyCollection2)(runProps = span.runProperties).deepCopy();
            list.add(copy);
        }
        return list;
    }

    final void clear() {
        spans.clear();
    }

    @Override
    public final Iterator<TextSpan> iterator() {
        return spans.iterator();
    }

    /**
     * An empty list yields the empty string.
     */
    final String getText() {
        StringBuilder builder = new StringBuilder();
        for (TextSpan span : spans)
        CollectionUtil.append(builder, span.text);
        return builder.toString();
    }

    final int getCount() {
        return spans.size();
    }

    private ArrayList<TextSpan> spans = new ArrayList<TextSpan>();
}
