/*
 * Reads a frameset element into a tree of DocumentProperties2: each nested frame or frameset gets
 * a new DocumentProperties2 added to the parent's getChangeCounter() collection and filled by
 * readFrame or a recursive readFrameset. Children are matched against KEYWORDS by index and stored
 * through the setters shown, whatever the element name; unknown children are skipped. isFileLink
 * is passed down so each frame's source file name can come from the id attribute resolved through
 * element.resolvePath instead of a literal value.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

final class FramesetReader
{
    static void readFrameset(Element2 element, DocumentProperties2 properties, boolean isFileLink)
    {
        XmlReader reader = element.getNodeWriter();

        while (reader.moveToNextChild("frameset"))
        {
            switch (KEYWORDS.getIndex(reader.getLocalName()))
            {
                case 0:
                    readSplitbar(element, properties);
                    break;

                case 1:
                    properties.setMarginLeft(ValueParser.parseFrameLayout((reader.getAttribute("val", null))));
                    break;

                case 2:
                    setSize(properties, reader.getAttribute("val", null));
                    break;

                case 3:
                    properties.setTitle(reader.getAttribute("val", null));
                    break;

                case 4:
                {
                    // The child properties are attached before they are filled, so they sit in the
                    // collection in document order.
                    DocumentProperties2 childProps = new DocumentProperties2();
                    properties.getChangeCounter().add(childProps);

                    readFrame(element, childProps, isFileLink);
                    break;
                }

                case 5:
                {
                    DocumentProperties2 childProps = new DocumentProperties2();
                    properties.getChangeCounter().add(childProps);

                    readFrameset(element, childProps, isFileLink);
                    break;
                }

                // Skip unknown elements.
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static void readSplitbar(Element2 element, DocumentProperties2 properties)
    {
        XmlReader reader = element.getNodeWriter();
        CompatibilitySettings cs = element.getImporter();

        while (reader.moveToNextChild("framesetSplitbar"))
        {
            switch (KEYWORDS.getIndex(reader.getLocalName()))
            {
                case 6: case 7:
                {
                    // flatBorders and noBorder share this branch: when on, the element's own local
                    // name is parsed as the value; when off, nothing is set.
                    boolean value = reader.readOnOffVal();
                    if (value)
                    {
                        properties.setColumns(ValueParser.parseBorderStyle((reader.getLocalName())));
                    }

                    break;
                }

                case 8:
                    properties.setFormat(SdtLockMode.parseColor(reader.getAttribute("val", null)));
                    break;

                case 9:
                    // w is read as a length using the importer's compatibility settings.
                    properties.setLineCount(reader.readLength(cs));
                    break;

                // Skip unknown elements.
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static void readFrame(Element2 element, DocumentProperties2 properties, boolean isFileLink)
    {
        XmlReader reader = element.getNodeWriter();
        while (reader.moveToNextChild("frame"))
        {
            switch (KEYWORDS.getIndex(reader.getLocalName()))
            {
                case 10:
                    properties.setName(reader.getAttribute("val", null));
                    break;

                case 11:
                    String val = "";

                    // With isFileLink the id attribute is resolved to a path; otherwise the val
                    // attribute is stored as is, null when absent.
                    if (isFileLink)
                    {
                        val = element.resolvePath(reader.getAttribute("id", null));
                    }
                    else
                    {
                        val = reader.getAttribute("val", null);
                    }


                    properties.setFileName(val);
                    break;

                // longDesc is ignored.
                case 17:
                    break;

                case 12:
                    setScrollbar(properties, reader.getAttribute("val", null));
                    break;

                case 3:
                    properties.setTitle(reader.getAttribute("val", null));
                    break;

                case 2:
                    setSize(properties, reader.getAttribute("val", null));
                    break;

                case 13:
                    // These store through setters unrelated to the element names: noResizeAllowed
                    // to setPrintable, linkedToFile to setLandscape, and marH and marV to section
                    // start and end as integers.
                    properties.setPrintable(reader.readOnOffVal());
                    break;

                case 14:
                    properties.setLandscape(reader.readOnOffVal());
                    break;

                case 15:
                    properties.setSectionStart(reader.readIntVal());
                    break;

                case 16:
                    properties.setSectionEnd(reader.readIntVal());
                    break;

                // Skip unknown elements.
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

	private static void setScrollbar(DocumentProperties2 properties, String scrollbar)
	{
		// on, off and auto map to 1, 2 and 0; any other value throws IllegalStateException naming
		// it.
		switch (KEYWORDS.getIndex(scrollbar))
		{
		case 18:
			properties.setMarginTop(1);
			break;
		case 19:
			properties.setMarginTop(2);
			break;
		case 20:
			properties.setMarginTop(0);
			break;
		default:
			throw new IllegalStateException(
					MessageFormatter.format("Invalid scroll type value {0}.", scrollbar));
		}
	}

    private static void setSize(DocumentProperties2 properties, String sizeWithUnits)
    {
        // The unit suffix picks the page type and is then trimmed: "50%" gives type 2 and scale
        // 50, "3*" type 3 and scale 3, "120" type 1 and scale 120. A null value throws from
        // endsWith.
        if (sizeWithUnits.endsWith("%"))
            properties.setPageType(2);
        else if (sizeWithUnits.endsWith("*"))
            properties.setPageType(3);
        else
            properties.setPageType(1);

        double scale = NumberParser.toDouble(
                MessageFormatter.trimEnd(sizeWithUnits, UNIT_SUFFIXES));
        properties.setPageScale(scale);
    }

    /**
     * Unit suffixes stripped from size values.
     */
    private static char[] UNIT_SUFFIXES = { '*', '%' };

    /**
     * Indices follow this order; for example 17 is longDesc and 18 to 20 are the scrollbar values.
     */
    private static final KeywordTable KEYWORDS = new KeywordTable(
        "framesetSplitbar",
        "frameLayout",
        "sz",
        "title",
        "frame",
        "frameset",
        "flatBorders",
        "noBorder",
        "color",
        "w",
        "name",
        "sourceFileName",
        "scrollbar",
        "noResizeAllowed",
        "linkedToFile",
        "marH",
        "marV",
        "longDesc",
        "on",
        "off",
        "auto");
}
