/*
 * Reads WordML table property elements into a RowProperties object, mostly by setting numbered
 * properties and partly through direct setters. readTableProperties and readTablePropertiesEx
 * share readTablePropertiesBody, which handles the elements found only in a full tblPr and passes
 * the rest to readTablePropertyElement. readTablePropertiesExtra sends every child of tblPrEx
 * straight to readTablePropertyElement. Floating-position attributes, borders, layout and cell
 * margins each have their own helper, which reads the attributes or children of the current
 * element.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class TablePropertiesReader2
{
    static void readTableProperties(RowProperties rowProps, BaseDocumentBuilder builder)
    {
        readTablePropertiesBody(rowProps, builder, false);
    }

    static void readTablePropertiesEx(RowProperties rowProps, BaseDocumentBuilder builder)
    {
        readTablePropertiesBody(rowProps, builder, true);
    }

    /**
     * isException is true for the Ex variant, which leaves out the default values and ignores
     * tblpPr positioning.
     */
    private static void readTablePropertiesBody(RowProperties rowProps, BaseDocumentBuilder builder, boolean isException)
    {
        final ElementReader2 nodeWriter;
        final ElementReader2 xml = nodeWriter = builder.getNodeWriter();
        // The element is opened before the skip-content check so that finishSimple can consume it
        // whole.
        nodeWriter.beginElement();
        if (builder.getLoadOptions().isSkipContent())
        {
            xml.finishSimple();
            return;
        }
        if (!isException)
        {
            // The defaults apply only to a full tblPr. Property 4140 gets 1536 here and is
            // overwritten if a tblLook child follows.
            rowProps.setAllowAutoFit(true);
            rowProps.setProperty(4140, 1536);
        }

        final String localName = xml.getLocalName();
        while (xml.atElement(localName))
            switch (tablePropertyNames.indexOf(xml.getLocalName()))
            {
                case 0:
                    // The style value is mapped through builder.getObjectId rather than stored as
                    // the raw string.
                    rowProps.setStyleId(builder.getObjectId(xml.getAttribute("val", null), 11));
                    break;

                case 1:
                    if (!isException)
                        readTableIndents(rowProps, xml);
                    break;

                case 2:
                    // Only the exact value Never sets property 4350 to false; any other value
                    // leaves it untouched.
                    if ("Never".equals(xml.getAttribute("val", null)))
                        rowProps.setProperty(4350, Boolean.FALSE);
                    break;

                case 3:
                    // tblRtl is skipped unread.
                    xml.skipElement();
                    break;

                case 4:
                    rowProps.setProperty(4380, xml.readOnOffVal());
                    break;

                case 5:
                    rowProps.setProperty(4500, xml.readIntVal());
                    break;

                case 6:
                    rowProps.setProperty(4510, xml.readIntVal());
                    break;

                default:
                    readTablePropertyElement(rowProps, builder);
                    break;

            }
    }

    private static void readTableIndents(RowProperties rowProps, ElementReader2 xml)
    {
        // Every attribute of tblpPr must be one of indices 7 to 16; any other attribute name
        // aborts reading with IllegalArgumentException.
        while (xml.nextAttribute())
            switch (tablePropertyNames.indexOf(xml.getLocalName()))
            {
                case 7:
                    rowProps.setProperty(4210, xml.readInt());
                    break;

                case 8:
                    rowProps.setProperty(4270, xml.readInt());
                    break;

                case 9:
                    rowProps.setProperty(4220, xml.readInt());
                    break;

                case 10:
                    rowProps.setProperty(4280, xml.readInt());
                    break;

                case 11:
                    rowProps.setProperty(4160, RtfCodeLookup.parseVertAnchor(xml.getValue()));
                    break;

                case 12:
                    rowProps.setProperty(4150, RtfCodeLookup.parseHorzAnchor(xml.getValue()));
                    break;

                case 13:
                    rowProps.setProperty(4180, RtfCodeLookup.parseXSpec(xml.getValue()));
                    break;

                case 14:
                    // tblpX and tblpY go through NodeUtils.setIntProperty, while the from-text
                    // distances are set directly.
                    NodeUtils.setIntProperty(rowProps, 4170, xml.readInt());
                    break;

                case 15:
                    rowProps.setProperty(4200, RtfCodeLookup.parseYSpec(xml.getValue()));
                    break;

                case 16:
                    NodeUtils.setIntProperty(rowProps, 4190, xml.readInt());
                    break;

                default:
                    throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + xml.getLocalName());
            }
    }

    /**
     * Every child of tblPrEx goes through readTablePropertyElement, so tblStyle, tblpPr,
     * tblOverlap, tblRtl, bidiVisual and the band sizes (indices 0 to 6) fall to its default
     * branch and are skipped.
     */
    static void readTablePropertiesExtra(RowProperties rowProps, BaseDocumentBuilder builder)
    {
        final ElementReader2 xml = builder.getNodeWriter();
        while (xml.atElement("tblPrEx"))
            readTablePropertyElement(rowProps, builder);
    }

    private static void readTablePropertyElement(RowProperties rowProps, BaseDocumentBuilder builder)
    {
        final ElementReader2 xml = builder.getNodeWriter();
        switch (tablePropertyNames.indexOf(xml.getLocalName()))
        {
            case 17:
                rowProps.setProperty(4230, xml.readPreferredWidth(null));
                return;

            case 18:
                rowProps.setAlignment(TableEnumMapper.parseAlignment(xml.getAttribute("val", null), null));
                return;

            case 19:
                final PreferredWidth width;
                // A tblCellSpacing without a width leaves property 4290 unset.
                if ((width = xml.readOptionalWidth(null)) != null)
                {
                    rowProps.setProperty(4290, width);
                    return;
                }
                break;

            case 20:
                rowProps.setProperty(4340, xml.readTwips(null));
                return;

            case 21:
                readTableBorders(rowProps, xml);
                return;

            case 22:
                rowProps.setProperty(4330, xml.readShading());
                return;

            case 23:
                readTableLayout(rowProps, xml);
                return;

            case 24:
                readTableCellMargins(rowProps, xml);
                return;

            case 25:
                // tblLook's val is parsed as hexadecimal and converted by
                // RowProperties.fromLookValue, replacing the default stored for a full tblPr.
                final int lookValue = StyleValues.parseHexValue(xml.getAttribute("val", null));
                rowProps.setProperty(4140, RowProperties.fromLookValue(lookValue));
                return;

            case 26:
                AnnotationReader.readChangesFlagged(builder, rowProps);
                return;

            default:
                xml.skipElement();
                break;
        }
    }

    private static void readTableBorders(RowProperties rowProps, ElementReader2 xml)
    {
        // Each of the six border sides gets its own property, from 4050 for top through 4100 for
        // insideV; unknown children are skipped.
        while (xml.atElement("tblBorders"))
            switch (tablePropertyNames.indexOf(xml.getLocalName()))
            {
                case 27:
                    rowProps.setProperty(4050, xml.readBorder());
                    break;

                case 28:
                    rowProps.setProperty(4060, xml.readBorder());
                    break;

                case 29:
                    rowProps.setProperty(4070, xml.readBorder());
                    break;

                case 30:
                    rowProps.setProperty(4080, xml.readBorder());
                    break;

                case 31:
                    rowProps.setProperty(4090, xml.readBorder());
                    break;

                case 32:
                    rowProps.setProperty(4100, xml.readBorder());
                    break;

                default:
                    xml.skipElement();
                    break;

            }
    }

    private static void readTableLayout(RowProperties rowProps, ElementReader2 xml)
    {
        while (xml.nextAttribute())
            if ("type".equals(xml.getLocalName()))
                rowProps.setProperty(4240, Boolean.valueOf(!"Fixed".equals(xml.getValue())));
    }

    private static void readTableCellMargins(RowProperties rowProps, ElementReader2 xml)
    {
        // Only the four outer sides are read, each as twips; insideH and insideV under tblCellMar
        // are skipped.
        while (xml.atElement("tblCellMar"))
            switch (tablePropertyNames.indexOf(xml.getLocalName()))
            {
                case 27:
                    rowProps.setTopMargin(xml.readTwips(null));
                    break;

                case 28:
                    rowProps.setLeftMargin(xml.readTwips(null));
                    break;

                case 29:
                    rowProps.setBottomMargin(xml.readTwips(null));
                    break;

                case 30:
                    rowProps.setRightMargin(xml.readTwips(null));
                    break;

                default:
                    xml.skipElement();
                    break;

            }
    }

    /**
     * Indices 27 to 32 serve both borders and cell margins, so the side names must stay in this
     * order.
     */
    private static final KeywordTable tablePropertyNames = new KeywordTable(new String[] { "tblStyle", "tblpPr", "tblOverlap", "tblRtl", "bidiVisual", "tblStyleRowBandSize", "tblStyleColBandSize", "leftFromText", "rightFromText", "topFromText", "bottomFromText", "vertAnchor", "horzAnchor", "tblpXSpec", "tblpX", "tblpYSpec", "tblpY", "tblW", "jc", "tblCellSpacing", "tblInd", "tblBorders", "shd", "tblLayout", "tblCellMar", "tblLook", "annotation", "top", "left", "bottom", "right", "insideH", "insideV" });

}
