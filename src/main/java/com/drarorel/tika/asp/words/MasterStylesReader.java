package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
* Converts OpenDocument master-styles element.
*/
final class MasterStylesReader
{

    static void readMasterStyles(OdfReaderContext context)
        throws Exception
    {
        ReaderCursor cur = context.getXmlReader();

        // Only master-page elements are converted. The other two known elements give a warning,
        // and unknown ones are skipped.
        while (cur.moveToNextChild("master-styles"))
            switch (masterStyleNames.indexOf(cur.getLocalName()))
            {
                // master-page
                case 0:
                    MasterPageConverter.convert(context);
                    break;

                // handout-master, layer-set
                case 1:
                case 2:
                    context.warnImportCurrentTag(256, true, "master-styles");
                    break;

                default:
                    cur.skipElement();
                    break;
            }

        // Linking is only possible once all master pages have been read.
        linkHeadersFooters(context.getNumberingTable());
    }

    /**
    * Copies headers/footers from the next master page to each master page that names one
    * and lacks headers/footers of the same type.
    */
    private static void linkHeadersFooters(MasterPageCollection masterPages)
        throws Exception
    {
        // Copies are made in collection order. If a page's next page was processed earlier, the
        // page also receives headers/footers that were copied into that next page.
        for (MasterPage currentMasterPage : masterPages)
        {
            // A page that names no next page is left unchanged.
            if (!StringUtil2.isNotEmpty(currentMasterPage.getNextStyleName()))
                continue;

            MasterPage nextMasterPage = masterPages.findByName(currentMasterPage.getNextStyleName());

            // We found the next master page so connect the headers footers.
            if (nextMasterPage != null)
            {
                // Each of the four header/footer types is copied independently.
                copyHeaderFooter(currentMasterPage, nextMasterPage, 1);
                copyHeaderFooter(currentMasterPage, nextMasterPage, 3);
                copyHeaderFooter(currentMasterPage, nextMasterPage, 0);
                copyHeaderFooter(currentMasterPage, nextMasterPage, 2);
            }
        }
    }

    private static void copyHeaderFooter(MasterPage masterPage, MasterPage nextMasterPage,
        int headerFooterType) throws Exception
    {
        HeaderFooter hf;

        if ((hf = nextMasterPage.getSection().getHeadersFooters().getByHeaderFooterType(headerFooterType)) != null)
            // Only copy when the master page has no header/footer of this type.
            if (masterPage.getSection().getHeadersFooters().getByHeaderFooterType(headerFooterType) == null)
                masterPage.getSection().getHeadersFooters().add(hf.deepClone(true));
    }

    private static final KeywordTable masterStyleNames = new KeywordTable(
        "master-page",
        "handout-master",
        "layer-set");
}
