/*
 * Reads document-level RTF header data into the document: document variables, built-in title and
 * subject, custom properties, authors, writer version, code page and language defaults, and theme
 * languages. createChildHandler gives the header's child destinations to dedicated handlers, and
 * returns this same instance for the keys whose values it reads itself, so those values arrive in
 * handleValue. A document variable is built across three calls on one instance: beginElement
 * clears the name and value, handleValue fills them from successive texts, and endElement adds the
 * pair to the document's variables. Control words are matched by their position in the keyword
 * table, so the table order and the case numbers must stay aligned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * A handler used to extract document variables associated with a document.
 */
final class DocumentVariableHandler extends BodyElementHandler
{
    /**
     * Kept so onGroupEnd can reach the property store and element stack of the state passed in.
     */
    private RtfReaderState context;
    DocumentVariableHandler(RtfReaderState context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Gets the name of the currently parsed document variable.
     */
    private String variableName;

    /**
     * Gets the value of the currently parsed document variable.
     */
    private String variableValue;

    /**
     * Called when the start of an element is encountered.
     */
    @Override
    final void beginElement(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType()) {
            case 0x1b: //docvar
                // Clearing both fields matters because one instance handles consecutive docvar
                // groups; without it a later variable would keep the previous name, and its first
                // text would be taken as the value.
                variableName = null;
                variableValue = null;
                return;
            default:
                super.beginElement(token);
                break;
        }
    }

    /**
     * Called when the end of an element is encountered.
     */
    @Override
    final void endElement() throws Exception
    {
        switch (getCurrentKey().getType()) {
            case 0x1b: //docvar
                // The pair is added as collected: a group that supplied only one text adds that
                // name with a null value, and one with no text adds a null name.
                getDocument().getVariables().add(variableName, variableValue);
                return;
            default:
                super.endElement();
                break;
        }
    }

    /**
     * Called when a plain nested group ends: sets the count of the property store back to the
     * depth of the element stack.
     */
    @Override
    final void onGroupEnd()
    {
        context.getPropertyStore().setCount(context.getElementStack().getCount());
    }

