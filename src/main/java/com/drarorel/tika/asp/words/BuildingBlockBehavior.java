package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies the behavior of a &lt;see cref="BuildingBlock"/&gt; object.
/// </summary>
public final class BuildingBlockBehavior
{
    private BuildingBlockBehavior()
    {
    }

    /// <summary>
    /// Insert content.
    /// </summary>
    public static final int CONTENT = 0x00000000;
    /// <summary>
    /// Insert a paragraph.
    /// </summary>
    public static final int PARAGRAPH = 0x00000001;
    /// <summary>
    /// Insert content in a page.
    /// </summary>
    public static final int PAGE = 0x00000002;

    /// <summary>
    /// Alias for <see cref="CONTENT"/>
    /// </summary>
    public static final int DEFAULT = CONTENT;

    /// <summary>
    /// Get a string which represents a member.
    /// </summary>
    public static String getName(int buildingBlockBehavior)
    {
        // Unknown values return a message instead of throwing, unlike fromName.
        switch (buildingBlockBehavior)
        {
            case CONTENT:
                // DEFAULT aliases CONTENT, so this one case reports both names.
                return "CONTENT | DEFAULT";
            case PARAGRAPH:
                return "PARAGRAPH";
            case PAGE:
                return "PAGE";
            default:
                return "Unknown BuildingBlockBehavior value.";
        }
    }

    /// <summary>
    /// Get a string which represents a member.
    /// </summary>
    public static String toString(int buildingBlockBehavior)
    {
        switch (buildingBlockBehavior)
        {
            case CONTENT:
                return "Content | Default";
            case PARAGRAPH:
                return "Paragraph";
            case PAGE:
                return "Page";
            default:
                return "Unknown BuildingBlockBehavior value.";
        }
    }

    /// <summary>
    /// Get value from string.
    /// </summary>
    public static int fromName(String buildingBlockBehaviorName)
    {
        if ("CONTENT".equals(buildingBlockBehaviorName))
            return CONTENT;
        if ("PARAGRAPH".equals(buildingBlockBehaviorName))
            return PARAGRAPH;
        if ("PAGE".equals(buildingBlockBehaviorName))
            return PAGE;
        // Returns the same value as CONTENT, so getName cannot tell which name was parsed.
        if ("DEFAULT".equals(buildingBlockBehaviorName))
            return DEFAULT;

        throw new IllegalArgumentException("Unknown BuildingBlockBehavior name.");
    }

    /// <summary>
    /// Number of elements in this enum.
    /// </summary>
    public static final int length = 4;

    /// <summary>
    /// Get values of this enum.
    /// </summary>
    public static int[] getValues()
    {
        // length counts the alias, so this array holds 0 twice and only three distinct values.
        int[] array = new int[4];

        array[0] = CONTENT;
        array[1] = PARAGRAPH;
        array[2] = PAGE;
        array[3] = DEFAULT;

        return array;
    }
}
