/*
 * Reads the styles.xml part of an ODF package into the reader context, and does nothing when that
 * part is absent. It sends each child of document-styles to the reader matching its index in a
 * keyword table, and skips unknown children. The reader cursor is stored on the context first,
 * because the called readers take only the context. After every child is read, it links paragraph
 * styles to the default list's levels, and it adds a "Standard" master page if none was found.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class DocumentStylesImporter {
    static void read(OdfReaderContext h) throws Exception {
        // StyleImporter passes this flag to OdfStyleRegistry.add, so styles read in this pass go
        // into the master collection and not the automatic one.
        h.setUseAltStyles(false);

        ZipPackagePart part = h.getPackageReader().getPart("/styles.xml");
        if (part == null)
        {
            // The file may not contain a "styles.xml" package part.
            return;
        }

        ReaderCursor reader = new ReaderCursor(part.getStream());
        // The called readers take only the context, so the cursor must be set on it before the
        // loop starts.
        h.setXmlReader(reader);

        OdfReaderContext.warnVersionTransform(h, "document-styles");

        while (reader.moveToNextChild("document-styles"))
        {
            // Case numbers are indexes into DOCUMENT_STYLE_ELEMENTS.
            switch (DOCUMENT_STYLE_ELEMENTS.indexOf(reader.getLocalName()))
            {
                case 0: FontFaceReader.parseFontFaceDecls(h); break;
                case 1: OdfStylesReader.readStyles(h); break;
                case 2: NodeUtils.parseAutomaticStyles(h); break;
                case 3: MasterStylesReader.readMasterStyles(h); break;
                default:
                    // An unknown child is skipped so that the loop carries on with the next
                    // sibling.
                    reader.skip();
                    break;
            }
        }

        // Runs only after every style is read, and only when the default style is a OdfListStyle.
        OdfListStyle listStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(h.getStyleTable().getDefaultStyle(), OdfListStyle.class);
        if (listStyle != null)
            applyOutlineListLevels(h.getStyleTable().getStyleList(), listStyle);

        if (h.getNumberingTable().findByName("Standard") == null)
            addDefaultMasterPage(h);
    }

    /**
     * Uses each style's paragraph outline level as an index into the list's levels. For example,
     * outline level 2 in a list with 9 levels selects the level at index 2. An out-of-range level,
     * or a level whose number style is 0xFF, leaves that style's list id and list level unchanged.
     */
    private static void applyOutlineListLevels(ArrayList<Style> styles, OdfListStyle listStyle) {
        for (Style style : styles) {
            int outlineLevel = style.getParagraphProps().getOutlineLevel();

            List listInfo = listStyle.getList();
            if (outlineLevel < listInfo.getListLevels().getCount()) {
                ListLevel level = listInfo.getListLevels().get(outlineLevel);

                if (level.getNumberStyle() != 0xFF) {
                    style.getParagraphProps().setListId(listInfo.getListId());
                    style.getParagraphProps().setListLevel(level.getLevelIndex());
                }
            }
        }
    }

    /**
     * The page layout "pm0" is registered first, and the master page then refers to it by name.
     * With false as the second argument, the layout goes into the master collection, as with the
     * flag set in read.
     */
    private static void addDefaultMasterPage(OdfReaderContext h) {
        PageLayoutStyle pageLayout = new PageLayoutStyle();
        pageLayout.setName("pm0");
        pageLayout.setSectionProperties(new SectionFormat());
        h.getStyleTable().add(pageLayout, false, true);

        MasterPage masterPage = new MasterPage();
        masterPage.setName("Standard");
        masterPage.setPageLayoutName(pageLayout.getName());
        masterPage.setSection(new Section(h.getDocument()));
        h.getNumberingTable().add(masterPage);

    }

    /**
     * The order of these names fixes the case numbers in read, so inserting a name shifts every
     * later case.
     */
    private static final KeywordTable DOCUMENT_STYLE_ELEMENTS = new KeywordTable(
        "font-face-decls", "styles", "automatic-styles", "master-styles");
}
