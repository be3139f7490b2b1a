/*
 * Shifts a color's hue by an Angle, and provides copying, equality, hashing and output as a hueOff
 * element for that transform.
 */
package tika.words;

class HueOffset extends ColorTransformBase
{
	@Override
	public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue colorValue)
	{
		tika.words.internal.HslConverter hsl;
		tika.words.internal.HslConverter hsl1 = hsl = new tika.words.internal.HslConverter(colorValue);
		double hue = hsl.getHue();
		HueOffset self = this;
		// hue is kept as a fraction of a full turn
		hsl1.setHue(hue + (this.value.toDegrees() / 360.0D));




		return new tika.words.internal.ColorValue(colorValue.getAlpha(), hsl.toRgb());
	}


	@Override
	public final ContextNode getChild()
	{
		// The copy shares this object's Angle reference.
		HueOffset copy = new HueOffset();
		HueOffset copy1 = copy;
		HueOffset self = this;
		Angle value = this.value;
		HueOffset copy2 = copy;
		copy.value = value;


		return copy1;
	}


	@Override
	public int hashCode()
	{
		HueOffset self = this;
		// Seed 14 matches getLevel; a null value leaves the hash at 14.
		int i = 14;
		HueOffset self1 = this;
		if (this.value != null)
		{
			HueOffset self2 = this;
			i ^= tika.words.internal.BoolHash.getHashCode(this.value.getValue());
		}
		return i;
	}


	@Override
	public boolean equals(Object obj)
	{
		HueOffset other;
		if ((other = tika.words.internal.CollectionUtil.safeCast(obj, HueOffset.class)) != null)
		{
			l1:
			{
				// If both values are null, only the super.equals check remains. If only this side
				// is null, the objects are unequal. Otherwise equalsAngle decides, and
				// super.equals must still agree.
				if (this.value == null)
				{
					HueOffset other1 = other;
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
				HueOffset other1 = other;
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
		String elementName = tika.words.internal.MessageFormatter.format("{0}:hueOff", prefix);

		// Arguments go as a name/value pair: the prefixed val attribute name and the Angle's raw
		// value.
		Object[] args = new Object[2];
		args[0] = DrawingNamespaces.qualifyName(prefix, "val");
		HueOffset self = this;
		args[1] = this.value.getValue();
		writer.writeElement(elementName, args);
	}


	@Override
	public final int getLevel()
	{
		return 14;
	}


	public final void setValue(Angle value)
	{
		this.value = value;
	}
	private Angle value = new Angle();
}
