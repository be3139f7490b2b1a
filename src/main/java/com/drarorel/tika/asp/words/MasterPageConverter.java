/*
 * Imports one style:master-page element. It reads the attributes, builds a Section from the named
 * page layout, sets up first-page handling for pages that name a follow-on page, and registers the
 * page in the context's numbering table. It then reads header, footer and first-page children into
 * that Section. All steps share the context's XML cursor, so attributes are read before any child.
 */
package com.drarorel.tika.asp.words;

final class MasterPageConverter
{
    static void convert(OdfReaderContext context) throws Exception
    {
        final MasterPage masterPage = new MasterPage();
        readAttributes(context, masterPage);

        applySection(context, masterPage);

        // A page with a next-style-name either keeps its layout's distinct first-page flag or
        // has that flag switched on here.
        if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(masterPage.getNextStyleName()))
        {
            // Example: page A with next B is already registered. Page B with next A, on a layout
            // with a distinct first page, finds A naming B, so B is neither registered nor are its
            // children read.
            if (masterPage.getSection().getSectionProperties().getDifferentFirstPageHeaderFooter())
            {
                if (isRedundant(context, masterPage)) return;
            }
            else masterPage.getSection().getSectionProperties().setDifferentFirstPageHeaderFooter(true);
        }

        // Registration comes before readChildren, so the page is in the table while its headers
        // and footers are parsed.
        context.getNumberingTable().add(masterPage);

        readChildren(context, masterPage);
    }

    /**
     * False when the follow-on page is not yet registered. True only when that page names this one
     * as its own follow-on.
     */
    private static boolean isRedundant(OdfReaderContext context, MasterPage masterPage)
    {
        final MasterPage existing;
        if ((existing = context.getNumberingTable().findByName(masterPage.getNextStyleName())) == null) return false;

        return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(existing.getNextStyleName(), masterPage.getName());
    }

    /**
     * The named layout's section properties seed the new Section. When the lookup and cast yield
     * null, or the layout has no section properties, a plain Section is used, so getSection is
     * non-null after either path.
     */
    private static void applySection(OdfReaderContext context, MasterPage masterPage)
    {
        final PageLayoutStyle pageLayoutWrapper;
        if ((pageLayoutWrapper =
            com.drarorel.tika.asp.words.internal.NodeUtils.cast(context.getStyleTable().find(masterPage.getPageLayoutName(),
                null, context.isUseAltStyles(), true), PageLayoutStyle.class)) == null ||
            pageLayoutWrapper.getSectionProperties() == null)
        {
            masterPage.setSection(new Section(context.getDocument()));
            return;
        }

        masterPage.setSection(new Section(context.getDocument(), pageLayoutWrapper.getSectionProperties()));
    }

    /**
     * Naming attributes go to parseStyleNameAttributes first. next-style-name is stored with
     * escapes decoded, style-name only warns, and other attributes are reported as unexpected.
     */
    private static void readAttributes(OdfReaderContext context, MasterPage masterPage)
    {
    	ReaderCursor xmlReader;
        for (xmlReader = context.getXmlReader(); xmlReader.moveToNextAttribute();)
        {
            if (OdfReaderContext.parseStyleNameAttributes(xmlReader, masterPage)) continue;

            switch (STYLE_NAMES.indexOf(xmlReader.getLocalName()))
            {
                case 0:
                    masterPage.setPageLayoutName(xmlReader.getValue());
                    break;

                case 1:
                    masterPage.setNextStyleName(FieldUtils.decodeEscapedChars(xmlReader.getValue()));
                    break;

                case 2:
                    context.warnImportCurrentTag(256,
                        false, "style:master-page");
                    break;

                default:
                    context.warnUnexpectedTag("master-page", xmlReader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Header and footer elements go to OdfHeaderFooterParser with their local name. Animation,
     * drawing, forms and notes elements only raise a warning. Everything else, including the
     * first-page variants, goes to readBody.
     */
    private static void readChildren(OdfReaderContext context, MasterPage masterPage) throws Exception
    {
    	ReaderCursor xmlReader;
        String localName;
        for (xmlReader = context.getXmlReader(); xmlReader.moveToNextChild("master-page");)
        {
            localName = xmlReader.getLocalName();
            
            switch(STYLE_NAMES.indexOf(xmlReader.getLocalName()))
            {
                // header, header-left, footer, footer-left
                case 3:
                case 4:
                case 5:
                case 6:
                    OdfHeaderFooterParser.parseHeaderFooter(context, masterPage, localName);
                    break;

                // animation and drawing elements are not imported
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                    context.warnImportCurrentTag(1,
                        true, "style:master-page");
                    break;

                default:
                    readBody(context, masterPage);
                    break;
            }
        }
    }

    /**
     * Only footer-first and header-first are parsed, into the section's Body. Any other element is
     * skipped whole.
     */
    private static void readBody(OdfReaderContext opendocumentreadercontext, MasterPage masterpage) throws Exception
    {
        switch(STYLE_NAMES.indexOf(opendocumentreadercontext.getXmlReader().getLocalName()))
        {
            // footer-first, header-first
            case 39:
            case 40:
                // The Body is created on first use and reused afterwards, so both first-page
                // elements parse into the same Body.
                if (masterpage.getSection().getBody() == null) masterpage.getSection()
                    .appendChild(new Body(opendocumentreadercontext.getDocument()));

                IndexBodyHandler.parseBody(opendocumentreadercontext, 
                        opendocumentreadercontext.getXmlReader().getLocalName(), 
                        masterpage.getSection().getBody());
                break;

            default:
                opendocumentreadercontext.getXmlReader().skipElement();
                break;
        }
    }

    /**
     * Case numbers in this class are positions here: 0–2 attributes, 3–6 header and footer
     * elements, 7–38 warned-only elements, 39–40 first-page elements.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable STYLE_NAMES = new com.drarorel.tika.asp.words.internal.KeywordTable("page-layout-name",
    		"next-style-name",
    		"style-name",
    		"header",
    		"header-left",
    		"footer",
    		"footer-left",
    		"animate",
    		"animateColor",
    		"animateMotion",
    		"animateTransform",
    		"audio",
    		"command",
    		"iterate",
    		"par",
    		"seq",
    		"set",
    		"transitionFilter",
    		"scene",
    		"a",
    		"caption",
    		"circle",
    		"connector",
    		"control",
    		"custom-shape",
    		"ellipse",
    		"frame",
    		"g",
    		"layer-set",
    		"line",
    		"measure",
    		"page-thumbnail",
    		"path",
    		"polygon",
    		"polyline",
    		"rect",
    		"regular-polygon",
    		"forms",
    		"notes",
    		"footer-first",
    		"header-first");
}
