/*
 * Reads the web settings part, when the document has one, and copies each recognised child of
 * webSettings into the document's settings object. Child names become indexes through a keyword
 * table whose order the switch depends on; frameset and divs go to their own readers, the other
 * entries fill single settings fields, and unknown children are skipped. openPart pushes a reader
 * that popReader removes once the children are consumed.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Reads the web/HTML-related settings from the OOXML web settings part (webSettings element).
 * Parses framesets, divs, encoding, browser optimization, support flags,
 * file output options, pixels per inch and target screen size.
 */
final class WebSettingsReader
{
    /**
     * Reads the web settings part from the document and applies all settings
     * to the document's settings. Returns early if the part
     * is not present.
     */
    static void readWebSettings(DocumentReaderBase reader) throws Exception
    {
        ElementReader2 element;

        // A null element means the part is absent and nothing was pushed, so the early return
        // rightly skips popReader.
        if ((element = reader.openPart(reader.getNumberingCache().getWebSettingsRelType())) == null)
            return;

        DocumentBase document = reader.getDocument();
        DocumentSettings settings = document.getThemeHolder();

        while (element.nextChild("webSettings"))
        {
            // Case numbers are positions in webSettingNames; reordering the table changes which
            // setting each child sets.
            switch (webSettingNames.indexOf(element.getLocalName()))
            {
                case 0: /* frameset */
                    // The frameset is given two columns and attached to the document before
                    // FramesetReader fills it; the cast requires a Document.
                    DocumentProperties2 frameset = new DocumentProperties2();
                    frameset.setColumns(2);
                    ((Document) document).setFrameset(frameset);
                    FramesetReader.readFrameset(reader, frameset, true);
                    break;

                case 1: /* divs */
                    DivParser.parseDivs(reader);
                    break;

                case 2: /* encoding */
                    // A missing val attribute stores null.
                    settings.encoding = element.getAttribute("val", null);
                    break;

                case 3: /* optimizeForBrowser */
                    settings.optimizeForBrowser = element.readOnOffVal();

                    // Besides its on/off value, the element's target attribute is read; the
                    // compliance hook runs before the version is parsed.
                    while (element.nextAttribute())
                    {
                        if ("target".equals(element.getLocalName()))
                        {
                            reader.getCompliance().onTargetRead();
                            settings.browserTarget = OptionCodes.parseHtmlVersion(element.getValue());
                        }
                    }
                    break;

                case 4: /* relyOnVML */
                    settings.relyOnVml = element.readOnOffVal();
                    break;

                case 5: /* allowPNG */
                    settings.allowPng = element.readOnOffVal();
                    break;

                case 6: /* doNotRelyOnCSS */
                    settings.doNotRelyOnCss = element.readOnOffVal();
                    break;

                case 7: /* doNotSaveAsSingleFile */
                    settings.doNotSaveAsSingleFile = element.readOnOffVal();
                    break;

                case 8: /* doNotOrganizeInFolder */
                    settings.doNotOrganizeInFolder = element.readOnOffVal();
                    break;

                case 9: /* doNotUseLongFileNames */
                    settings.doNotUseLongFileNames = element.readOnOffVal();
                    break;

                case 10: /* pixelsPerInch */
                    settings.pixelsPerInch = element.readIntVal();
                    break;

                case 11: /* targetScreenSz */
                    settings.targetScreenSize = RtfCodeLookup.parseScreenSize(element.getAttribute("val", null));
                    break;

                default:
                    // Children not in the table fall here and are skipped.
                    element.skip();
                    break;
            }
        }

        // Balances the openPart that succeeded above.
        reader.popReader();
    }

    /**
     * Order must match the case numbers in readWebSettings.
     */
    private static final KeywordTable webSettingNames = new KeywordTable(
            "frameset",
            "divs",
            "encoding",
            "optimizeForBrowser",
            "relyOnVML",
            "allowPNG",
            "doNotRelyOnCSS",
            "doNotSaveAsSingleFile",
            "doNotOrganizeInFolder",
            "doNotUseLongFileNames",
            "pixelsPerInch",
            "targetScreenSz");
}
