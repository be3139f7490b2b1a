package tika.words;

import tika.words.internal.CollectionUtil;

/// <summary>
/// Copies nodes and sets the style with identifier 85 on the font of the copied content.
/// </summary>
final class DefaultStyleApplier extends StyleCopier implements NodeReplacer 
{
    DefaultStyleApplier(int styleIdentifier, StyleCollection styles)
    {
        super(styleIdentifier, styles);
    }

	@Override
	public final Node process(Node node, Node parent, 
							  boolean newStyle, NodeCopyOptions options) throws Exception 
	{
		Node result = copyNode(node, parent);

		// If the copied node gives no font, each node of the range from result to result gets the
		// identifier instead.
		boolean done = applyDefaultFont(result);
		if (!done)
		{
			for (Node childNode : new NodeRange2(result, result))
				applyDefaultFont(childNode);
		}

		return result;
	}

	private static boolean applyDefaultFont(Node node) throws Exception
	{
		Font font = findFont(node);
		if (font == null)
			return false;

		font.setStyleIdentifier(85);

		return true;
	}

	private static Font findFont(Node node)
	{
		Inline inline = CollectionUtil.asType(node, Inline.class);
		if (inline != null)
			return inline.getFont();

		ShapeBase shape = CollectionUtil.asType(node, ShapeBase.class);
		// Only a top-level shape with at least one child shape gives a font; other nodes give
		// null.
		if (shape != null && shape.isTopLevel() && shape.getFirstChildShape() != null)
			return shape.getFont();

		return null;
	}

    @Override
    protected final void copyInlineProperties(Inline source, Inline destination)
    {
        applyMatches(source, destination);
    }

    @Override
    protected final boolean shouldCopyProperty(int key, Object value, Inline sourceInline)
    {
        // Any one condition is enough, and keys listed in isExcludedProperty return true whatever
        // their value.
        return isExcludedProperty(key) || super.shouldCopyProperty(key, value, sourceInline) || 
			   matchesStyleDefaults(key, sourceInline) || isDefaultMatch(key, value);
    }

    private static boolean isExcludedProperty(int key)
    {
        switch (key)
        {
            case 140:
            case 160:
            case 500:
            case 510:
            case 520:
                return true;

            default:
                return false;
        }
    }

    /// <summary>
    /// Tells if the property value matches its value in the style with identifier 85
    /// or in the copier's own style.
    /// </summary>
    private boolean matchesStyleDefaults(int key, Inline inline)
    {
        return matchesStyle(getStyleById(85), key, inline) ||
			   matchesStyle(getStyle(), key, inline);
    }

    /// <summary>
    /// Tells if the property matches that specific style.
    /// </summary>
    private boolean matchesStyle(Style style, int key, Inline inline)
    {
        if (style == null)
            return false;

        // Looked up on this style alone, with no fallback.
        Object value = style.getProperty(key, false);
        if (value == null)
            return false;

        // Any boolean value counts as a match without comparing it to the run.
        if (value instanceof BoolEx)
            return true;

        // A non-boolean value must equal both the value from style 65 and the run's effective
        // value.
        if (!value.equals(getStyleValue(key)))
            return false;

        return value.equals(inline.getRunPr().getEffectiveValue(key));
    }

	private Object getStyleValue(int key)
	{
		Style style = getStyleById(65);
		if (style != null)
		{
			// For the keys listed in hasSpecialDefault the lookup runs without fallback.
			boolean fallbackToDocumentDefaults = hasSpecialDefault(key);
			return style.getProperty(key, fallbackToDocumentDefaults);
		}

		return null;
	}

    /// <summary>
    /// Tells if the style lookup of the property may fall back to the document defaults;
    /// false only for a few special properties.
    /// </summary>
    private static boolean hasSpecialDefault(int key)
    {
        switch (key)
        {
            case 12:
            case 13:
            case 14:
            case 15:
            case 890:
            case 10010:
                return false;

            default:
                return true;
        }
    }

    private Style getStyleById(int styleIdentifier)
    {
        // Null when the copier has no style, so both matchesStyle calls return false.
        return getStyle() != null ? getStyle().getStyles().getByIdentifier(styleIdentifier, true) : null;
    }
}
