/*
 * Writes the document's lists back as RTF. First comes a \listtable group with picture bullets and
 * one \list per definition, then a \listoverridetable with one \listoverride per List. write
 * stores the context every other method uses, so it must come first. writeList sets listKind
 * before writeListType reads it. writeListLevel serves both definition levels and overrides that
 * carry a full level.
 */
package com.drarorel.tika.asp.words;


final class ListTableWriter {

    // Fields
    private RtfWriterContext context;
    /**
     * Copied from the definition's getLevelCount in writeList; 2 is the hybrid kind.
     */
    private int listKind;

    // Methods
    final void write(RtfWriterContext context) throws Exception {
        this.context = context;
        // The check counts lists, not definitions, so definitions without any list write neither
        // table.
        if (this.context.getDocument().getLists().getCount() == 0) return;
        writeListTable();
        writeListOverrides();
    }

    private void writeListTable() throws Exception {
        this.context.getWriter().writeGroupedControlWord("\\*\\listtable");
        writeListPictures();
        writeLists();
        this.context.getWriter().closeGroupFromEnd();
        this.context.getWriter().newLine();
    }

    private void writeListPictures() throws Exception {
        ListCollection lists = this.context.getDocument().getLists();
        // The \listpicture group is omitted when there are no picture bullets.
        if (lists.getPictureBulletCount() == 0) return;
        this.context.getWriter().writeGroupedControlWord("\\*\\listpicture");
        for (int i = 0; i < lists.getPictureBulletCount(); i++) {
            Shape shape = lists.getPictureBullet(i);
            this.context.getSectionContext().writeImageData(shape);
        }
        this.context.getWriter().closeGroupFromEnd();
        this.context.getWriter().newLine();
    }

    private void writeLists() throws Exception {
        ListCollection lists = this.context.getDocument().getLists();
        for (int i = 0; i < lists.getDefinitionCount(); i++) {
            ListDefinition definition = lists.getDefinitionAt(i);
            writeList(definition);
        }
    }

    private void writeList(ListDefinition definition) throws Exception {
        this.context.getWriter().writeGroupedControlWord("\\list");
        this.context.getWriter().writeControlWordValue("\\listtemplateid", definition.getTemplateCode());
        this.listKind = definition.getLevelCount();
        ListLevelCollection listLevelCollection = definition.getLevelCollection();
        writeListType(listLevelCollection.getCount());
        for (int i = 0; i < listLevelCollection.getCount(); i++) {
            // The flag is true only for kind 2, so only hybrid definitions get \leveltemplateid,
            // written with the level's position.
            writeListLevel(listLevelCollection.get(i), i, definition.getLevelCount() == 2);
        }
        this.context.getWriter().writeTextGroup("\\listname", definition.getName());
        this.context.getWriter().writeControlWordValue("\\listid", definition.getListId());
        // A style definition writes its style name, a style reference writes the referenced list's
        // definition id, and any other definition writes neither.
        if (definition.isListStyleDefinition()) {
            this.context.getWriter().writeTextGroup("\\*\\liststylename", definition.getStyle().getName());
        } else if (definition.isListStyleReference()) {
            this.context.getWriter().writeControlWordValue("\\liststyleid", definition.getStyle().getList().getListDefinitionId());
        }
        this.context.getWriter().writeFlag("\\listrestarthdn", definition.isRestartAtEachSection());
        this.context.getWriter().closeGroupFromEnd();
        this.context.getWriter().newLine();
    }

    // Kinds 0 and 1 are simple only with a single level; other kinds are hybrid.
    private void writeListType(int levelCount) throws Exception {
        switch (this.listKind) {
            case 0:
            case 1:
                if (levelCount == 1) {
                    this.context.getWriter().writeControlWord("\\listsimple");
                    return;
                }
                // Kind 0 or 1 with several levels writes no type word.
                break;
            default:
                this.context.getWriter().writeControlWord("\\listhybrid");
                break;
        }
    }

    private void writeListOverrides() throws Exception {
        this.context.getWriter().writeGroupedControlWord("\\*\\listoverridetable");
        ListCollection lists = this.context.getDocument().getLists();
        for (int i = 0; i < lists.getCount(); i++) {
            this.context.getWriter().writeGroupedControlWord("\\listoverride");
            List list = lists.get(i);
            this.context.getWriter().writeControlWordValue("\\listid", list.getListDefinitionId());
            this.context.getWriter().writeControlWordValue("\\listoverridecount", list.getLevelOverrides().getCount());
            // \ls is the 1-based position of the list, so the first list writes \ls1; on reading,
            // ListDefinitionHandler stores the \ls value as the list id.
            this.context.getWriter().writeControlWordValue("\\ls", i + 1);
            for (ListLevelOverride override : list.getLevelOverrides()) {
                this.context.getWriter().writeGroupedControlWord("\\lfolevel");
                // A linked override omits \levelstartat here because the full level written below
                // carries its own.
                if (override.hasStartOverride) {
                    this.context.getWriter().writeControlWord("\\listoverridestartat");
                    if (!override.linkedToList) {
                        this.context.getWriter().writeControlWordValue("\\levelstartat", override.startOverride);
                    }
                }
                if (override.linkedToList) {
                    this.context.getWriter().writeControlWordValue("\\listoverrideformat", 9);
                    writeListLevel(override.getListLevel(), override.getListLevel().getLevelIndex(), list.getListDefinition().getLevelCount() == 2);
                }
                this.context.getWriter().closeGroupFromEnd();
            }
            this.context.getWriter().closeGroupFromEnd();
        }
        this.context.getWriter().closeGroupFromEnd();
        this.context.getWriter().newLine();
    }

