/*
 * Copies a node through the style-copying path, then, for each inline, also writes to the
 * destination those default run properties that the source leaves unset and that matchesStyleValue
 * does not report as matching. process only delegates to copyNode, and copyInlineProperties runs
 * applyMatches before copyMissingProperties.
 */
package tika.words;

final class InheritedPropertyCopier extends StyleCopier implements NodeReplacer
{
    InheritedPropertyCopier(int styleIdentifier, StyleCollection destinationStyles)
    {
        super(styleIdentifier, destinationStyles);
    }
    
    @Override
    public final Node process(Node node, Node parent, 
						      boolean newStyle, NodeCopyOptions options) throws Exception 
	{
		return copyNode(node, parent);
	}

    @Override
    protected final void copyInlineProperties(Inline source, Inline destination)
    {
        applyMatches(source, destination);
        copyMissingProperties(source, destination);
    }

    /// <summary>
    /// Carries the default run properties that the source does not set itself over to the destination.
    /// </summary>
    private void copyMissingProperties(Inline source, Inline destination)
    {
        // With no style, no defaults are carried over, and the destination keeps only what
        // applyMatches set.
        boolean isInvalidState = getStyle() == null;
        if (isInvalidState)
            return;

        PropertyCollection2 defaultProperties = NodeUtils.getDefaults(source).getProperties(0);

        PropertyCollection2 sourceProps = source.getRunPr();
        PropertyCollection2 destinationProps = destination.getRunPr();

        for (int i = 0; i < defaultProperties.getCount(); i++)
        {
            int key = defaultProperties.getKey(i);
            Object defaultValue = defaultProperties.get(key);
            boolean shouldSkip = isSkipProperty(key);
            boolean isAlreadyCopied = false;
            
            if (!shouldSkip)
			{
				// A key the source sets itself is skipped, so its own value is never replaced by a
				// default here.
				isAlreadyCopied = sourceProps.get(key) != null;
			}
			
			if (!shouldSkip && !isAlreadyCopied)
			{
				if (defaultValue instanceof BoolEx)
				{
					// A boolean default only counts when it is on: a true default that
					// matchesStyleValue rejects is written as INHERITED_NEGATED, and a false
					// default writes nothing.
					boolean isOn = defaultValue == BoolEx.TRUE;
					boolean matchesStyle = isOn && !matchesStyleValue(key, source);
					if (matchesStyle)
					{
						destinationProps.set(key, BoolEx.INHERITED_NEGATED);
					}
				}
				else
				{
					boolean matchesStyle = matchesStyleValue(key, source);
					if (!matchesStyle)
					{
						destinationProps.set(key, defaultValue);
					}
				}
			}
        }
    }
}
