/*
 * Imports one ODF style element into the reader's style sheet. importStyle reads the family
 * attribute, createStyle maps it to a new FamilyStyle subclass, importStyleAttributes fills the
 * name, family and related names, and importStyleChildren hands each nested properties element to
 * the reader for that subclass. Family values, attribute names and element names are all looked up
 * by position in the single PROPERTY_NAMES table, so the case numbers in every switch depend on
 * its order. The finished style is then registered using the reader's heading flag and the
 * automatic-styles flag.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class StyleElementImporter
{
  static void importStyle(OdtReader reader, boolean inAutomaticStyles)
  {
    ElementReader xmlReader = reader.getXmlReader();
    String styleName = xmlReader.getLocalName();

    FamilyStyle style;
    // A null result means createStyle has already warned about the family, and the element's
    // attributes and children are not read here and nothing is registered.
    if ((style = createStyle(reader, xmlReader
      .getAttributeOrDefault("family", null))) == null)
      return;

    // Attributes are read before registration because StyleTable.add indexes the style by its name
    // and family at the moment it is added; a name set afterwards would not be found by lookup.
    importStyleAttributes(reader, styleName, style);
    importStyleChildren(reader, styleName, style);
    reader.getStyleSheet().addStyle(
      style, reader.isInHeading(), inAutomaticStyles
    );
  }

  /**
   * Loops over child elements until the element named styleName closes, dispatching on
   * PROPERTY_NAMES entries 0 to 11. Each properties reader is called only when the style is of the
   * matching class, e.g. for paragraph-properties inside a table-family style no reader is called;
   * names outside the table are skipped whole.
   */
  private static void importStyleChildren(OdtReader reader,
    String styleName, FamilyStyle style)
  {
    ElementReader xmlReader = reader.getXmlReader();
    while (xmlReader.isElementOpen(styleName))
    { switch (PROPERTY_NAMES.indexOf(xmlReader.getLocalName()))
      { case 0: // "text-properties"
        { TextStyleReader.applyTo(
          reader, CollectionUtil.cast(style, ParagraphProperties3.class)
        );
        } break;
        case 1: // "paragraph-properties"
        { ParagraphStyle2 paraStyle;
          if ((paraStyle = CollectionUtil.cast(style, ParagraphStyle2.class)) != null)
            ParagraphStyleReader.readParagraphProperties(reader, paraStyle);
        } break;
        case 2: // "section-properties"
        { SectionInfo sectInfo;
          if ((sectInfo = CollectionUtil.cast(style, SectionInfo.class)) != null)
            SectionReader.read(reader, sectInfo);
        } break;
        case 3: // "table-properties"
        { TableProperties props;
          if ((props = CollectionUtil.cast(style, TableProperties.class)) != null)
            TableStyleReader.readTableStyle(reader, props);
        } break;
        case 4: // "table-column-properties"
        { ColumnStyle colStyle;
          if ((colStyle = CollectionUtil.cast(style, ColumnStyle.class)) != null)
            TableStyleReader.readColumnAttributes(reader, colStyle);
        } break;
        case 5: // "table-row-properties"
        { RowProperties2 tableRow;
          if ((tableRow = CollectionUtil.cast(style, RowProperties2.class)) != null)
            TableStyleReader.readRowStyle(reader, tableRow);
        } break;
        case 6: // "table-cell-properties"
        { CellStyle tableCell;
          if ((tableCell = CollectionUtil.cast(style, CellStyle.class)) != null)
            TableStyleReader.readCellStyle(reader, tableCell);
        } break;
        case 7: // "graphic-properties"
        { DimensionStyle graphicStyle;
          if ((graphicStyle = CollectionUtil.cast(style, DimensionStyle.class)) != null)
            DimensionStyleReader.read(reader, graphicStyle);
        } break;
        case 8: // "chart-properties"
        { ChartPropertiesHolder chartStyle;
          if ((chartStyle = CollectionUtil.cast(style, ChartPropertiesHolder.class)) != null)
            ChartPropertiesParser.parse(reader, chartStyle);
        } break;
        case 9: // "ruby-properties"
        { IndexedElement rubyStyle;
          if ((rubyStyle = CollectionUtil.cast(style, IndexedElement.class)) != null)
          { rubyStyle.setIndex(ValueParser
              .parseAlignment(reader.getXmlReader()
                .getAttributeOrDefault("ruby-align", null)));

            // Ignore: style:ruby-position
            reader.getXmlReader().getAttributeOrDefault("ruby-position", null);
          }
          // This warning is issued for every ruby-properties element, whether or not the style is
          // a ruby style.
          reader.warnUnsupportedNode(256, false,
            "style:ruby-properties", "style:ruby-position"
          );
        } break;
        case 10: case 11: // "drawing-page-properties" "map"
          reader.warnUnsupportedNode(256, true, styleName);
          break;
        default: // ignore other nodes
          xmlReader.skipElement();
          break;
      }
    }
  }

  /**
   * Maps the family value to a new empty style of the matching class using PROPERTY_NAMES entries
   * 12 to 23. The presentation and drawing-page families yield null after a warning; any other
   * value outside that range, including one that names an attribute or element in the same table
   * such as text-properties, throws IllegalStateException.
   */
  private static FamilyStyle createStyle(OdtReader reader, String family)
  { FamilyStyle style;
    switch (PROPERTY_NAMES.indexOf(family))
    { case 12: // "text"
        style = new ParagraphProperties3();
        break;
      case 13: // "paragraph"
        style = new ParagraphStyle2();
        break;
      case 14: // "section"
        style = new SectionInfo();
        break;
      case 15: // "table"
        style = new TableProperties();
        break;
      case 16: // "table-column"
        style = new ColumnStyle();
        break;
      case 17: // "table-row"
        style = new RowProperties2();
        break;
      case 18: // "table-cell"
        style = new CellStyle();
        break;
      case 19: // "graphic"
        style = new DimensionStyle();
        break;
      case 20: // "chart"
        style = new ChartPropertiesHolder();
        break;
      case 21: // "ruby"
        style = new IndexedElement();
        break;
      case 22: // "presentation"
        // fall through
      case 23: // "drawing-page"
      {
        reader.emitWarning(1, MessageFormatter.format(
          "'style:style' and 'style:default-style' elements are not "
          + "imported when their 'style:family' attribute is equal to: '{0}'.",
          family
        ));
      } return null;
      default:
        throw new IllegalStateException(
          MessageFormatter.format("Unknown style family '{0}'.", family)
        );
    }
    return style;
  }

  /**
   * Resets the attribute cursor so the walk starts at the first attribute regardless of earlier
   * reads. parseStyleName gets first pick of each attribute; when it returns true the attribute is
   * taken and the switch is skipped.
   */
  private static void importStyleAttributes(OdtReader reader,
    String styleName, FamilyStyle style)
  { ElementReader xmlReader = reader.getXmlReader();
    xmlReader.resetAttributes();

    while (xmlReader.hasNextAttribute())
    { if (OdtReader.parseStyleName(xmlReader, style))
        continue;

      String v = xmlReader.getValue();
      switch (PROPERTY_NAMES.indexOf(xmlReader.getLocalName()))
      { case 24: // "family"
          style.setFamily(v);
          break;
        case 25: // "master-page-name"
          // Name-valued attributes (master page, parent and data style) are unescaped by
          // ConversionUtil before they are stored, while family is stored as it comes.
          style.setMasterPageName(ConversionUtil.unescapeSymbols(v));
          break;
        case 26: // "default-outline-level"
        { if ((style instanceof ParagraphStyle2) && !StringUtil.isEmpty(v))
            ((ParagraphStyle2)style).setOutlineLevel(xmlReader.getIntValue() - 1);
        } break;
        case 27: // "parent-style-name"
          style.setParentStyleName(ConversionUtil.unescapeSymbols(v));
          break;
        case 28: // "data-style-name"
          style.setDataStyleName(ConversionUtil.unescapeSymbols(v));
          break;
        case 29: // "auto-update"
        // fall through
        case 30: // "class"
        // fall through
        case 31: // "list-level"
        // fall through
        case 32: // "list-style-name"
        // fall through
        case 33: // "next-style-name"
        // fall through
        case 34: // "percentage-data-style-name"
          // These recognised attributes are not imported and produce only an unsupported-node
          // warning, whereas any attribute outside the table is reported as an unexpected tag.
          reader.warnUnsupportedNode(256, false, styleName);
          break;
        default:
          reader.warnUnexpectedTag(styleName, xmlReader.getLocalName());
          break;
      }
    }
  }

  /**
   * Indices 0 to 11 are child element names, 12 to 23 family values and 24 to 34 attribute names,
   * matching the case labels above, so inserting an entry shifts every later case.
   */
  private static final KeywordTable PROPERTY_NAMES = new KeywordTable(
    "text-properties",
    "paragraph-properties",
    "section-properties",
    "table-properties",
    "table-column-properties",
    "table-row-properties",
    "table-cell-properties",
    "graphic-properties",
    "chart-properties",
    "ruby-properties",
    "drawing-page-properties",

    "map", "text", "paragraph",
    "section", "table", "table-column",
    "table-row", "table-cell", "graphic",
    "chart", "ruby", "presentation",
    "drawing-page",

    "family", "master-page-name",
    "default-outline-level", "parent-style-name",
    "data-style-name",
    "auto-update",
    "class",
    "list-level",
    "list-style-name",
    "next-style-name", "percentage-data-style-name"
  );
}
