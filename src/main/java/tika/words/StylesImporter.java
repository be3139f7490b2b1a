/*
 * Reads the styles.xml part of the archive into the reader's style sheet, dispatching each
 * top-level child to its reader. It then links list styles to the default list style by outline
 * level and adds a fallback page layout and Standard master page when none was read. Without a
 * styles.xml part nothing after the heading flag reset runs, so no fallback master page is added
 * either.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import java.util.ArrayList;

final class StylesImporter
{
  static void importDocumentStyles(OdtReader oReader) throws Exception
  { oReader.setInHeading(false);

    PackagePart part;
    if ((part = oReader.getArchive().getPart("/styles.xml")) == null)
      return;

    ElementReader elemReader = new ElementReader(part.getStream());
    oReader.setXmlReader(elemReader);
    OdtReader.warnVersionElements(oReader, "document-styles");

    while (elemReader.isElementOpen("document-styles"))
    { switch (STYLE_CHILD_NAMES.indexOf(elemReader.getLocalName()))
      { case 0:
          FontFaceReader.parseFontFaceDecls(oReader);
          break;
        case 1:
          StylesReader3.readStyles(oReader);
          break;
        case 2:
          NodeUtils.read(oReader);
          break;
        case 3:
          MasterStylesReader.readMasterStyles(oReader);
          break;
        default:
          elemReader.skipElement();
          break;
      }
    }

    ListStyle defListStyle;
    if ((defListStyle = CollectionUtil.cast(oReader.getStyleSheet()
      .getDefaultStyle(), ListStyle.class)) != null)
    { applyOutlineLevels(oReader.getStyleSheet().getListStyles(), defListStyle);
    }

    if (oReader.getListStyles().findMasterPage("Standard") == null)
      addDefaultStyle(oReader);
  }

  /**
   * For each style whose outline level is below the default list's level count, e.g. level 2 of
   * 10, binds it to that list's id and to the index of level 2, unless that level has no
   * numbering.
   */
  private static void applyOutlineLevels(ArrayList<Style> styles, ListStyle defListStyle)
  { int outlineLevel;
    int n = styles.size();
    for (int i = 0; i < n; i++)
    { Style style = styles.get(i);
      if ((outlineLevel = style.getParagraphProperties()
        .getOutlineLevel()) >= defListStyle.getList().getListLevels().getCount())
        continue;

      ListLevel level;
      // 255 marks a level without numbering
      if ((level = defListStyle.getList().getListLevels().get(outlineLevel))
        .getNumberStyle() != 255)
      { style.getParagraphProperties()
          .setListId(defListStyle.getList().getListId());
        style.getParagraphProperties().setListLevel(level.getLevelIndex());
      }
    }
  }

  /**
   * Registers page layout pm0 with empty section properties as an automatic style, then adds a
   * Standard master page that refers to it by name.
   */
  private static void addDefaultStyle(OdtReader oReader)
  { PageLayoutState pageLayout = new PageLayoutState();
    pageLayout.setName("pm0");
    pageLayout.setPageProps(new SectionProperties());
    oReader.getStyleSheet().addStyle(pageLayout, false, true);

    MasterPage masterPage = new MasterPage();
    masterPage.setName("Standard");
    masterPage.setPageLayoutName(pageLayout.getName());
    masterPage.setSection(new Section(oReader.getDocument()));
    oReader.getListStyles().add(masterPage);
  }

  private static final KeywordTable STYLE_CHILD_NAMES = new KeywordTable(
    "font-face-decls", "styles", "automatic-styles", "master-styles"
  );
}
