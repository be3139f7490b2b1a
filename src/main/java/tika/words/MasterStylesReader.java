package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class MasterStylesReader
{
    /// Reads &lt;master-styles&gt;.
    ///
    /// Contains all master pages used in the document
    /// and also master slide design information for a presentation.
    /// Can also contain draw layer names and notes page and handout style names.
    static void readMasterStyles(OdtReader reader) throws Exception
    {
        ElementReader xml = reader.getXmlReader();

        while (xml.hasElement("master-styles"))
        {
            // Only master-page is converted. handout-master and layer-set warn, and any other
            // child is skipped.
            switch (masterElementNames.indexOf(xml.getLocalName()))
            {
                case 0:
                    MasterPageConverter.convert(reader);
                    break;
                case 1:
                case 2:
                    // Not supported.
                    reader.warnUnsupportedNode(256, true, "master-styles");
                    break;
                default:
                    xml.skip();
                    break;
            }
        }

        // May contain incomplete collection of header/footers,
        // so we copy them from the next master pages.
        copyMissingHeadersFooters(reader.getListStyles());
    }

    private static void copyMissingHeadersFooters(MasterPageList masterList) throws Exception
    {
        // Copying reaches one step, from the named next master. Masters are visited in list order,
        // so in a chain A to B to C, C's headers reach A only if B is filled before A.
        for (MasterPage master : masterList)
        {
            if (!StringUtil.isNotEmpty(master.getNextStyleName()))
                continue;

            MasterPage nextMaster;
            // A next-style name with no matching master is skipped.
            if ((nextMaster = masterList.findByName(master.getNextStyleName())) == null)
                continue;

            // Copy only the header/footer types that this master page lacks.
            copyHeaderFooter(master, nextMaster, 1);
            copyHeaderFooter(master, nextMaster, 3);
            copyHeaderFooter(master, nextMaster, 0);
            copyHeaderFooter(master, nextMaster, 2);
        }
    }

    private static void copyHeaderFooter(MasterPage destination, MasterPage source, int type) throws Exception
    {
        HeaderFooter hf_source;
        if ((hf_source = source.getSection().getHeadersFooters().getByHeaderFooterType(type)) == null)
            return;

        // A header or footer of that type that is already present is kept. What gets added is a
        // clone, never the source node itself.
        if (destination.getSection().getHeadersFooters().getByHeaderFooterType(type) == null)
            destination.getSection().getHeadersFooters().add(hf_source.deepClone(true));
    }
    private static final KeywordTable masterElementNames =
        new KeywordTable("master-page", "handout-master", "layer-set");
}
