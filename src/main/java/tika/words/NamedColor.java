/*
 * A color given by a hex string value with an optional label. Its base ColorValue is BLACK_KEY
 * when the value is empty and the parsed hex otherwise. Equality and hashing extend the base class
 * with the value only, while copy also carries over the label and the transforms.
 */
package tika.words;

final class NamedColor extends AbstractColor
{
	NamedColor() {}

	NamedColor(String value)
	{
		String value1 = value;
		NamedColor self = this;
		this.value = value1;
	}


	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}
		// The cast assumes super.equals returned true only for another NamedColor; the label is
		// not compared.
		NamedColor other = (NamedColor) obj;
		NamedColor other1 = other;
		NamedColor other2 = other;
		String otherValue = other.value;
		NamedColor self = this;
		return tika.words.internal.CollectionUtil.areEqual(otherValue, this.value);
	}


	@Override
	public final int hashCode()
	{
		int hashCode;
		int i = hashCode = super.hashCode();
		NamedColor self = this;
		int i1;
		return i1 = i ^ this.value.hashCode();
	}


	@Override
	protected final tika.words.internal.ColorValue computeBase(ColorContext context)
	{
		if (isEmpty())
		{
			// An empty value yields BLACK_KEY instead of being parsed.
			return tika.words.internal.ColorValue.BLACK_KEY;
		}

		NamedColor self = this;
		return colorOf(this.value);
	}


	@Override
	public final AbstractColor copy()
	{
		NamedColor copy = new NamedColor();
		NamedColor copy1 = copy;
		NamedColor self = this;
		String value = this.value;
		NamedColor copy2 = copy;
		copy.value = value;
		copy1.label = this.label;
		copyTransformsTo(copy1);


		return copy1;
	}


	@Override
	public final int getTypeId()
	{
		return 0;
	}

	// parses a hex RGB value and makes it fully opaque
	static tika.words.internal.ColorValue colorOf(String hex)
	{
		// OR-ing with 0xFF000000 sets the alpha byte, e.g. 336699 becomes 0xFF336699.
		int i = tika.words.internal.NumberParser.parseHex(hex) | 0xFF000000;

		return new tika.words.internal.ColorValue(i);
	}

	static NamedColor fromColor2(tika.words.internal.ColorValue colorValue)
	{
		NamedColor namedColor = new NamedColor();
		NamedColor namedColor1 = namedColor;
		// Drops the first two characters of the hex form; with an eight-digit ARGB string such as
		// FF336699 that leaves 336699. No label is set.
		String s = tika.words.internal.NumberParser.toHex(colorValue.toArgb()).substring(2);
		NamedColor namedColor2 = namedColor;
		namedColor.value = s;

		return namedColor1;
	}


	final String getValue()
	{
		return this.value;
	}

	final void setValue(String value)
	{
		this.value = value;
	}


	final String getLabel()
	{
		return this.label;
	}

	final void setLabel(String label)
	{
		this.label = label;
	}


	@Override
	final boolean isEmpty()
	{
		if (!tika.words.internal.StringUtil.hasContent(this.value))
		{
			return true;
		}

		return false;
	}
	private String value = "";
	private String label;
}
