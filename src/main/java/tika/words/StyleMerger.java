/*
 * Merges the style sheet of a second document into a first. Merged defaults are built by cloning
 * the second document's defaults and copying the first document's defaults onto them. Each
 * second-document style is then matched in the first document, by identifier if built in and by
 * name otherwise; an unmatched style is copied in under a new index, with its base, linked style
 * and list id remapped, while a matched one is compared along its base chain and handed to
 * StyleMerger3. Mappings from second-document index to first-document index are kept in the shared
 * context, so a style reached again returns its earlier result.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.UniqueSet;

final class StyleMerger
{
    private StyleMerger(DocumentPairContext context)
    {
        this.context = context;
    }

    /**
     * Each call builds a fresh merger, so the visited set starts empty every time.
     */
    static void merge(DocumentPairContext context) throws Exception
    {
        (new StyleMerger(context)).mergeStyles();
    }

    private void mergeStyles() throws Exception
    {
        TextEscaper.validate("{Style sheet}");

        paragraphDefaults = (PropertyCollection2)context.getSecondDocument().getStyles().getParagraphDefaults().clone();
        paragraphDefaults.copyFrom(context.getFirstDocument().getStyles().getParagraphDefaults());
        characterDefaults = (FrameProperties)context.getSecondDocument().getStyles().getCharacterDefaults().clone();
        characterDefaults.copyFrom(context.getFirstDocument().getStyles().getCharacterDefaults());

        TextEscaper.incrementDepth();

        for (Style style : context.getSecondDocument().getStyles())
        {
            mergeStyle(style);
        }

        TextEscaper.decrementDepth();
    }

    private int mergeStyle(Style second) throws Exception
    {
        // Returns the first-document index the second style maps to, recursing for base and linked
        // styles through importStyle.
        Style first = findMatchingStyle(second);

        if (first == null)
        {
            return importStyle(second);
        }

        return compareStyles(first, second);
    }

    private void mergeStyleProperties(Style style)
    {
        // Only styles without a base style (0x2FFF) or based on index 10 take the defaults.
        if (style.getBaseIndex() != 0x2FFF && style.getBaseIndex() != 10)
        {
            return;
        }

        // Only keys the style lacks are filled, so the style's own values win; type 2 styles skip
        // the second copy.
        copyMissingProperties(paragraphDefaults, style.getRunProperties());

        if (style.getType() != 2)
        {
            copyMissingProperties(characterDefaults, style.getParagraphProperties());
        }
    }

    private static void copyMissingProperties(FillSource source, FillSource target)
    {
        for (int i = 0; i < source.getCount(); i++)
        {
            // Keys are read by position from the source and each is copied only if the target has
            // none.
            copyMissingProperty(source, target, source.keyAt(i));
        }
    }

    private static void copyMissingProperty(FillSource source, FillSource target, int key)
    {
        if (target.hasProperty(key))
        {
            return;
        }

        target.setProperty(key, source.get(key));
    }

    private int importStyle(Style second) throws Exception
    {
        // A style reached both from the loop and as another style's base is imported only once.
        if (context.hasFirstMappedId(second.getIndex()))
        {
            return context.getFirstMappedId(second.getIndex());
        }

        TextEscaper.validate(MessageFormatter.format("Import {0}.", describeStyle(second)));

        Style imported = second.copy();
        // The copy gets the first document's next free index and is added before its base and
        // linked style are resolved, so those fixes apply to it in place.
        imported.setStyleIndex(context.getFirstDocument().getStyles().getNextFreeIndex());
        mergeStyleProperties(imported);
        context.getFirstDocument().getStyles().addStyle(imported, (String[]) null);
        // The mapping is stored before recursing, so a lookup of this style during that recursion
        // finds it already mapped.
        context.putFirstMappedId(second.getIndex(), imported.getIndex());

        if (second.getBaseIndex() != 0x2FFF)
        {
            imported.setBaseIndex(mergeStyle(second.getBaseStyle()));
        }

        if (second.getLinkedIndex() != 0x2FFF)
        {
            imported.setLinkedIndex(mergeStyle(second.getLinkedStyle()));
        }

        if (second.getParagraphProperties().getListId() != 0)
        {
            // The list id is remapped through ListMatcher, and for type 4 the list definition is
            // linked back to the imported style's index.
            imported.getParagraphProperties().setListId(ListMatcher.resolveListId(0, second.getParagraphProperties().getListId(), context));

            if (imported.getType() == 4)
            {
                imported.getList().getListDefinition().linkStyle(imported.getIndex());
            }
        }

        return imported.getIndex();
    }

    private int compareStyles(Style first, Style second) throws Exception
    {
        if (first == null)
        {
            return 0;
        }

        if (second == null)
        {
            return 0;
        }

        // Visited first-document styles end the walk here, so a base chain that leads back to a
        // style already in progress stops.
        if (processedStyles.contains(first))
        {
            return context.getFirstMappedId(second.getIndex());
        }

        processedStyles.add(first);

        if (context.hasFirstMappedId(second.getIndex()))
        {
            return context.getFirstMappedId(second.getIndex());
        }

        // The base chains are compared first, recursively, and the result is discarded; styles
        // with base 0x2FFF or 10 skip this.
        if (second.getBaseIndex() != 0x2FFF && second.getBaseIndex() != 10)
        {
            compareStyles(first.getBaseStyle(), second.getBaseStyle());
        }

        // Type 3 styles and those with identifier 65 are mapped without their properties being
        // merged.
        if (first.getType() != 3 && first.getStyleIdentifier() != 65)
        {
            TextEscaper.validate(MessageFormatter.format("Compare {0}.", describeStyle(second)));
            StyleMerger3.mergeStyles(first, second, context);
        }

        context.putFirstMappedId(second.getIndex(), first.getIndex());
        return first.getIndex();
    }

    private Style findMatchingStyle(Style second)
    {
        Style byType = null;

        // The false argument is passed to both lookups alike; a candidate is then kept only if
        // isSameStyleKind accepts it.
        if (second.getBuiltIn())
            byType = context.getFirstDocument().getStyles().getStyleByIdentifier(second.getStyleIdentifier(), false);
        else
            byType = context.getFirstDocument().getStyles().getStyleByName(second.getName(), false);

        if (byType == null)
        {
            return null;
        }

        if (isSameStyleKind(byType, second))
        {
            return byType;
        }

        return null;
    }

    private static boolean isSameStyleKind(Style first, Style second)
    {
        if (first == null && second == null)
            return true;

        if (first != null && second == null)
            return false;

        if (first == null)
            return false;

        if (first.getType() != second.getType())
            return false;

        // Both styles must have the same type and either both or neither have an effective base of
        // 0x2FFF; other base values need not agree.
        int firstKey = getEffectiveStyleKey(first);
        int secondKey = getEffectiveStyleKey(second);

        if (firstKey == 0x2FFF && secondKey != 0x2FFF)
            return false;

        if (firstKey != 0x2FFF && secondKey == 0x2FFF)
            return false;

        return true;
    }

    private static int getEffectiveStyleKey(Style style)
    {
        switch (style.getType())
        {
            case 2:
                // For type 2, base 10 counts as no base, so a type 2 style based on 10 matches a
                // type 2 style whose base is 0x2FFF.
                return style.getBaseIndex() == 10 ? 0x2FFF : style.getBaseIndex();
            default:
                return style.getBaseIndex();
        }
    }

    private static String describeStyle(Style style)
    {
        // Built-in styles are described by identifier and others by quoted name, for the progress
        // messages.
        if (style.getBuiltIn())
        {
            return MessageFormatter.format("StyleIdentifier.{0}", style.getStyleIdentifier());
        }
        else
        {
            return MessageFormatter.format("'{0}'", style.getName());
        }
    }

    private UniqueSet<Style> processedStyles = new UniqueSet<Style>();
    private DocumentPairContext context;
    private PropertyCollection2 paragraphDefaults;
    private FrameProperties characterDefaults;
}
