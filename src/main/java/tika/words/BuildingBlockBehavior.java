package tika.words;

/**
 Defines where the glossary entry is inserted in the document.*/
public final class BuildingBlockBehavior
{
    /// <summary>
    /// The building block is inserted as content.
    /// </summary>
    public final static int CONTENT = 0;
    /// <summary>
    /// The building block is placed in its own paragraph.
    /// </summary>
    public final static int PARAGRAPH = 1;
    /// <summary>
    /// The building block is placed on its own page.
    /// </summary>
    public final static int PAGE = 2;
    /// <summary>
    /// Default value, same as <see cref="CONTENT"/>.
    /// </summary>
    public final static int DEFAULT = CONTENT;

    /**
     * Counts DEFAULT separately even though it equals CONTENT. There are only three distinct
     * values.
     */
    public final static int length = 4;

    private BuildingBlockBehavior()
    {
    }

    public static String getName(int value)
    {
        switch (value)
        {
        // CONTENT and DEFAULT share the value 0, so one case covers both names.
        case CONTENT: return "CONTENT | DEFAULT";
        case PARAGRAPH: return "PARAGRAPH";
        case PAGE: return "PAGE";
        default: return "Unknown BuildingBlockBehavior value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
        case CONTENT: return "Content | Default";
        case PARAGRAPH: return "Paragraph";
        case PAGE: return "Page";
        default: return "Unknown BuildingBlockBehavior value.";
        }
    }

    public static int fromName(String name)
    {
        if ("CONTENT".equals(name)) return CONTENT;
        if ("PARAGRAPH".equals(name)) return PARAGRAPH;
        if ("PAGE".equals(name)) return PAGE;
        // Reached only for "DEFAULT", which maps to the same value as "CONTENT".
        if ("DEFAULT".equals(name)) return DEFAULT;
        throw new IllegalArgumentException("Unknown BuildingBlockBehavior name.");
    }

    public static int[] getValues()
    {
        // The value 0 appears twice, once for CONTENT and once for DEFAULT.
        return new int[] { CONTENT, PARAGRAPH, PAGE, DEFAULT };
    }
}
