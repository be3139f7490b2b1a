/*
 * Collects callout shape attributes, keyed by numeric id, as formatted strings and later emits
 * them as one o:callout element. Callers must make every setAttribute call before writeCallout. A
 * counter records how many calls carried a non-default value, and writeCallout writes nothing
 * while it is zero. Attributes that were never set are passed to writeAttribute as null.
 */
package tika.words;

final class CalloutAttrs
{
    CalloutAttrs(XmlWriter3 writer)
    {
        this.writer = writer;
    }

    final void setAttribute(int attrId, Object value)
    {
        // The counter grows only for values that differ from their expected default: for ids 889
        // and 891 a false Boolean counts, for any other id a true Boolean counts, and any
        // non-Boolean value always counts.
        if (value instanceof java.lang.Boolean)
        {
            switch (attrId)
            {
                case 889:
                case 891:
                    if (!(java.lang.Boolean) value)
                    {
                        depth = depth + 1;
                    }
                    break;
                default:
                    if ((java.lang.Boolean) value)
                    {
                        depth = depth + 1;
                    }
                    break;
            }
        }
        else
        {
            depth = depth + 1;
        }

        // Each known id is stored in its own field. Ids outside 832 to 837 and 889 to 895 still
        // raise the counter above but are stored nowhere. The (int) casts unbox an Integer and
        // throw ClassCastException for any other type.
        switch (attrId)
        {
            case 832:
                {
                    calloutType = EnumMappings.formatConnector((int)value);
                    break;
                }
            case 833:
                {
                    gap = WordArtFormat.emuToPoints((int)value);
                    break;
                }
            case 834:
                {
                    angle = EnumMappings.formatRotation((int)value);
                    break;
                }
            case 835:
                {
                    drop = EnumMappings.formatVerticalAlign((int)value);
                    break;
                }
            case 836:
                {
                    distance = WordArtFormat.emuToPoints((int)value);
                    break;
                }
            case 837:
                {
                    length = WordArtFormat.emuToMillimeters((int)value);
                    break;
                }
            // The second argument to optionalBoolString is the default: true for on and
            // textborder, false for the rest. This matches the counting step above, where a false
            // value for 889 and 891 is the one that counts.
            case 889:
                {
                    on = WordArtFormat.optionalBoolString(value, true);
                    break;
                }
            case 890:
                {
                    accentBar = WordArtFormat.optionalBoolString(value, false);
                    break;
                }
            case 891:
                {
                    textBorder = WordArtFormat.optionalBoolString(value, true);
                    break;
                }
            case 892:
                {
                    minusX = WordArtFormat.optionalBoolString(value, false);
                    break;
                }
            case 893:
                {
                    minusY = WordArtFormat.optionalBoolString(value, false);
                    break;
                }
            case 894:
                {
                    dropAuto = WordArtFormat.optionalBoolString(value, false);
                    break;
                }
            case 895:
                {
                    lengthSpecified = WordArtFormat.optionalBoolString(value, false);
                    break;
                }
        }

    }

    final void writeCallout()
    {
        // When no attribute differed from its default, the shape gets no o:callout element at all.
        if (depth <= 0) { return; }

        writer.startElement("o:callout");
        writer.writeAttribute("v:ext", "edit");
        writer.writeAttribute("type", calloutType);
        writer.writeAttribute("gap", gap);
        writer.writeAttribute("angle", angle);
        writer.writeAttribute("drop", drop);
        writer.writeAttribute("distance", distance);
        writer.writeAttribute("length", length);
        writer.writeAttribute("on", on);
        writer.writeAttribute("accentbar", accentBar);
        writer.writeAttribute("textborder", textBorder);
        writer.writeAttribute("minusx", minusX);
        writer.writeAttribute("minusy", minusY);
        writer.writeAttribute("dropauto", dropAuto);
        writer.writeAttribute("lengthspecified", lengthSpecified);
        writer.endElement();
    }

    private XmlWriter3 writer;

    /**
     * Number of setAttribute calls that carried a non-default value; it is only compared against
     * zero.
     */
    private int depth = 0;
    private String calloutType = null;
    private String gap = null;
    private String angle = null;
    private String drop = null;
    private String distance = null;
    private String length = null;
    private String on = null;
    private String accentBar = null;
    private String textBorder = null;
    private String minusX = null;
    private String minusY = null;
    private String dropAuto = null;
    private String lengthSpecified = null;
}
