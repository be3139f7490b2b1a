package tika.words;

import tika.words.internal.OutputSink;
import tika.words.internal.PackagePart;

import java.util.Map;

/**
 * Represents an XML element being read from a specific part of a
 * Word document.
 * Extends {@link ElementReader2} with part-specific state and default value parsing.
 */
final class PartElement extends ElementReader2
{
    /**
     * Constructs a PartElement from a part and compliance context.
     */
    PartElement(PackagePart part, SaveCompliance compliance) throws Exception
    {
        // There is no warning callback, and map level 9 is used.
        this(part, null, 9, compliance);
    }

    /**
     * Constructs a PartElement from a part with warning callback and map level.
     */
    PartElement(PackagePart part, IWarningCallback warningCallback, int mapLevel, SaveCompliance compliance) throws Exception
    {
        super(part.getStream(), warningCallback, mapLevel);
        setParts(part, compliance);
    }

    /**
     * Constructs a PartElement from an output sink and compliance context.
     */
    PartElement(OutputSink os, SaveCompliance compliance) throws Exception
    {
        this(os, null, compliance);
    }

    private PartElement(OutputSink os, IWarningCallback warningCallback, SaveCompliance compliance) throws Exception
    {
        // An element built on an output sink has no package part, so getPart returns null.
        super(os, null, 9);
        setParts(null, compliance);
    }

    /**
     * Constructs a PartElement with explicit part, compliance context, element name, and attributes.
     */
    PartElement(PackagePart part, SaveCompliance compliance, String name, Map<String, String> attrs)
    {
        // This builds the element from a name and attributes only, with no stream to read.
        super(name, attrs);
        setParts(part, compliance);
    }

    /**
     * Returns the default integer value parsed from the element's text content.
     */
    @Override
    protected final int defaultValue()
    {
        // The element's text is parsed as an SDT enumeration value.
        return SdtEnumParser.parseValue(getValue());
    }

    private void setParts(PackagePart part, SaveCompliance compliance)
    {
        this.part = part;
        this.context = compliance;
    }

    /**
     * Returns the package part this element belongs to.
     */
    final PackagePart getPart()
    {
        return part;
    }

    /**
     * Returns the save compliance context for this element.
     */
    final SaveCompliance getContext()
    {
        return context;
    }

    private SaveCompliance context;

    private PackagePart part;
}
