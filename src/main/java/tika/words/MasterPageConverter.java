/*
 * Converts a master-page element into a MasterPage with its own Section and registers it with the
 * reader. The attributes are read first, because they name the page layout that addSection uses to
 * build the section. The next-style name then decides whether the section gets a different
 * first-page header and footer, or whether the page is dropped. Finally, the children fill in the
 * headers, footers and first-page body, and drawing, animation, form and note children produce
 * warnings only.
 */
package tika.words;

final class MasterPageConverter {
    static void convert(OdtReader reader) throws Exception {
        MasterPage masterPage = new MasterPage();

        readAttributes(reader, masterPage);
        addSection(reader, masterPage);

        // With a next-style name, the page is treated as a first page. If the section already has
        // a different first page and the next page names this one back, the whole page is dropped:
        // it is neither registered nor are its children read. Otherwise, the different-first-page
        // flag is switched on.
        if (tika.words.internal.StringUtil.isNotEmpty(masterPage.getNextStyleName())) {
            if (masterPage.getSection().getSectionProps().getDifferentFirstPageHeaderFooter()) {
                if (hasSameMasterPage(reader, masterPage))
                    return;
            } else
                masterPage.getSection().getSectionProps().setDifferentFirstPageHeaderFooter(true);
        }

        reader.getListStyles().add(masterPage);
        readChildren(reader, masterPage);
    }

    /**
     * Returns true when the next page, already registered, names this page as its own next page.
     * For example, "First" with next "Standard" and a registered "Standard" with next "First"
     * gives true. A next page that is not yet registered gives false.
     */
    private static boolean hasSameMasterPage(OdtReader reader, MasterPage masterPage) {
        MasterPage copyMasterPage;
        if ((copyMasterPage = reader.getListStyles().findByName(masterPage.getNextStyleName())) != null)
            if (tika.words.internal.MessageFormatter.areEqual(copyMasterPage.getNextStyleName(), masterPage.getName()))
                return true;

        return false;
    }

    /**
     * The page properties of the named page layout are used only if the lookup yields a
     * PageLayoutState with non-null page properties. Otherwise the section is built with defaults.
     */
    private static void addSection(OdtReader reader, MasterPage masterPage) {
        PageLayoutState state;
        if ((state = tika.words.internal.CollectionUtil.castOrNull(
                reader.getStyles().findStyle(masterPage.getPageLayoutName(), null, reader.isInHeading(), true), PageLayoutState.class)) == null ||
                state.getPageProps() == null)
            masterPage.setSection(new Section(reader.getDocument()));
        else
            masterPage.setSection(new Section(reader.getDocument(), state.getPageProps()));
    }

    private static void readAttributes(OdtReader reader, MasterPage masterPage) {
        ElementReader elements = reader.getXmlReader();

        while (elements.moveToNextAttribute()) {
            // Name attributes are handled by parseStyleName. The style-name attribute of the
            // master page itself produces a warning only.
            if (reader.parseStyleName(elements, masterPage))
                continue;

            switch (ELEMENTS.indexOf(elements.getLocalName())) {
                case 0: // page-layout-name

                    masterPage.setPageLayoutName(elements.getValue());
                    break;

                case 1: // next-style-name

                    // The next-style name is unescaped so it can be compared with the registered
                    // page names in hasSameMasterPage.
                    masterPage.setNextStyleName(FieldUtils.unescapeSymbols(elements.getValue()));
                    break;

                case 2: // style-name

                    reader.warnUnsupportedNode(256, false, "style:master-page");
                    break;

                default:

                    reader.warnUnexpectedTag("master-page", elements.getLocalName());
                    break;
            }
        }
    }

    private static void readChildren(OdtReader reader, MasterPage masterPage) throws Exception {
        ElementReader elements = reader.getXmlReader();

        while (elements.moveToNextChild("master-page")) {
            // The local name is kept before the handler runs, because the handler moves the reader
            // on.
            String localName = elements.getLocalName();

            switch (ELEMENTS.indexOf(elements.getLocalName())) {
                // header, header-left, footer, footer-left
                case 3:
                case 4:
                case 5:
                case 6:

                    HeaderFooterReader2.readHeaderFooter(reader, masterPage, localName);
                    break;

                // animation, drawing, forms and notes elements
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

                    reader.warnUnsupportedNode(1, true, "style:master-page");
                    break;

                default:

                    // Everything else, including the first-page header and footer, is handed to
                    // readBody.
                    readBody(reader, masterPage);
                    break;
            }
        }
    }

    /**
     * The first-page header and footer elements add a Body to the section on first use, and their
     * children are processed into it. Any other element is skipped whole.
     */
    private static void readBody(OdtReader reader, MasterPage masterPage) throws Exception {
        switch (ELEMENTS.indexOf(reader.getXmlReader().getLocalName())) {
            // footer-first, header-first
            case 39:
            case 40:
                if (masterPage.getSection().getBody() == null)
                    masterPage.getSection().appendChild(new Body(reader.getDocument()));
                SectionProcessor.processChildren(reader, reader.getXmlReader().getLocalName(), masterPage.getSection().getBody());
                break;
            default:
                reader.getXmlReader().skip();
                break;
        }
    }

    /**
     * The case numbers in the switches above are positions in this table: 3 to 6 are the header
     * and footer names, 7 to 38 are the warned elements, and 39 and 40 are the first-page names.
     * Inserting or reordering entries changes all of them.
     */
    private static final tika.words.internal.KeywordTable ELEMENTS = new tika.words.internal.KeywordTable(
            "page-layout-name", "next-style-name", "style-name", "header", "header-left", "footer", "footer-left",
            "animate", "animateColor", "animateMotion", "animateTransform", "audio", "command", "iterate", "par", "seq",
            "set", "transitionFilter", "scene", "a", "caption", "circle", "connector", "control", "custom-shape",
            "ellipse", "frame", "g", "layer-set", "line", "measure", "page-thumbnail", "path", "polygon", "polyline",
            "rect", "regular-polygon", "forms", "notes", "footer-first", "header-first");
}
