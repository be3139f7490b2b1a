package com.drarorel.tika.asp.words;


/**
 * Writes the RTF list table and list override table from the document's lists.
 */
final class ListTableWriter {

    // Fields
    private RtfWriterContext context;
    private int listKind;

    // Methods
    final void write(RtfWriterContext context) throws Exception {
        this.context = context;
        // When the document has no lists, neither table is written, not even as an empty group.
        if (this.context.getDocument().getLists().getCount() == 0) return;
        writeListTable();
        writeListOverrides();
    }

    private void writeListTable() throws Exception {
        this.context.getWriter().startGroup("\\*\\listtable");
        writeListPictures();
        writeLists();
        this.context.getWriter().endGroup();
        this.context.getWriter().closeGroup();
    }

    private void writeListPictures() throws Exception {
        ListCollection lists = this.context.getDocument().getLists();
        // The listpicture group is left out entirely when there are no picture bullets.
        if (lists.getPictureBulletCount() == 0) return;
        this.context.getWriter().startGroup("\\*\\listpicture");
        for (int i = 0; i < lists.getPictureBulletCount(); i++) {
            Shape shape = lists.getPictureBullet(i);
            this.context.getSectionContext().writeShape(shape);
        }
        this.context.getWriter().endGroup();
        this.context.getWriter().closeGroup();
    }

    private void writeLists() throws Exception {
        ListCollection lists = this.context.getDocument().getLists();
        for (int i = 0; i < lists.getDefinitionCount(); i++) {
            ListDefinition definition = lists.getDefinitionAt(i);
            writeList(definition);
        }
    }

    private void writeList(ListDefinition definition) throws Exception {
        this.context.getWriter().startGroup("\\list");
        this.context.getWriter().writeIntParam("\\listtemplateid", definition.getTemplateCode());
        // writeListType reads listKind, so it must be set for each definition before that call.
        this.listKind = definition.getLevelCount();
        ListLevelCollection listLevelCollection = definition.getListLevels();
        writeListType(listLevelCollection.getCount());
        for (int i = 0; i < listLevelCollection.getCount(); i++) {
            // leveltemplateid is written only for definitions whose level count is 2, which is
            // what a \listhybrid definition is read back as.
            writeListLevel(listLevelCollection.get(i), i, definition.getLevelCount() == 2);
        }
        this.context.getWriter().writeStringParam("\\listname", definition.getName());
        this.context.getWriter().writeIntParam("\\listid", definition.getListId());
        // A style definition carries the style's name. A style reference instead carries the
        // definition list id of the list that the referenced style points to.
        if (definition.isListStyleDefinition()) {
            this.context.getWriter().writeStringParam("\\*\\liststylename", definition.getStyle().getName());
        } else if (definition.isListStyleReference()) {
            this.context.getWriter().writeIntParam("\\liststyleid", definition.getStyle().getList().getDefinitionListId());
        }
        this.context.getWriter().writeBoolParam("\\listrestarthdn", definition.isRestartAtEachSection());
        this.context.getWriter().endGroup();
        this.context.getWriter().closeGroup();
    }

    // Kinds 0 and 1 are simple only with a single level; other kinds are hybrid.
    private void writeListType(int levelCount) throws Exception {
        switch (this.listKind) {
            case 0:
            case 1:
                if (levelCount == 1) {
                    this.context.getWriter().writeKeyword("\\listsimple");
                    return;
                }
                // Kinds 0 and 1 with more than one level write neither \listsimple nor
                // \listhybrid.
                break;
            default:
                this.context.getWriter().writeKeyword("\\listhybrid");
                break;
        }
    }