    private void writeListLevel(ListLevel listLevel, int i, boolean flag) throws Exception {
        this.context.getWriter().writeGroupedControlWord("\\listlevel");
        int numberStyle = listLevel.getNumberStyle();
        this.context.getWriter().writeControlWordValue("\\levelnfc", numberStyle);
        this.context.getWriter().writeControlWordValue("\\levelnfcn", numberStyle);
        int alignment = listLevel.getAlignment();
        this.context.getWriter().writeControlWordValue("\\leveljc", alignment);
        this.context.getWriter().writeControlWordValue("\\leveljcn", alignment);
        this.context.getWriter().writeControlWordValue("\\levelstartat", listLevel.getStartAt());
        if (listLevel.getFlagW()) {
            this.context.getWriter().writeToggle("\\levelold", true);
            this.context.getWriter().writeToggle("\\levelprev", listLevel.getFlagS());
            this.context.getWriter().writeToggle("\\levelprevspace", listLevel.getFlagT());
            this.context.getWriter().writeControlWordValue("\\levelindent", listLevel.getIndentB());
            this.context.getWriter().writeControlWordValue("\\levelspace", listLevel.getIndentA());
        }
        this.context.getWriter().writeGroupedControlWord("\\leveltext");
        if (flag) {
            this.context.getWriter().writeControlWordValue("\\leveltemplateid", i);
        }
        // encodeNumberFormat writes the \leveltext body as a side effect, so it must run between
        // the group opening and the semicolon. The placeholder positions it returns go into
        // \levelnumbers.
        StringBuilder encodeNumberFormat = encodeNumberFormat(listLevel.getNumberFormat());
        this.context.getWriter().writeSemicolon();
        this.context.getWriter().closeGroupFromEnd();
        this.context.getWriter().writeGroupedControlWord("\\levelnumbers");
        // Each placeholder position is written as one hex-escaped char.
        for (int i2 = 0; i2 < encodeNumberFormat.length(); i2++) {
            this.context.getWriter().writeHexEscapedChar(encodeNumberFormat.charAt(i2));
        }
        this.context.getWriter().writeSemicolon();
        this.context.getWriter().closeGroupFromEnd();
        this.context.getWriter().writeControlWordValue("\\levelfollow", listLevel.getTrailingCharacter());
        this.context.getWriter().writeFlag("\\levellegal", listLevel.isLegal());
        this.context.getWriter().writeFlag("\\levelnorestart", listLevel.isRestartDeferred());
        this.context.getBookmarkContext().writeRunAttrs(listLevel.getRunAttrs(), false);
        // Writes back the style that ListLevelHandler.endElement took from paragraph attribute
        // 1000, unless the id is 12287.
        if (listLevel.getLinkedStyleId() != 12287) {
            this.context.getWriter().writeControlWordValue("\\s", listLevel.getLinkedStyleId());
        }
        this.context.getFieldContext().writeParagraphProperties(listLevel.getParagraphAttrs(), false, true);
        if (listLevel.hasShape()) {
            // The value is the index that ListLevelHandler read from \levelpicture.
            this.context.getWriter().writeControlWordValue("\\levelpicture", listLevel.getListIndex());
        }
        this.context.getWriter().closeGroupFromEnd();
        this.context.getWriter().newLine();
    }

    /**
     * The format is written with its length first, as one char of that value, and then its
     * characters. The returned builder holds the 1-based positions of the level placeholders. For
     * example, if only the characters at indexes 0 and 2 pass isValidLevel, it holds chars 1 and
     * 3.
     */
    private StringBuilder encodeNumberFormat(String str) throws Exception {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        int length = str.length();
        // The leading char holds the length, matching the first char that
        // ListLevelHandler.setLevelText reads as the length.
        sb2.append((char) length);
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            sb2.append(charAt);
            if (ListLevel.isValidLevel(charAt)) {
                // Positions are 1-based: index 0 is recorded as 1, which
                // ListLevelHandler.isNumberFormatMatch turns back into index 0.
                sb.append((char) (i + 1));
            }
        }
        this.context.getWriter().writeEscapedText(sb2.toString(), 1);
        return sb;
    }
}
