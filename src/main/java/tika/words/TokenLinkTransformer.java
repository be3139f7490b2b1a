/*
 * Expression visitor that rewrites string tokens of a field expression into value sources.
 * transformList replaces each StringResult it can resolve, through FieldResolver.resolve or, when
 * the handled field contains the text, a BookmarkRefResolver. transformNode turns a lone string
 * token into a bookmark reference or the node's own text, and scanChar never claims a character.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;
import java.util.ArrayList;

final class TokenLinkTransformer implements ExpressionVisitor {
    TokenLinkTransformer() {
        this(false);
    }

    TokenLinkTransformer(boolean includeLink) {
        this(includeLink, true, true);
    }

    TokenLinkTransformer(boolean includeLink, boolean resolveDynamic, boolean resolveNumbers) {
        asHyperlink = includeLink;
        matchFieldName = resolveDynamic;
        useCompound = resolveNumbers;
    }

    @Override
    public final ArrayList<Object> transformList(ArrayList<Object> items, FieldHandle context) throws Exception {
        // Empty lists, and the case with both resolutions off, return the same list instance;
        // otherwise a new list is built.
        if (items.size() == 0)
            return items;

        if (!matchFieldName && !useCompound)
            return items;

        ArrayList<Object> result = new ArrayList<>(items.size());
        for (Object item : items) {
            StringResult stringResult = CollectionUtil.safeCast(item, StringResult.class);
            if (stringResult != null) {
                ValueSource valueResolver = resolveToken(stringResult.asString(), context);
                // Items that are not strings or do not resolve are copied through unchanged.
                if (valueResolver != null) {
                    CollectionUtil.add(result, valueResolver);
                    continue;
                }
            }

            CollectionUtil.add(result, item);
        }
        return result;
    }

    @Override
    public final TokenQueue transformNode(TokenQueue queue, FieldHandle context, String nodeText) {
        // Only a queue holding exactly one item is rewritten; a non-string item is re-enqueued
        // unchanged.
        if (queue.getCount() == 1) {
            ValueSource source = queue.dequeue();

            StringResult stringResult = CollectionUtil.safeCast(source, StringResult.class);
            if (stringResult != null)
                source = asHyperlink
                        ? new BookmarkRefResolver(context, stringResult.asString())
                        : new StringResult(nodeText);

            queue.enqueue(source);
        }
        return queue;
    }

    @Override
    public final boolean scanChar(char c, String text, int pos, StringBuilder sb) {
        return false;
    }

    private ValueSource resolveToken(String name, FieldHandle context) throws Exception {
        ValueSource valueResolver = useCompound ? FieldResolver.resolve(context, name, false, false) : null;
        // Names that StringUtil.isIdentifier accepts and that start with a digit keep only the
        // FieldResolver result, so with useCompound off they return null and stay plain strings.
        if (StringUtil.isIdentifier(name) && Character.isDigit(name.charAt(0)))
            return valueResolver;

        // A text match in the field overrides any FieldResolver result.
        if (matchFieldName && context.containsText(name))
            valueResolver = new BookmarkRefResolver(context, name);

        return valueResolver;
    }

    private boolean asHyperlink;
    private boolean matchFieldName;
    private boolean useCompound;
}