    private void writeListOverrides() throws Exception {
        this.context.getWriter().startGroup("\\*\\listoverridetable");
        ListCollection lists = this.context.getDocument().getLists();
        for (int i = 0; i < lists.getCount(); i++) {
            this.context.getWriter().startGroup("\\listoverride");
            List list = lists.get(i);
            this.context.getWriter().writeIntParam("\\listid", list.getDefinitionListId());
            // This count equals the number of lfolevel groups written by the loop below.
            this.context.getWriter().writeIntParam("\\listoverridecount", list.getOverrides().getCount());
            // \ls values are 1-based positions in the list collection, so the list at index 0 is
            // written as \ls1.
            this.context.getWriter().writeIntParam("\\ls", i + 1);
            for (ListLevelOverride override : list.getOverrides()) {
                this.context.getWriter().startGroup("\\lfolevel");
                if (override.hasStartOverride) {
                    this.context.getWriter().writeKeyword("\\listoverridestartat");
                    // A format override writes the whole level below, including its own
                    // \levelstartat, so the start value is written here only for start-only
                    // overrides.
                    if (!override.linkedToList) {
                        this.context.getWriter().writeIntParam("\\levelstartat", override.startOverride);
                    }
                }
                if (override.linkedToList) {
                    this.context.getWriter().writeIntParam("\\listoverrideformat", 9);
                    // This uses the level's own index, not the override's position in the loop.
                    writeListLevel(override.getListLevel(), override.getListLevel().getLevelIndex(), list.getDefinition().getLevelCount() == 2);
                }
                this.context.getWriter().endGroup();
            }
            this.context.getWriter().endGroup();
        }
        this.context.getWriter().endGroup();
        this.context.getWriter().closeGroup();
    }

    private void writeListLevel(ListLevel listLevel, int i, boolean flag) throws Exception {
        this.context.getWriter().startGroup("\\listlevel");
        int numberStyle = listLevel.getNumberStyle();
        this.context.getWriter().writeIntParam("\\levelnfc", numberStyle);
        this.context.getWriter().writeIntParam("\\levelnfcn", numberStyle);
        int alignment = listLevel.getAlignment();
        this.context.getWriter().writeIntParam("\\leveljc", alignment);
        this.context.getWriter().writeIntParam("\\leveljcn", alignment);
        this.context.getWriter().writeIntParam("\\levelstartat", listLevel.getStartAt());
        if (listLevel.getFlagW()) {
            this.context.getWriter().writeBoolFlag("\\levelold", true);
            this.context.getWriter().writeBoolFlag("\\levelprev", listLevel.getFlagS());
            this.context.getWriter().writeBoolFlag("\\levelprevspace", listLevel.getFlagT());
            this.context.getWriter().writeIntParam("\\levelindent", listLevel.getIndentB());
            this.context.getWriter().writeIntParam("\\levelspace", listLevel.getIndentA());
        }
        this.context.getWriter().startGroup("\\leveltext");
        if (flag) {
            this.context.getWriter().writeIntParam("\\leveltemplateid", i);
        }
        // This call writes the leveltext content straight to the output, so it must stay inside
        // the leveltext group and before the separator. It returns the level numbers, which are
        // written in the next group.
        StringBuilder encodeNumberFormat = encodeNumberFormat(listLevel.getNumberFormat());
        this.context.getWriter().writeSeparator();
        this.context.getWriter().endGroup();
        this.context.getWriter().startGroup("\\levelnumbers");
        for (int i2 = 0; i2 < encodeNumberFormat.length(); i2++) {
            this.context.getWriter().writeChar(encodeNumberFormat.charAt(i2));
        }
        this.context.getWriter().writeSeparator();
        this.context.getWriter().endGroup();
        this.context.getWriter().writeIntParam("\\levelfollow", listLevel.getTrailingCharacter());
        this.context.getWriter().writeBoolParam("\\levellegal", listLevel.isLegal());
        this.context.getWriter().writeBoolParam("\\levelnorestart", listLevel.isRestartDeferred());
        this.context.getBookmarkContext().writeRunAttrs(listLevel.getRunAttrs(), false);
        if (listLevel.getLinkedStyleId() != 12287) {
            this.context.getWriter().writeIntParam("\\s", listLevel.getLinkedStyleId());
        }
        this.context.getFieldContext().writeParagraphAttrs(listLevel.getParagraphAttrs(), false, true);
        if (listLevel.hasShape()) {
            this.context.getWriter().writeIntParam("\\levelpicture", listLevel.getListIndex());
        }
        this.context.getWriter().endGroup();
        this.context.getWriter().closeGroup();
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
        sb2.append((char) length);
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            sb2.append(charAt);
            if (ListLevel.isValidLevel(charAt)) {
                sb.append((char) (i + 1));
            }
        }
        // This writes to the output as a side effect; the caller owns the surrounding group.
        this.context.getWriter().writeRawText(sb2.toString(), 1);
        return sb;
    }
}
