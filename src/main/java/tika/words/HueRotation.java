/*
 * Replaces a color's hue with a fixed Angle, and provides copying, equality, hashing and output as
 * a hue element for that transform.
 */
package tika.words;

class HueRotation extends ColorTransformBase
{
	/**
	 * Has no initial value, so it stays null until setValue runs; hashCode and equals both handle
	 * null.
	 */
	private Angle value;

	@Override
	public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue colorValue)
	{
		tika.words.internal.HslConverter hsl;
		tika.words.internal.HslConverter hsl1 = hsl = new tika.words.internal.HslConverter(colorValue);
		HueRotation self = this;
		// The input hue is discarded and the angle becomes the new hue fraction, e.g. 180 degrees
		// gives 0.5; alpha is kept.
		hsl1.setHue(this.value.toDegrees() / 360.0D);
		return new tika.words.internal.ColorValue(colorValue.getAlpha(), hsl.toRgb());
	}


	@Override
	public final ContextNode getChild()
	{
		// The copy shares this object's Angle reference.
		HueRotation copy = new HueRotation();
		HueRotation copy1 = copy;
		HueRotation self = this;
		Angle value = this.value;
		HueRotation copy2 = copy;
		copy.value = value;


		return copy1;
	}


	@Override
	public int hashCode()
	{
		HueRotation self = this;
		// Seed 12 matches getLevel; with a null value the hash is just 12.
		int i = 12;
		HueRotation self1 = this;
		if (this.value != null)
		{
			HueRotation self2 = this;
			i ^= tika.words.internal.BoolHash.getHashCode(this.value.getValue());
		}
		return i;
	}


	@Override
	public boolean equals(Object obj)
	{
		HueRotation other;
		if ((other = tika.words.internal.CollectionUtil.safeCast(obj, HueRotation.class)) != null)
		{
			l1:
			{
				// Two null values fall through to super.equals. A null here against a set value is
				// unequal. Otherwise equalsAngle decides before super.equals is checked.
				if (this.value == null)
				{
					HueRotation other1 = other;
					if (other.value == null)
					{
						break l1;
					}
				}

				if (this.value == null)
				{

					return false;
				}

				Angle value = this.value;
				HueRotation other1 = other;
				if (!value.equalsAngle(other.value))
				{
					return false;
				}

			}

			if (super.equals(obj))
			{
				return true;
			}

		}

		return false;
	}


	@Override
	public final void setProperty(String prefix, DocxPartWriter writer)
	{
		String elementName = tika.words.internal.MessageFormatter.format("{0}:hue", prefix);
		Object[] args = new Object[2];
		args[0] = DrawingNamespaces.qualifyName(prefix, "val");
		HueRotation self = this;
		args[1] = this.value.getValue();
		writer.writeElement(elementName, args);
	}


	@Override
	public final int getLevel()
	{
		return 12;
	}


	public final void setValue(Angle value)
	{
		this.value = value;
	}
}
