/*
 * Reads a style:page-layout element into a new PageLayoutStyle. Its attributes are read first: the
 * name is stored and page-usage only raises a warning. Child elements are then dispatched by their
 * position in layoutNames: the properties go to PageLayoutPropertiesReader, and the header and
 * footer styles go to HeaderFooterStyleReader. The finished style is added to the context's style
 * table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class PageLayoutImporter {
  static void importPageLayout(OdfReaderContext context) throws Exception {
    PageLayoutStyle style = new PageLayoutStyle();
    readPageLayoutAttributes(context, style);
    readPageLayoutChildren(context, style);
    context.getStyleTable().add(style, context.isUseAltStyles(), true);
  }

  private static void readPageLayoutChildren(OdfReaderContext context, PageLayoutStyle style) throws Exception {
    ReaderCursor reader = context.getXmlReader();

    while(reader.moveToNextChild("page-layout")) {
      String localName = reader.getLocalName();
      // The index into layoutNames picks the reader: 0 for properties, 1 for header, 2 for footer.
      // Unknown names give any other index and are skipped as whole elements.
      switch(layoutNames.indexOf(localName)) {
      case 0:
        PageLayoutPropertiesReader.importPageLayoutProperties(context, style);
        break;
      case 1:
        style.setHeader(HeaderFooterStyleReader.read(context, localName));
        break;
      case 2:
        style.setFooter(HeaderFooterStyleReader.read(context, localName));
        break;
      default:
        reader.skipElement();
      }
    }

  }

  private static void readPageLayoutAttributes(OdfReaderContext context, PageLayoutStyle style) {
    ReaderCursor reader = context.getXmlReader();

    while(reader.moveToNextAttribute()) {
      if ("name".equals(reader.getLocalName())) {
        style.setName(reader.getValue());
      } else if ("page-usage".equals(reader.getLocalName())) {
        // page-usage is recognized but not imported, so it only produces an import warning.
        context.warnImportCurrentTag(256, false, "style:page-layout");
      }
    }

  }

  private static final KeywordTable layoutNames = new KeywordTable(new String[]{"page-layout-properties", "header-style", "footer-style"});
}
