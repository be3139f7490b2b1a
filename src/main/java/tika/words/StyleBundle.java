/*
 * Holds three optional style parts, a Scene3D, an EffectFormat and a PropertyList, behind plain
 * getters and setters.
 */
package tika.words;

final class StyleBundle
{
	final Scene3D getCharStyle()
	{
		return charStyle;
	}

	final void setCharStyle(Scene3D value)
	{
		charStyle = value;
	}

	final EffectFormat getTableStyle()
	{
		return tableStyle;
	}

	final void setTableStyle(EffectFormat value)
	{
		tableStyle = value;
	}

	final PropertyList getSectionStyle()
	{
		return sectionStyle;
	}

	final void setSectionStyle(PropertyList value)
	{
		sectionStyle = value;
	}

	final StyleBundle copy()
	{
		// Each non-null part gets its own copy, and the property list gets a deep copy; null parts
		// stay null in the new bundle.
		StyleBundle bundle = new StyleBundle();
		if (charStyle != null)
			bundle.charStyle = charStyle.copy();

		if (tableStyle != null)
			bundle.tableStyle = tableStyle.copy();

		if (sectionStyle != null)
			bundle.sectionStyle = sectionStyle.deepCopy();

		return bundle;
	}

	private Scene3D charStyle;
	private EffectFormat tableStyle;
	private PropertyList sectionStyle;
}