    /**
     * Called when a value is read for a property on the current element.
     */
    @Override
    final void handleValue(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType()) {
            case 0x1b: //docvar
                // The first text of a docvar group becomes the name and every later text replaces
                // the value, so texts "A", "B", "C" give name A and value C.
                if (variableName == null) {
                    variableName = token.getText();
                }
                else {
                    variableValue = token.getText();
                }
                return;
            case 25: //title
                getDocument().getBuiltInDocumentProperties().setTitle(token.getText());
                return;
            case 26: //subject
                getDocument().getBuiltInDocumentProperties().setSubject(token.getText());
                return;
            case 114: //Custom property
                addCustomProperty(token.getText());
                return;
            case 88: //author
                // Author texts are trimmed before being appended to the reader's author list;
                // title and subject are stored untrimmed.
                readerState.getAuthorList().add(token.getTextTrimmed());
                return;
            case 115: //vern
                // Only one short is read from the start of the token text, and it becomes the
                // writer version.
                HexReader reader = new HexReader(token.getText());
                getDocument().getDisplaySettings().writerVersion = reader.readShort();
                return;
            case 0:
                super.handleValue(token);
                return;
            default:
                super.handleValue(token);
                return;
        }
    }

    /**
     * Adds a custom document property given as text: "name=value" gives a text property of that
     * name and value, text without '=' a property of that name with an empty value. A name that is
     * already there keeps its property; text with no name adds nothing.
     */
    private void addCustomProperty(String text)
    {
        if (text == null)
            return;
        // The split is at the first '=', so "Owner=x=1" gives name "Owner" and value "x=1"; the
        // name is trimmed but the value keeps any spaces.
        int equalsAt = text.indexOf('=');
        String name = (equalsAt < 0 ? text : text.substring(0, equalsAt)).trim();
        String value = equalsAt < 0 ? "" : text.substring(equalsAt + 1);
        if (name.length() > 0)
            getDocument().getCustomDocumentProperties().getOrAdd(name, value);
    }

    /**
     * Called when a control word is encountered for an element.
     */
    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        // The token name is looked up in controlWords and its position picks the case; any
        // position outside 0 to 16 falls through to the base handler.
        switch (controlWords.indexOf(token.getName())) {
            case 0: //ansi
                // Each character-set word sets a fixed code page and reads no parameter.
                readerState.getCodePageInfo().setCodePage(1252);
                return;
            case 1: //mac
                readerState.getCodePageInfo().setCodePage(10000);
                return;
            case 2: //pc
                readerState.getCodePageInfo().setCodePage(437);
                return;
            case 3: //pca
                readerState.getCodePageInfo().setCodePage(850);
                return;
            case 4: //ansicpg
                int codePage = 0;
                // The parameter is kept only inside 0..65535: \ansicpg1251 sets 1251, while
                // \ansicpg70000 or a negative value falls back to 1252.
                if ((codePage = token.readParam()) >= 0 && codePage <= 65535) {
                    readerState.getCodePageInfo().setCodePage(codePage);
                }
                else {
                    readerState.getCodePageInfo().setCodePage(1252);
                }
                return;
            case 5: //deff
                // The \deff parameter is stored through setLanguage and then read back from there
                // as the font table's default font index, so the set must come before the read.
                readerState.getCodePageInfo().setLanguage(token.readParam());
                readerState.getFontTable().setDefaultFontIndex(readerState.getCodePageInfo().getLanguage());
                return;
            case 6: //adeff
                // The associated default font index is written straight to a field, with no range
                // check.
                readerState.getCodePageInfo().associatedFontIndex = token.readParam();
                return;
            case 7: //deflang
                readerState.getCodePageInfo().setDefaultLang(token.readParam());
                return;
            case 8: //adeflang
                readerState.getCodePageInfo().setLocaleId(token.readParam());
                return;
            case 9: //deflangfe
                readerState.getCodePageInfo().setDefaultLangFe(token.readParam());
                return;
            // The four \stshf words each store their raw parameter in a separate locale field of
            // the code page info.
            case 10: //stshfloch
                readerState.getCodePageInfo().feLocaleId = token.readParam();
                return;
            case 11: //stshfdbch
                readerState.getCodePageInfo().latinLocaleId = token.readParam();
                return;
            case 12: //stshfhich
                readerState.getCodePageInfo().complexLocaleId = token.readParam();
                return;
            case 13: //stshfbi
                readerState.getCodePageInfo().biLocaleId = token.readParam();
                return;
            case 14: //themelang
                // The theme languages go to the document's display settings rather than to the
                // reader state.
                readerState.getDocument().getDisplaySettings().styleOptions.themeLang = token.readParam();
                return;
            case 15: //themelangfe
                readerState.getDocument().getDisplaySettings().styleOptions.themeLangFe = token.readParam();
                return;
            case 16: //themelangcs
                readerState.getDocument().getDisplaySettings().styleOptions.themeLangCs = token.readParam();
                return;
            default:
                super.handleProperty(token);
                return;
        }
    }

    /**
     * Gets the control words used by this handler.
     */
    private static final KeywordTable controlWords = new KeywordTable("\\ansi",
                                                                      "\\mac",
                                                                      "\\pc",
                                                                      "\\pca",
                                                                      "\\ansicpg",
                                                                      "\\deff",
                                                                      "\\adeff",
                                                                      "\\deflang",
                                                                      "\\adeflang",
                                                                      "\\deflangfe",
                                                                      "\\stshfloch",
                                                                      "\\stshfdbch",
                                                                      "\\stshfhich",
                                                                      "\\stshfbi",
                                                                      "\\themelang",
                                                                      "\\themelangfe",
                                                                      "\\themelangcs");

    /**
     * The styles shared with the list handlers.
     */
    private IdMap2<Style> styles = new IdMap2<Style>();

    /**
     * Determines the handler to handle the specified element.
     */
    @Override
    final ElementHandler createChildHandler(HandlerKey key) throws Exception
    {
        // Most keys get a new handler for each child group; several key ranges, such as 81 to 86
        // and 32 to 39, share one handler class per range.
        switch (key.getType()) {
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                return new IndexedPropertyHandler(readerState);
            case 7:
                return new AppVersionDestination(readerState);
            case 17:
                return new InfoDestination(readerState);
            case 18:
                return new InfoDestination(readerState);
            case 19:
                return new InfoDestination(readerState);
            case 20:
                return new InfoDestination(readerState);
            case 112:
                return new InfoDestination(readerState);
            case 113:
                return new InfoDestination(readerState);
            case 135:
                return new DocumentIdHandler(readerState);
            case 79:
                return new MiscDestinationHandler(readerState);
            case 28:
                return new StyleDefinitionHandler(readerState);
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return new HeaderFooterDestination(readerState);
            case 61:
                // Both list handlers receive this instance's styles map, so styles registered
                // while reading one are visible to the other for as long as this handler is used.
                return new ListHandler(readerState, styles);
            case 68:
                return new ListDefinitionHandler(readerState, styles);
            case 116:
                return new TableDestinationHandler(readerState);
            case 2:
                return new FontTableHandler(readerState);
            case 1:
                return new ColorTableHandler(readerState);
            case 21:
                return new CustomPropertyHandler(readerState);
            case 121:
                return new FlagPropertyHandler(readerState);
            case 265:
                return new FieldStructureHandler(readerState);
            case 267:
                return new RsidCollector(readerState);
            case 268:
                return new ObjectDestinationHandler(readerState);
            case 14:
            case 15:
            case 16:
                return new InfoDestination(readerState);
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return new InfoDestination(readerState);
            case 88:
            case 114:
            case 27:
            case 26:
            case 25:
            case 115:
            case 105:
                // Returning this keeps these keys on the current instance, so their values reach
                // handleValue above; 27 and 105 have no case there and go to the base handleValue.
                return this;
            default:
                return super.createChildHandler(key);
        }
    }
}
