/*
 * Holds one double for a color-transform node and gives value-based copying, equality and hashing
 * on top of ColorTransformBase. Subclasses supply fresh instances through newInstance, and
 * writeGuide writes a value as a single prefixed element with a val attribute.
 */
package tika.words;

abstract class GuideValue extends ColorTransformBase {

    private double value;

    @Override
    public final ContextNode getChild() {
		// The subclass creates the blank copy, so only the value field is copied here; any other
		// subclass state stays at its fresh defaults.
		ContextNode clone	 = newInstance();
        ((GuideValue)clone).value = value;
        return clone;
    }

    @Override
    public boolean equals(Object obj) {

		if (!super.equals(obj))
			return false;
		else {
			GuideValue that = (GuideValue)obj;
			return tika.words.internal.MathUtil.areEqual(that.value, value);
		}
		
    }

    @Override
    public int hashCode()
	{
		return (getLevel() ^ tika.words.internal.BoolHash.getHashCode(value));
	}

    protected static void writeGuide(String elementName, String prefix, double value, DocxPartWriter writer) {
	
        boolean isPercent = writer.getFormat() == 2;
		String localName = tika.words.internal.MessageFormatter.format("{0}:{1}",prefix, elementName);
        writer.writeStartElement(localName);
        writer.writeAttribute(DrawingNamespaces.qualify(prefix, "val"),PercentUtil.format(value, isPercent));
        writer.writeEndElement(localName);		
		
    }

    protected abstract GuideValue newInstance();

    final double getValue() {
        return value;
    }

    final void setValue(double value) {
        this.value = value;
    }
	
}
