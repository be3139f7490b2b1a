/*
 * Hands out one ParagraphContext per FieldStart, creating it on the first request. Later requests
 * for an equal key return the stored instance.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;

final class FieldStartCache
{
    final ParagraphContext getOrCreate(FieldStart key) {
        ParagraphContext context;
        if ((context = CollectionUtil.lookup(states, key)) == null) {
            context = new ParagraphContext();
            states.put(key, context);
        }
        return context;
    }

    private HashMap<FieldStart, ParagraphContext> states = new HashMap<FieldStart, ParagraphContext>();
}
