/*
 * A composite node that wraps artifact content. It stores the artifact type, subtype and bounds
 * without checks. It brackets a visitor's walk of its children with start and end calls, and maps
 * the numeric codes to PDF names.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Content that is not part of the document's logical content, such as a page header, a page footer
 * or a note separator: a tagged output marks it as an artifact (PDF: /Artifact marked content)
 * instead of giving it a place in the structure tree.
 * <p>
 * The type follows the PDF artifact types (0 pagination, 1 layout, 2 page, 3 background) and the
 * subtype the pagination subtypes (0 none, 1 header, 2 footer, 3 watermark). The bounds are the
 * area the artifact takes on the page.
 */
public final class AttributedRun extends CompositeNode2
{
    public AttributedRun(int artifactType, LayoutBounds bounds, int subtype)
    {
        this.artifactType = artifactType;
        this.bounds = bounds;
        this.subtype = subtype;
    }

    /**
     * The visitor is told where the artifact starts and ends, around its children.
     */
    @Override
    public final void accept(ImageUtil visitor) throws Exception
    {
        // visitSymbol must come first and leaveSymbol last, so a visitor can open the marked
        // content before the children and close it after them.
        visitor.visitSymbol(this);
        super.accept(visitor);
        visitor.leaveSymbol(this);
    }

    public final int getArtifactType()
    {
        return artifactType;
    }

    public final int getSubtype()
    {
        return subtype;
    }

    public final LayoutBounds getBounds()
    {
        return bounds;
    }

    /**
     * The PDF name of the type: /Pagination, /Layout, /Page or /Background.
     */
    public final String getTypeName()
    {
        switch (artifactType)
        {
            case 1:
                return "/Layout";
            case 2:
                return "/Page";
            case 3:
                return "/Background";
            // Type 0 and any code outside 1 to 3 fall back to /Pagination, so a type name is
            // always returned.
            default:
                return "/Pagination";
        }
    }

    /**
     * The PDF name of the subtype (/Header, /Footer or /Watermark), or null when it has none.
     */
    public final String getSubtypeName()
    {
        switch (subtype)
        {
            case 1:
                return "/Header";
            case 2:
                return "/Footer";
            case 3:
                return "/Watermark";
            default:
                // Subtype 0 and unknown codes give null, so a caller must handle a missing subtype
                // name.
                return null;
        }
    }

    private final int artifactType;
    private final LayoutBounds bounds;
    private final int subtype;
}
